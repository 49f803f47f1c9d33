/*
 * Maps the value type byte to a constant through code. Codes 0x09 to 0x0f and any code above 0x1f
 * have no constant.
 */
package entries;

/**
 * The data type byte of a resource value.
 */
public enum ValueType {
    NULL(0x00), REFERENCE(0x01), ATTRIBUTE(0x02), STRING(0x03), FLOAT(0x04), DIMENSION(0x05),
    FRACTION(0x06), DYNAMIC_REFERENCE(0x07), DYNAMIC_ATTRIBUTE(0x08), INT_DEC(0x10), INT_HEX(0x11),
    INT_BOOLEAN(0x12), INT_COLOR_ARGB8(0x1c), INT_COLOR_RGB8(0x1d), INT_COLOR_ARGB4(0x1e),
    INT_COLOR_RGB4(0x1f);

    public final int code;

    ValueType(int code) {
        this.code = code;
    }

    /** True for the types whose data is a resource id. */
    public boolean isIndexed() {
        return this == REFERENCE || this == ATTRIBUTE || this == DYNAMIC_REFERENCE || this == DYNAMIC_ATTRIBUTE;
    }

    /** Null for a code no type has. */
    public static ValueType of(int code) {
        // Linear scan over a fresh values() array; with 16 constants it stays short.
        for (ValueType type : values()) {
            if (type.code == code) return type;
        }
        return null;
    }
}
