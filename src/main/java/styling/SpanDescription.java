/*
 * Immutable value made by StyleItem.buildStyledString and read back by StyleItem.applySpan, which
 * stores tag, start and end as given.
 */
package styling;

/**
 * One styled run: tag text such as "b" or "font;color=#ff0000", first and last character, both
 * inclusive.
 */
public final class SpanDescription {
    public final String tag;
    public final int start;
    public final int end;

    public SpanDescription(String tag, int start, int end) {
        this.tag = tag;
        this.start = start;
        this.end = end;
    }
}
