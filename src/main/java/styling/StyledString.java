/*
 * Holds a text and a list of spans and turns them into tagged markup. format visits every
 * character position plus one past the end. At each position it first closes the spans whose end
 * was the previous index, scanning the list backwards. It then opens the spans that start there,
 * in list order, and finally writes the character, escaped when asked. getSpans copies the spans
 * that pass the filter into a new list, so adding to spans afterwards does not change an iterator
 * already returned.
 */
package styling;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.function.Predicate;

/**
 * Plain text with styled runs; format writes it as tagged text, for example "a <b>bold</b> word".
 */
public final class StyledString {
    public final String text;
    public final ArrayList<SpanDescription> spans = new ArrayList<>();

    public StyledString(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /** A null filter yields every span. */
    public Iterator getSpans(Predicate filter) {
        ArrayList<SpanDescription> result = new ArrayList<>();
        for (SpanDescription span : spans) {
            if (filter == null || filter.test(span)) result.add(span);
        }
        return result.iterator();
    }

    /**
     * Tag attributes follow ';' in the tag text: "font;color=red" opens as &lt;font color="red"&gt;.
     * With escape, the characters &amp; &lt; &gt; of the text are written as entities.
     */
    public String format(boolean escape) {
        StringBuilder builder = new StringBuilder();
        int length = text.length();
        // i runs up to length inclusive so that spans ending on the last character still close
        // after it; at i == length nothing opens and the loop breaks before reading a character.
        for (int i = 0; i <= length; i++) {
            // runs that ended on the previous character close first, the innermost first
            for (int j = spans.size() - 1; j >= 0; j--) {
                SpanDescription span = spans.get(j);
                // end is inclusive: a span with start 2 and end 4 covers characters 2 to 4, and
                // its closing tag is written at i = 5, just before character 5.
                if (span.end == i - 1) {
                    String tag = span.tag;
                    int semicolon = tag.indexOf(';');
                    // Only the tag name before ';' is used to close, so "font;color=red" closes as
                    // </font>.
                    builder.append("</").append(semicolon < 0 ? tag : tag.substring(0, semicolon)).append('>');
                }
            }
            for (SpanDescription span : spans) {
                // A span starting at length is never opened, so no tag appears after the last
                // character.
                if (span.start == i && i < length) {
                    String[] parts = span.tag.split(";");
                    builder.append('<').append(parts[0]);
                    for (int k = 1; k < parts.length; k++) {
                        int equals = parts[k].indexOf('=');
                        // A part without '=' is written as a bare attribute, so "b;hidden" opens
                        // as <b hidden>.
                        if (equals < 0) builder.append(' ').append(parts[k]);
                        else builder.append(' ').append(parts[k], 0, equals).append("=\"")
                                .append(parts[k].substring(equals + 1)).append('"');
                    }
                    builder.append('>');
                }
            }
            if (i == length) break;
            char c = text.charAt(i);
            if (escape && c == '&') builder.append("&amp;");
            else if (escape && c == '<') builder.append("&lt;");
            else if (escape && c == '>') builder.append("&gt;");
            else builder.append(c);
        }
        return builder.toString();
    }
}
