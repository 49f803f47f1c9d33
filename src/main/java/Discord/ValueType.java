package Discord;

/**
 * Types of a resource value (Res_value dataType), with their byte codes.
 */
public enum ValueType {
    NULL(0x00),
    REFERENCE(0x01),
    ATTRIBUTE(0x02),
    STRING(0x03),
    FLOAT(0x04),
    DIMENSION(0x05),
    FRACTION(0x06),
    DYNAMIC_REFERENCE(0x07),
    DYNAMIC_ATTRIBUTE(0x08),
    DEC(0x10),
    HEX(0x11),
    BOOLEAN(0x12),
    COLOR_ARGB8(0x1c),
    COLOR_RGB8(0x1d),
    COLOR_ARGB4(0x1e),
    COLOR_RGB4(0x1f);

    public final int code;

    ValueType(int code) {
        this.code = code;
    }

    public static ValueType valueOf(int code) {
        for (ValueType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }
}
