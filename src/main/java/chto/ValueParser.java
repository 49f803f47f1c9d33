/*
 * Abstract converter between text and int values: subclasses supply parsing, formatting, the value
 * type and a character filter.
 */
package chto;

import entries.ValueType;

/**
 * Converts between text and int values.
 */
public abstract class ValueParser {
    public static boolean isNumberChar(char c) {
        return (c >= '0' && c <= '9') || c == '-';
    }

    /**
     * Returns null instead of throwing for text Integer.valueOf rejects, such as "12a".
     */
    public static Integer parseIntOrNull(String s) {
        try {
            return Integer.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public abstract ParseResult parse(String text);

    public abstract String format(int value);

    public abstract ValueType getValueType();

    public abstract boolean isAllowedChar(char c);
}
