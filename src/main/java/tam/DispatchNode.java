/*
 * Wraps an inner chunk and picks its behaviour by kind. With kind 0 the inner chunk is treated as
 * an ElementNode, and prepare, isLeaf, visitChildren and toString delegate to it; any other kind
 * falls back to the inherited Node behaviour. TreeBuilder creates kind 0 around ElementNode chunks
 * and kind 1 around BodyItem chunks.
 */
package tam;

public final class DispatchNode extends Node {

   /**
    * Fixed at construction; only 0 has its own handling, and every other value takes the inherited
    * path in each override.
    */
   public final int kind;

    public DispatchNode(melrotor.CompositeNode inner, int kind) {
        super(inner);
        this.kind = kind;
    }



    @Override
    public final void prepare() {
        // Kind 0 flushes the inner ElementNode; other kinds skip preparation entirely.
        switch (kind) {
            default:
                break;
            case 0:
                ((ElementNode) inner).flush();
                break;
        }
    }

    @Override
    public boolean isLeaf() {
        switch (kind) {
            default:
                return super.isLeaf();
            case 0:
                return ((ElementNode) inner).isLeaf();
        }
    }

    @Override
    public final void visitChildren() {
        switch (kind) {
            default:
                return;
            // Kind 0 re-registers the inner chunk's string references through resetAll; other
            // kinds return without work.
            case 0:
                ((ElementNode) inner).resetAll();
        }
    }

    @Override
    public Node getParent() {
        switch (kind) {
            default:
                return super.getParent();
            case 0:
                return (Container) super.getParent();
        }
    }

    @Override
    public final String toString() {
        switch (kind) {
            default:
                return super.toString();
            case 0:
                String s;
                TagNode element = (ElementNode) inner;
                // The name reference is resolved through the string pool. A reference below 0, or
                // no reachable pool, gives null, which prints as the text null; for example,
                // nameRef -1 yields "null".
                mne.StyledText item = element.getStringAt(element.nameRef.value);
                if (item != null)
                    s = item.getPlainText();
                else
                    s = null;
                String text;
                if (s == null)
                    text = "null";
                else
                    text = s;
                return text;
        }
    }

    private final void placeholder() {
    }

    private final void emptyHook() {
    }
}
