/*
 * Each nested class holds a VALUES array of text-to-number tokens for one qualifier. consume and
 * findByName go from the split parts to a token, and apply folds that token's value into an int
 * field under a mask. findByValue goes the other way, from the bits of a field back to a token.
 */
package Discord;

/**
 * Lookups over the named values of the resource-config qualifiers, and the qualifier kinds with
 * their values (the fields of android.content.res.Configuration).
 */
public final class Qualifiers {

    /** The value named by one of the parts; that part is set to null. */
    public static <T extends QualifierToken> T consume(T[] values, String[] parts) {
        // Parts are tried in order and the first one matching any token wins, so each call
        // consumes only one part: for parts {"land", "hdpi"} and Density.VALUES, hdpi is returned
        // and parts[1] becomes null.
        if (parts != null) {
            for (int i = 0; i < parts.length; i++) {
                T token = findByName(values, parts[i]);
                if (token != null) {
                    parts[i] = null;
                    return token;
                }
            }
        }
        return null;
    }

    public static <T extends QualifierToken> T findByName(T[] values, String name) {
        // Matching is exact and case-sensitive, and a null part, one already consumed, never
        // matches.
        if (name != null) {
            for (T token : values) {
                if (token.text.equals(name)) {
                    return token;
                }
            }
        }
        return null;
    }

    /** The value held in the mask bits of current. */
    public static <T extends QualifierToken> T findByValue(T[] values, int mask, int current) {
        for (T token : values) {
            // With ScreenLong.VALUES, mask 0x30 and current 0x22, the masked value 0x20 finds
            // "long"; no array here has a 0 value, so bits that are clear give null.
            if (token.value == (current & mask)) {
                return token;
            }
        }
        return null;
    }

    /** current with its mask bits replaced by the token's value; unchanged without a token. */
    public static int apply(int mask, QualifierToken token, int current) {
        // The token's value is masked too, so it cannot touch bits outside mask: mask 0x0F,
        // current 0x21 and "desk" (2) give 0x22.
        return token == null ? current : current & ~mask | token.value & mask;
    }

    public static final class Orientation extends QualifierToken {
        public static final Orientation[] VALUES = {new Orientation("port", 1), new Orientation("land", 2),
                new Orientation("square", 3)};
        public Orientation(String text, int value) { super(text, value); }
    }

    public static final class Touchscreen extends QualifierToken {
        public static final Touchscreen[] VALUES = {new Touchscreen("notouch", 1), new Touchscreen("stylus", 2),
                new Touchscreen("finger", 3)};
        public Touchscreen(String text, int value) { super(text, value); }
    }

    public static final class Density extends QualifierToken {
        /**
         * Values are dpi numbers, and anydpi and nodpi reach 0xFFFF, so a density needs two bytes
         * where the other qualifiers' values fit in one.
         */
        public static final Density[] VALUES = {new Density("ldpi", 120), new Density("mdpi", 160),
                new Density("tvdpi", 213), new Density("hdpi", 240), new Density("xhdpi", 320),
                new Density("xxhdpi", 480), new Density("xxxhdpi", 640), new Density("anydpi", 0xFFFE),
                new Density("nodpi", 0xFFFF)};
        public Density(String text, int dpi) { super(text, dpi); }
    }

    public static final class Keyboard extends QualifierToken {
        public static final Keyboard[] VALUES = {new Keyboard("nokeys", 1), new Keyboard("qwerty", 2),
                new Keyboard("12key", 3)};
        public Keyboard(String text, int value) { super(text, value); }
    }

    public static final class Navigation extends QualifierToken {
        public static final Navigation[] VALUES = {new Navigation("nonav", 1), new Navigation("dpad", 2),
                new Navigation("trackball", 3), new Navigation("wheel", 4)};
        public Navigation(String text, int value) { super(text, value); }
    }

    public static final class KeysHidden extends QualifierToken {
        public static final KeysHidden[] VALUES = {new KeysHidden("keysexposed", 1), new KeysHidden("keyshidden", 2),
                new KeysHidden("keyssoft", 3)};
        public KeysHidden(String text, int value) { super(text, value); }
    }

    public static final class NavHidden extends QualifierToken {
        /**
         * These values sit in bits 2 and 3, clear of KeysHidden's 1 to 3, so both can share one
         * int under different masks through apply.
         */
        public static final NavHidden[] VALUES = {new NavHidden("navexposed", 4), new NavHidden("navhidden", 8)};
        public NavHidden(String text, int value) { super(text, value); }
    }

    public static final class GrammaticalGender extends QualifierToken {
        public static final GrammaticalGender[] VALUES = {new GrammaticalGender("neuter", 1),
                new GrammaticalGender("feminine", 2), new GrammaticalGender("masculine", 3)};
        public GrammaticalGender(String text, int value) { super(text, value); }
    }

    public static final class ScreenSize extends QualifierToken {
        public static final ScreenSize[] VALUES = {new ScreenSize("small", 1), new ScreenSize("normal", 2),
                new ScreenSize("large", 3), new ScreenSize("xlarge", 4)};
        public ScreenSize(String text, int value) { super(text, value); }
    }

    public static final class ScreenLong extends QualifierToken {
        /**
         * ScreenSize (1 to 4), ScreenLong (0x10, 0x20) and LayoutDirection (0x40, 0x80) use
         * separate bit ranges, so all three fit in one byte.
         */
        public static final ScreenLong[] VALUES = {new ScreenLong("notlong", 0x10), new ScreenLong("long", 0x20)};
        public ScreenLong(String text, int value) { super(text, value); }
    }

    public static final class LayoutDirection extends QualifierToken {
        public static final LayoutDirection[] VALUES = {new LayoutDirection("ldltr", 0x40),
                new LayoutDirection("ldrtl", 0x80)};
        public LayoutDirection(String text, int value) { super(text, value); }
    }

    public static final class UiModeType extends QualifierToken {
        public static final UiModeType[] VALUES = {new UiModeType("desk", 2), new UiModeType("car", 3),
                new UiModeType("television", 4), new UiModeType("appliance", 5), new UiModeType("watch", 6),
                new UiModeType("vrheadset", 7)};
        public UiModeType(String text, int value) { super(text, value); }
    }

    public static final class UiModeNight extends QualifierToken {
        /**
         * These sit in bits 4 and 5, above UiModeType's 2 to 7.
         */
        public static final UiModeNight[] VALUES = {new UiModeNight("notnight", 0x10), new UiModeNight("night", 0x20)};
        public UiModeNight(String text, int value) { super(text, value); }
    }

    public static final class ScreenRound extends QualifierToken {
        public static final ScreenRound[] VALUES = {new ScreenRound("notround", 1), new ScreenRound("round", 2)};
        public ScreenRound(String text, int value) { super(text, value); }
    }

    public static final class WideColorGamut extends QualifierToken {
        public static final WideColorGamut[] VALUES = {new WideColorGamut("nowidecg", 1), new WideColorGamut("widecg", 2)};
        public WideColorGamut(String text, int value) { super(text, value); }
    }

    public static final class Hdr extends QualifierToken {
        /**
         * These sit in bits 2 and 3, clear of WideColorGamut's 1 and 2.
         */
        public static final Hdr[] VALUES = {new Hdr("lowdr", 4), new Hdr("highdr", 8)};
        public Hdr(String text, int value) { super(text, value); }
    }
}
