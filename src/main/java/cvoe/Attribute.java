package cvoe;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Objects;

/**
 * Equality looks only at the name. Value and namespace are ignored, and hashCode agrees by hashing
 * the name alone, with a null name treated like "".
 */
public final class Attribute extends Node {
    public Namespace namespace;
    public String value;
    public String name;

    /**
     * Returns null for a null name. Only a namespace's prefix is added; a name without a
     * namespace is returned unchanged.
     */
    public final String getQualifiedName(boolean useNamespace) {
        if (name == null) {
            return name;
        }
        String prefix;
        Namespace namespace = this.namespace;
        if (namespace != null) {
            prefix = namespace.prefix;
        } else {
            // A colon in the name already carries its prefix, so the name is returned as it is.
            prefix = null;
        }

        if (prefix != null) {
            return prefix + ":" + name;
        } else {
            return name;
        }
    }

    /**
     * Never returns null: a null value is replaced with "" and stored back.
     */
    public final String getValue() {
        String s = value;
        if (s == null) {
            s = "";
            value = s;
        }
        return s;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) return true;
        if (obj instanceof Attribute) {
            Attribute other = (Attribute) obj;
            return Objects.equals(name, other.name);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        String s = name;
        if (s == null) s = "";
        return s.hashCode();
    }

    @Override
    public final Node getParent() {
        // Throws ClassCastException if the parent is not an Element.
        return (Element) parent;
    }

    @Override
    public final void write(StringWriter writer, boolean xml) throws IOException {
        writer.append(getQualifiedName(true));
        writer.append('=');

        // Quotes are added only in XML mode, where the value is escaped within them.
        if (xml) writer.append('\"');
        writer.append(xml ? getValue().replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;") : getValue());
        if (xml) writer.append('\"');
    }

    @Override
    public final int writeLimited(StringWriter writer, int charCount) throws IOException {
        // The 250-character budget is checked only on entry, so one attribute can push the count
        // past it.
        if (charCount >= 250) return charCount;
        String name = getQualifiedName(true);
        if (name == null) name = "null";

        writer.append(name);
        charCount += name.length();

        writer.append('=');
        writer.append('"');
        String valueText = getValue();
        if (valueText != null
                && (valueText.indexOf('&') >= 0 || valueText.indexOf('<') >= 0 || valueText.indexOf('>') >= 0)) {
            // Decode already escaped entities first so they are not escaped twice
            valueText = valueText.replaceAll("&amp;", "&").replaceAll("&lt;", "<").replaceAll("&gt;", ">")
                    .replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
        }
        if (valueText == null) valueText = "null";
        valueText = valueText.replace("\"", "&quot;");
        writer.append(valueText);
        writer.append('"');
        // The 3 covers '=' and both quotes. For example, name "id" and value "x" starting from 0
        // give 2 + 1 + 3 = 6.
        charCount += valueText.length() + 3;
        return charCount;
    }
}
