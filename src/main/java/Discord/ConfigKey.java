package Discord;

import Discord.Qualifiers.*;

import java.util.Arrays;
import java.util.regex.Matcher;

public final class ConfigKey extends ConfigBase implements Comparable {

    public String cachedQualifiers;
    public int cachedHash;

    static {
        new ConfigKey(16);
    }

    public ConfigKey() {
        this(64);
    }

    public ConfigKey(int size) {
        super(size);
        cachedHash = 0;
    }

    public static ConfigKey parse(String string) {
        ConfigKey key = new ConfigKey();
        ConfigParser configParser = new ConfigParser(key, string);
        boolean invalid = configParser.invalid;
        String[] parts = configParser.parts;
        if (!invalid) {
            if (configParser.isDone()) {
                configParser.finish();
            } else {
                ConfigKey config = configParser.config;
                config.setSize(64);
                ConfigBuffer buffer = config.data;
                if (!configParser.isDone()) {
                    for (int i = 0; i < parts.length; i++) {
                        String part = parts[i];
                        if (part != null) {
                            Matcher matcher = ConfigParser.NUMBER_PATTERN.matcher(part);
                            if (matcher.find()) {
                                String group = matcher.group(1);
                                int value = Integer.parseInt(matcher.group(2));
                                if ("mcc".equals(group)) {
                                    buffer.write(0, 2, value);
                                } else if ("mnc".equals(group)) {
                                    buffer.write(2, 2, value);
                                } else {
                                    if (!"v".equals(group)) {
                                        continue;
                                    }
                                    buffer.write(20, 2, value);
                                }
                                parts[i] = null;
                            }
                        }
                    }
                }
                if (!configParser.isDone()) {
                    for (int i = 0; i < parts.length; i++) {
                        String part = parts[i];
                        if (part != null) {
                            Matcher matcher = ConfigParser.DP_PATTERN.matcher(part);
                            if (matcher.find()) {
                                String group = matcher.group(1);
                                int value = Integer.parseInt(matcher.group(2));
                                if ("sw".equals(group)) {
                                    buffer.write(26, 2, value);
                                } else if ("w".equals(group)) {
                                    buffer.write(28, 2, value);
                                } else {
                                    if (!"h".equals(group)) {
                                        continue;
                                    }
                                    buffer.write(30, 2, value);
                                }
                                parts[i] = null;
                            }
                        }
                    }
                }
                if (!configParser.isDone()) {
                    for (int i = 0; i < parts.length; i++) {
                        String part = parts[i];
                        if (part != null) {
                            Matcher matcher = ConfigParser.SIZE_PATTERN.matcher(part);
                            if (matcher.find()) {
                                int width = Integer.parseInt(matcher.group(1));
                                int height = Integer.parseInt(matcher.group(2));
                                buffer.write(16, 2, width);
                                buffer.write(18, 2, height);
                                parts[i] = null;
                                break;
                            }
                        }
                    }
                }
                if (!configParser.isDone()) {
                    for (int i = 0; i < parts.length; i++) {
                        String part = parts[i];
                        if (part != null && ConfigParser.SKIP_PATTERN.matcher(part).find()) {
                            parts[i] = null;
                            break;
                        }
                    }
                }
                if (!configParser.isDone()) {
                    int i = 0;
                    while (i < parts.length) {
                        String part = parts[i];
                        if (part == null || !part.startsWith("unknown_bytes")) {
                            i++;
                            continue;
                        }
                        // hex digits following the "unknown_bytes" prefix
                        String hex = part.substring(13);
                        if (hex != null && hex.length() != 0 && hex.length() % 2 == 0) {
                            char[] hexChars = hex.toCharArray();
                            int length = hexChars.length;
                            int byteCount = length / 2;
                            byte[] decoded = new byte[byteCount];
                            int pos = 0;
                            while (true) {
                                if (pos >= length) {
                                    int available = config.sizeRef.value - 52;
                                    buffer.writeBytes(decoded, 48, byteCount <= available ? byteCount : available);
                                    break;
                                }
                                try {
                                    decoded[pos / 2] = (byte) Integer.parseInt(new String(hexChars, pos, 2), 16);
                                    pos += 2;
                                } catch (NumberFormatException numberFormatException) {
                                    break;
                                }
                            }
                        }
                        parts[i] = null;
                        break;
                    }
                }
                if (configParser.isDone()) {
                    configParser.finish();
                } else {
                    buffer.write(8, 1,
                            Qualifiers.apply(15, (Orientation) Qualifiers.consume(Orientation.VALUES, parts),
                            buffer.read(8, 1)));
                    buffer.write(9, 1,
                            Qualifiers.apply(15, (Touchscreen) Qualifiers.consume(Touchscreen.VALUES, parts),
                            buffer.read(9, 1)));
                    Density density;
                    densityLookup: {
                        if (parts != null) {
                            for (int i = 0; i < parts.length; i++) {
                                String part = parts[i];
                                if (part != null && part.length() >= 4) {
                                    String lower = part.toLowerCase();
                                    if (lower.charAt(0) == '-') {
                                        lower = lower.substring(1);
                                    }
                                    density = (Density) Qualifiers.findByName(Density.VALUES, lower);
                                    if (density == null && lower.endsWith("dpi")) {
                                        String number = lower.substring(0, lower.length() - 3);
                                        try {
                                            int dpi = Integer.parseInt(number);
                                            density = new Density(dpi + "dpi", dpi);
                                        } catch (NumberFormatException numberFormatException) {}
                                    }
                                } else {
                                    density = null;
                                }
                                if (density != null) {
                                    parts[i] = null;
                                    break densityLookup;
                                }
                            }
                            density = null;
                        } else {
                            density = null;
                        }
                    }
                    buffer.write(10, 2, Qualifiers.apply(65535, density, buffer.read(10, 2)));
                    buffer.write(12, 1,
                            Qualifiers.apply(15, (Keyboard) Qualifiers.consume(Keyboard.VALUES, parts),
                            buffer.read(12, 1)));
                    buffer.write(13, 1,
                            Qualifiers.apply(15, (Navigation) Qualifiers.consume(Navigation.VALUES, parts),
                            buffer.read(13, 1)));
                    if (configParser.isDone()) {
                        configParser.finish();
                    } else {
                        buffer.write(14, 1,
                                Qualifiers.apply(3,
                                (KeysHidden) Qualifiers.consume(KeysHidden.VALUES, parts), config.inputFlags()));
                        buffer.write(14, 1,
                                Qualifiers.apply(12, (NavHidden) Qualifiers.consume(NavHidden.VALUES, parts),
                                config.inputFlags()));
                        buffer.write(15, 1,
                                Qualifiers.apply(3,
                                (GrammaticalGender) Qualifiers.consume(GrammaticalGender.VALUES, parts),
                                buffer.read(15, 1)));
                        buffer.write(24, 1,
                                Qualifiers.apply(15,
                                (ScreenSize) Qualifiers.consume(ScreenSize.VALUES, parts),
                                config.screenLayout()));
                        buffer.write(24, 1,
                                Qualifiers.apply(48, (ScreenLong) Qualifiers.consume(ScreenLong.VALUES, parts),
                                config.screenLayout()));
                        buffer.write(24, 1,
                                Qualifiers.apply(192,
                                (LayoutDirection) Qualifiers.consume(LayoutDirection.VALUES, parts),
                                config.screenLayout()));
                        if (configParser.isDone()) {
                            configParser.finish();
                        } else {
                            buffer.write(25, 1,
                                    Qualifiers.apply(15,
                                    (UiModeType) Qualifiers.consume(UiModeType.VALUES, parts), config.uiMode()));
                            buffer.write(25, 1,
                                    Qualifiers.apply(48,
                                    (UiModeNight) Qualifiers.consume(UiModeNight.VALUES, parts), config.uiMode()));
                            buffer.write(44, 1,
                                    Qualifiers.apply(3, (ScreenRound) Qualifiers.consume(ScreenRound.VALUES, parts),
                                    buffer.read(44, 1)));
                            buffer.write(45, 1,
                                    Qualifiers.apply(3, (WideColorGamut) Qualifiers.consume(WideColorGamut.VALUES, parts),
                                    config.colorMode()));
                            buffer.write(45, 1,
                                    Qualifiers.apply(12,
                                    (Hdr) Qualifiers.consume(Hdr.VALUES, parts),
                                    config.colorMode()));
                            if (configParser.isDone()) {
                                configParser.finish();
                            } else {
                                // "b+" locale with language, region, script and variant
                                if (!configParser.localeParsed && !configParser.isDone()) {
                                    for (int i = 0; i < parts.length; i++) {
                                        String part = parts[i];
                                        if (part != null && part.length() >= 4) {
                                            char[] chars = part.toCharArray();
                                            if (chars[0] == 'b' && chars[1] == '+') {
                                                Matcher matcher = ConfigParser.LOCALE_PATTERN.matcher(part);
                                                if (matcher.find()) {
                                                    String language = ConfigParser.cleanGroup(matcher.group(1));
                                                    buffer.writeBytes(packChars(language != null ? language.toCharArray() : null, 'a'), 4,
                                                            2);
                                                    config.setRegion(ConfigParser.cleanGroup(matcher.group(2)));
                                                    String script = ConfigBase.nullIfEmpty(ConfigParser.cleanGroup(matcher.group(3)));
                                                    char[] scriptChars;
                                                    if (script != null) {
                                                        scriptChars = script.toCharArray();
                                                    } else {
                                                        scriptChars = null;
                                                    }
                                                    byte[] scriptBytes = new byte[4];
                                                    if (scriptChars != null) {
                                                        int length = scriptChars.length;
                                                        for (int j = 0; j < length; j++) {
                                                            scriptBytes[j] = (byte) scriptChars[j];
                                                        }
                                                    }
                                                    buffer.writeBytes(scriptBytes, 32, 4);
                                                    String variantGroup = ConfigParser.cleanGroup(matcher.group(4));
                                                    String variant = ConfigBase.nullIfEmpty(variantGroup != null ? variantGroup.toLowerCase() : variantGroup);
                                                    char[] variantChars;
                                                    if (variant != null) {
                                                        variantChars = variant.toCharArray();
                                                    } else {
                                                        variantChars = null;
                                                    }
                                                    byte[] variantBytes = new byte[8];
                                                    if (variantChars != null) {
                                                        int length = variantChars.length;
                                                        for (int j = 0; j < length; j++) {
                                                            variantBytes[j] = (byte) variantChars[j];
                                                        }
                                                    }
                                                    buffer.writeBytes(variantBytes, 36, 8);
                                                    parts[i] = null;
                                                    configParser.localeParsed = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                // plain two- or three-letter language
                                if (!configParser.localeParsed && !configParser.isDone()) {
                                    languageLoop: for (int i = 0; i < parts.length; i++) {
                                        String part = parts[i];
                                        if (part != null) {
                                            char[] chars = part.toCharArray();
                                            int length = chars.length;
                                            if (length == 2 || length == 3) {
                                                for (int j = 0; j < length; j++) {
                                                    char c = chars[j];
                                                    if (c > 'z' || c < 'a') {
                                                        continue languageLoop;
                                                    }
                                                }
                                                buffer.writeBytes(packChars(part.toCharArray(), 'a'), 4, 2);
                                                parts[i] = null;
                                                break;
                                            }
                                        }
                                    }
                                }
                                // region as "rXX" or three digits
                                if (!configParser.localeParsed && !configParser.isDone()) {
                                    regionLoop: for (int i = 0; i < parts.length; i++) {
                                        String part = parts[i];
                                        if (part != null && part.length() == 3) {
                                            char[] chars = part.toCharArray();
                                            int numeric = 0;
                                            for (int j = 0; j < chars.length; j++) {
                                                char c = chars[j];
                                                if (j == 0) {
                                                    if (c != 'r') {
                                                        if (c <= '9' && c >= '0') {
                                                            numeric = 1;
                                                        } else {
                                                            numeric = 0;
                                                        }
                                                        if (numeric == 0) {
                                                            continue regionLoop;
                                                        }
                                                    }
                                                } else if (numeric != 0 ? c > '9' || c < '0' : c > 'Z' || c < 'A') {
                                                    continue regionLoop;
                                                }
                                            }
                                            config.setRegion(part);
                                            parts[i] = null;
                                            break;
                                        }
                                    }
                                }
                                configParser.finish();
                            }
                        }
                    }
                }
            }
        }
        if (configParser.invalid && parts != null) {
            for (int i = 0; i < parts.length; i++) {
                String part = parts[i];
                if (part != null) {
                    if (part.length() != 0) {
                        int length = parts.length;
                        String[] remaining = new String[length];
                        int count = 0;
                        for (int j = 0; j < length; j++) {
                            String s = parts[j];
                            if (s != null && s.length() != 0) {
                                remaining[count] = s;
                                count++;
                            }
                        }
                        if (count == 0 || count == length) {
                            return key;
                        }
                        System.arraycopy(remaining, 0, new String[count], 0, count);
                        return key;
                    }
                    parts[i] = null;
                }
            }
        }
        return key;
    }

    // Inverse of packChars: two plain characters, or three 5-bit letters when the high bit is set.
    public static char[] unpackChars(byte byte0, byte byte1, char base) {
        if ((byte0 & 0x80) != 0) {
            return new char[]{(char) ((byte) (byte1 & 0x1F) + base),
                    (char) ((byte) (((byte1 & 0xE0) >> 5) + ((byte0 & 0x3) << 3)) + base), (char) ((byte) ((byte0 & 0x7C) >> 2) + base)};
        }
        if (byte0 != 0 && byte1 != 0) {
            return new char[]{(char) byte0, (char) byte1};
        }
        return new char[2];
    }

    // Packs a two- or three-character code into two bytes; three characters use 5 bits each.
    public static byte[] packChars(char[] chars, char base) {
        byte[] packed = new byte[2];
        if (chars == null || chars.length < 2) {
            return packed;
        }
        if (chars.length != 2) {
            char third = chars[2];
            if (third != '\u0000' && third != '-') {
                byte first = (byte) (chars[0] - base & 0x7F);
                byte second = (byte) (chars[1] - base & 0x7F);
                packed[0] = (byte) ((byte) (third - base & 0x7F) << 2 | 0x80 | second >> 3);
                packed[1] = (byte) (second << 5 | first);
                return packed;
            }
        }
        packed[0] = (byte) chars[0];
        packed[1] = (byte) chars[1];
        return packed;
    }

    @Override
    public final int compareTo(Object object) {
        ConfigKey other = (ConfigKey) object;
        ConfigBuffer buffer = this.data;
        int mnc = buffer.read(2, 2);
        ConfigBuffer otherData = other.data;
        int result = util.Utils.compareInts(mnc, otherData.read(2, 2));
        if (result != 0) {
            return result;
        }
        result = util.Utils.compareInts(buffer.read(0, 2), otherData.read(0, 2));
        if (result != 0) {
            return result;
        }
        result = util.Utils.compareInts(buffer.read(6, 2), otherData.read(6, 2));
        if (result == 0) {
            result = util.Utils.compareInts(buffer.read(4, 2), otherData.read(4, 2));
        }
        if (result == 0) {
            result = util.Utils.compareInts(buffer.read(32, 4), otherData.read(32, 4));
        }
        if (result == 0) {
            result = Long.compare(melrotor.Node.readLong(36, buffer.bytes),
                    melrotor.Node.readLong(36, otherData.bytes));
        }
        if (result != 0) {
            return result;
        }
        result = util.Utils.compareInts(buffer.read(15, 1), otherData.read(15, 1));
        if (result != 0) {
            return result;
        }
        result = util.Utils.compareInts(buffer.read(10, 2), otherData.read(10, 2));
        if (result != 0) {
            return result;
        }
        result = util.Utils.compareInts(buffer.read(9, 1), otherData.read(9, 1));
        if (result != 0) {
            return result;
        }
        result = util.Utils.compareInts(buffer.read(8, 1), otherData.read(8, 1));
        if (result != 0) {
            return result;
        }
        result = util.Utils.compareInts(buffer.read(13, 1), otherData.read(13, 1));
        if (result != 0) {
            return result;
        }
        result = util.Utils.compareInts(buffer.read(12, 1), otherData.read(12, 1));
        if (result != 0) {
            return result;
        }
        result = util.Utils.compareInts(inputFlags(), other.inputFlags());
        if (result != 0) {
            return result;
        }
        result = util.Utils.compareInts(buffer.read(16, 2), otherData.read(16, 2));
        if (result != 0) {
            return result;
        }
        result = util.Utils.compareInts(buffer.read(18, 2), otherData.read(18, 2));
        if (result != 0) {
            return result;
        }
        result = util.Utils.compareInts(buffer.read(20, 2), otherData.read(20, 2));
        if (result != 0) {
            return result;
        }
        result = util.Utils.compareInts(screenLayout(), other.screenLayout());
        if (result != 0) {
            return result;
        }
        result = util.Utils.compareInts(buffer.read(44, 1), otherData.read(44, 1));
        if (result != 0) {
            return result;
        }
        result = util.Utils.compareInts(colorMode(), other.colorMode());
        if (result != 0) {
            return result;
        }
        result = util.Utils.compareInts(uiMode(), other.uiMode());
        if (result != 0) {
            return result;
        }
        result = util.Utils.compareInts(buffer.read(26, 2), otherData.read(26, 2));
        if (result != 0) {
            return result;
        }
        result = util.Utils.compareInts(buffer.read(30, 2), otherData.read(30, 2));
        if (result != 0) {
            return result;
        }
        return util.Utils.compareInts(buffer.read(28, 2), otherData.read(28, 2));
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (object != null && object instanceof ConfigKey) {
            ConfigKey other = (ConfigKey) object;
            byte[] bytes = this.data.toByteArray();
            byte[] otherBytes = other.data.toByteArray();
            if (bytes == otherBytes)
                return true;
            return mne.ByteValue.bytesEqual(mne.ByteValue.trimTrailingZeros(bytes), mne.ByteValue.trimTrailingZeros(otherBytes));
        }
        return false;
    }

    public final void setRegion(String region) {
        if (region != null && region.length() == 3 && region.charAt(0) == 'r') {
            region = region.substring(1);
        }
        byte[] packed = region != null ? ConfigKey.packChars(region.toCharArray(), '0') : ConfigKey.packChars((char[]) null, '0');
        this.data.writeBytes(packed, 6, 2);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(mne.ByteValue.trimTrailingZeros(this.data.toByteArray()));
    }

    public final String getQualifiers() {
        int hash = this.hashCode();
        if (this.cachedQualifiers == null || this.cachedHash != hash) {
            ContentWrapper wrapper = new ContentWrapper(0, false);
            ConfigBuffer buffer = this.data;
            String qualifiers;
            if (!ConfigBase.isBlank(buffer.toByteArray())) {
                wrapper.value = new StringBuilder();
                wrapper.appendPrefixed("mcc", buffer.read(0, 2));
                wrapper.appendPrefixed("mnc", buffer.read(2, 2));
                mne.IntField sizeRef = this.sizeRef;
                byte[] languageBytes;
                if (sizeRef.value < 16) {
                    languageBytes = new byte[2];
                } else {
                    languageBytes = buffer.readBytes(4, 2);
                }
                char[] languageChars = ConfigKey.unpackChars(languageBytes[0], languageBytes[1], 'a');
                String language = null;
                for (int i = 0; i < languageChars.length; i++) {
                    if (languageChars[i] != '\u0000') {
                        language = new String(languageChars);
                        break;
                    }
                }
                byte[] regionBytes = buffer.readBytes(6, 2);
                char[] regionChars = ConfigKey.unpackChars(regionBytes[0], regionBytes[1], '0');
                String region = null;
                for (int i = 0; i < regionChars.length; i++) {
                    if (regionChars[i] != '\u0000') {
                        region = new String(regionChars);
                        break;
                    }
                }
                byte[] scriptBytes = buffer.readBytes(32, 4);
                char[] scriptChars;
                if (ConfigBase.isBlank(scriptBytes)) {
                    scriptChars = null;
                } else {
                    int length = scriptBytes.length;
                    scriptChars = new char[length];
                    for (int i = 0; i < length; i++) {
                        scriptChars[i] = (char) (scriptBytes[i] & 0xFF);
                    }
                }
                char[] trimmedScript = ConfigBase.trimNulls(scriptChars);
                String scriptText = trimmedScript == null ? null : new String(trimmedScript);
                String script = scriptText == null ? null : ConfigBase.formatPart(scriptText, 3);
                byte[] variantBytes = buffer.readBytes(36, 8);
                char[] variantChars;
                if (ConfigBase.isBlank(variantBytes)) {
                    variantChars = null;
                } else {
                    int length = variantBytes.length;
                    variantChars = new char[length];
                    for (int i = 0; i < length; i++) {
                        variantChars[i] = (char) (variantBytes[i] & 0xFF);
                    }
                }
                char[] trimmedVariant = ConfigBase.trimNulls(variantChars);
                String variantText = trimmedVariant == null ? null : new String(trimmedVariant);
                String variant = variantText == null ? null : ConfigBase.formatPart(variantText, 5).toUpperCase();
                if (language != null || region != null) {
                    StringBuilder stringBuilder = (StringBuilder) wrapper.value;
                    char separator;
                    if (script == null && variant == null && (region == null || region.length() != 3)) {
                        separator = '-';
                    } else {
                        stringBuilder.append('-');
                        stringBuilder.append('b');
                        separator = '+';
                    }
                    if (language != null) {
                        stringBuilder.append(separator);
                        stringBuilder.append(language);
                    }
                    if (region != null) {
                        stringBuilder.append(separator);
                        if (region.length() == 2) {
                            stringBuilder.append('r');
                        }
                        stringBuilder.append(region);
                    }
                    if (script != null) {
                        stringBuilder.append(separator);
                        stringBuilder.append(script);
                    }
                    if (variant != null) {
                        stringBuilder.append(separator).append(variant);
                    }
                }
                wrapper.appendToken((GrammaticalGender) Qualifiers.findByValue(GrammaticalGender.VALUES, 3, buffer.read(15, 1)));
                wrapper.appendToken((LayoutDirection) Qualifiers.findByValue(LayoutDirection.VALUES, 192, screenLayout()));
                wrapper.appendDp("sw", buffer.read(26, 2));
                wrapper.appendDp("w", buffer.read(28, 2));
                wrapper.appendDp("h", buffer.read(30, 2));
                wrapper.appendToken((ScreenSize) Qualifiers.findByValue(ScreenSize.VALUES, 15, screenLayout()));
                wrapper.appendToken((ScreenLong) Qualifiers.findByValue(ScreenLong.VALUES, 48, screenLayout()));
                wrapper.appendToken((ScreenRound) Qualifiers.findByValue(ScreenRound.VALUES, 3, buffer.read(44, 1)));
                wrapper.appendToken((WideColorGamut) Qualifiers.findByValue(WideColorGamut.VALUES, 3, colorMode()));
                wrapper.appendToken((Hdr) Qualifiers.findByValue(Hdr.VALUES, 12, colorMode()));
                wrapper.appendToken((Orientation) Qualifiers.findByValue(Orientation.VALUES, 15, buffer.read(8, 1)));
                wrapper.appendToken((UiModeType) Qualifiers.findByValue(UiModeType.VALUES, 15, uiMode()));
                wrapper.appendToken((UiModeNight) Qualifiers.findByValue(UiModeNight.VALUES, 48, uiMode()));
                int densityValue = buffer.read(10, 2);
                Density density;
                if (densityValue == 0) {
                    density = null;
                } else {
                    density = (Density) Qualifiers.findByValue(Density.VALUES, 65535, densityValue);
                    if (density == null) {
                        int dpi = densityValue & 0xFFFF;
                        density = new Density(dpi + "dpi", dpi);
                    }
                }
                wrapper.appendToken(density);
                wrapper.appendToken((Touchscreen) Qualifiers.findByValue(Touchscreen.VALUES, 15, buffer.read(9, 1)));
                wrapper.appendToken((KeysHidden) Qualifiers.findByValue(KeysHidden.VALUES, 3, inputFlags()));
                wrapper.appendToken((Keyboard) Qualifiers.findByValue(Keyboard.VALUES, 15, buffer.read(12, 1)));
                wrapper.appendToken((NavHidden) Qualifiers.findByValue(NavHidden.VALUES, 12, inputFlags()));
                wrapper.appendToken((Navigation) Qualifiers.findByValue(Navigation.VALUES, 15, buffer.read(13, 1)));
                int width = buffer.read(16, 2);
                int height = buffer.read(18, 2);
                if (width != 0 || height != 0) {
                    ((StringBuilder) wrapper.value).append('-').append(width).append('x').append(height);
                }
                wrapper.appendPrefixed("v", buffer.read(20, 2));
                byte[] unknownBytes = buffer.readBytes(48, sizeRef.value - 52);
                int index;
                if (unknownBytes != null) {
                    int lastNonZero = -1;
                    for (int i = 0; i < unknownBytes.length; i++) {
                        if (unknownBytes[i] != 0) {
                            lastNonZero = i;
                        }
                    }
                    if (lastNonZero != -1) {
                        int trimmedLength = lastNonZero + 1;
                        if (trimmedLength == unknownBytes.length) {
                            index = 0;
                        } else {
                            byte[] trimmed = new byte[trimmedLength];
                            index = 0;
                            System.arraycopy(unknownBytes, 0, trimmed, 0, trimmedLength);
                            unknownBytes = trimmed;
                        }
                    } else {
                        unknownBytes = null;
                        index = 0;
                    }
                } else {
                    unknownBytes = null;
                    index = 0;
                }
                String hex;
                if (ConfigBase.isBlank(unknownBytes)) {
                    hex = null;
                } else {
                    int limit = unknownBytes.length < 8 ? unknownBytes.length : 8;
                    hex = null;
                    for (; index < limit; index++) {
                        hex = (hex == null ? "" : hex) + String.format("%02x", unknownBytes[index] & 0xFF);
                    }
                }
                if (hex != null) {
                    ((StringBuilder) wrapper.value).append('-').append("unknown_bytes").append(hex);
                }
                qualifiers = ((StringBuilder) wrapper.value).toString();
            } else {
                qualifiers = "";
            }
            this.cachedQualifiers = qualifiers;
            this.cachedHash = hash;
        }
        return this.cachedQualifiers;
    }

    @Override
    public final String toString() {
        String string = this.getQualifiers();
        if (string.length() == 0)
            return "[DEFAULT]";
        return "[" + string + "]";
    }
}
