/*
 * Pairs qualifier text with its config number; Qualifiers searches arrays of these by either one.
 */
package Discord;

/**
 * A named value of one resource-config qualifier, such as "land" for orientation 2.
 */
public class QualifierToken {
    public final String text;
    public final int value;

    public QualifierToken(String text, int value) {
        this.text = text;
        this.value = value;
    }
}
