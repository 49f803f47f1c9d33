/*
 * Holds a string as a leaf node whose length, text length and rendered output all come from that
 * string, with null text treated as empty. The preview appends the whole text, uncut, whenever
 * fewer than 250 symbols come before it. The parent must be an Element or null, because getParent
 * casts it.
 */
package cvoe;

import java.io.IOException;
import java.io.StringWriter;

/**
 * Node which works as a text container.
 */
public final class TextNode extends Node {

    public String text = "";

    @Override
    public final int writeLimited(StringWriter appendable, int count) throws IOException {
        final String text = this.text;
        if (count < 250 && text != null) {
            appendable.append(text);
            count += text.length();
        }
        return count;
    }

    @Override
    public final int length() {
        return text != null ? text.length() : 0;
    }

    @Override
    public final void write(StringWriter output, boolean html) throws IOException {
        final String text = this.text;
        if (text != null) {
            output.append(text);
        }
    }

    @Override
    public final int textLength() {
        return length();
    }

    @Override
    public final Node getParent() {
        return (Element) parent;
    }
}
