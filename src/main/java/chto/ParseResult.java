/*
 * Immutable pair whose two fields are set only by the constructor.
 */
package chto;

import entries.ValueType;

/**
 * A value parsed from text: its type and raw int data.
 */
public final class ParseResult {
    public final ValueType valueType;
    public final int value;

    public ParseResult(ValueType valueType, int value) {
        this.valueType = valueType;
        this.value = value;
    }
}
