/*
 * Orders tag and character tokens. A character is ranked against any token by type alone, while
 * tags are ranked by their element's index, with special cases for start, end and empty tags.
 */
package cvoe;

public final class Token implements Comparable {
    // 0: empty element tag, 1: start tag, 2: character, 3: end tag
    public final int type;
    public final char character;
    public final ElementInfo element;

    public Token(int type, char character, ElementInfo element) {
        this.type = type;
        this.character = character;
        this.element = element;
    }

    public final int compareTo(Object other) {
        Token token = (Token) other;
        if (token == this) {
            return 0;
        } else {
            int otherType;
            int typeOrder = Integer.compare(this.type, otherType = token.type);
            // Any comparison that involves a character token uses type alone, so two character
            // tokens compare equal.
            if (this.type == 2 || otherType == 2) {
                return typeOrder;
            }
            int elementOrder = Integer.compare(this.element.elementIndex(), token.element.elementIndex());
            if (this.type == 0) {
                if (otherType != 3) {
                    return elementOrder;
                }
            } else {
                if (otherType == 0) {
                    if (this.type == 3) {
                        return 1;
                    }

                    return elementOrder;
                }
                // For a start tag and an end tag of the same element, the start tag (type 1) comes
                // first.
                if (elementOrder == 0) {
                    return typeOrder;
                }
                // Two end tags are ordered in reverse element order: end tags for indexes 2 and 5
                // compare as 1, so the later element closes first.
                if (typeOrder == 0 && this.type == 3) {
                    elementOrder = -elementOrder;
                }

                return elementOrder;
            }

            // An empty element tag precedes an end tag, as an end tag follows it above.
            return -1;
        }
    }

    public final String toString() {
        if (this.type == 2) {
            return String.valueOf(this.character);
        } else {
            ElementInfo info = this.element;
            return this.type == 1 ? "<" + info.getName() + ">" : (this.type == 0 ? "<" + info.getName() + "/>" : "</" + info.getName() + ">");
        }
    }
}
