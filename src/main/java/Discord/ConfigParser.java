/*
 * Splits a qualifier string into parts, which readers strike out as they match them; finish then
 * marks the string invalid if any non-empty part remains. The patterns give the shapes of
 * numbered, dp, size, skipped and locale parts.
 */
package Discord;

import java.util.regex.Pattern;

/**
 * The parts of a qualifier string such as "-land-hdpi-v21", split on '-'. A part is set to null
 * once it has been read into config; parts left at the end make the string invalid.
 */
public final class ConfigParser {
    /**
     * Group 1 is the prefix and group 2 the digits, as "v" and "21" for "v21".
     */
    public static final Pattern NUMBER_PATTERN = Pattern.compile("^(mcc|mnc|v)(\\d+)$");
    public static final Pattern DP_PATTERN = Pattern.compile("^(sw|w|h)(\\d+)dp$");
    public static final Pattern SIZE_PATTERN = Pattern.compile("^(\\d+)x(\\d+)$");
    /** The resource type of a folder name such as "drawable-hdpi", which is not a qualifier. */
    public static final Pattern SKIP_PATTERN = Pattern.compile(
            "^(anim|animator|color|drawable|font|interpolator|layout|menu|mipmap|navigation|raw|transition|values|xml)$");
    /** "b+" locale in the order written by ConfigKey: language, region, script, variant. */
    public static final Pattern LOCALE_PATTERN = Pattern.compile(
            "^b(\\+[a-z]{2,3})?(\\+r?[A-Z]{2}|\\+[0-9]{3})?(\\+[A-Za-z]{4})?(\\+[A-Za-z0-9]{5,8})?$");

    public final ConfigKey config;
    public final String[] parts;
    public boolean invalid;
    public boolean localeParsed;

    public ConfigParser(ConfigKey config, String qualifiers) {
        this.config = config;
        // A null string gives null parts, and isDone treats that as fully read.
        parts = qualifiers != null ? qualifiers.split("-") : null;
    }

    /** True when no part is left to read; empty parts (as before a leading '-') count as read. */
    public boolean isDone() {
        if (parts != null) {
            for (String part : parts) {
                if (part != null && part.length() != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    public void finish() {
        if (!isDone()) {
            invalid = true;
        }
    }

    /** The text of a matched group without its '+' or '-' separators. */
    public static String cleanGroup(String group) {
        // For the LOCALE_PATTERN group "+sr" this gives "sr"; a group that did not match stays
        // null.
        return group == null ? null : group.replace("+", "").replace("-", "");
    }
}
