package zenberel;

import java.util.Iterator;

import mne.StyledText;

import dorronor.SingletonIterator;

import tam.Node;

/**
 * Flattens the delegate's elements into their children; {@code kind} selects how children are read.
 */
public final class ChildIterator extends dorronor.FlatMapIterator {
    public final int kind;

    public ChildIterator(Iterator delegate, int kind) {
        super(delegate);
        this.kind = kind;
    }

    @Override
    public final Iterator expand(Object record) {
        // Kind 0 reads a RecordGroup, 1 the FileRecord usages of a string, 2 an XML node tree,
        // and any other value the child nodes of an XML element or document.
        switch (kind) {
            case 0: return ((RecordGroup) record).iterator();
            case 1: return ((StyledText) record).usagesOf(FileRecord.class, null);
            case 2: {
                var element = (Node) record;
                Iterator iterator;
                // A composite element yields itself ahead of its children, and each child is
                // expanded the same way. Any other element yields only itself.
                if (element instanceof tam.Element) {
                    var composite = (tam.Element) element;
                    iterator = new ChildIterator(composite.childList().children.iterator(), 2);
                    if (element != null) {
                        iterator = new dorronor.ChainedFilterIterator(SingletonIterator.of(element), iterator);
                    }
                } else {
                    iterator = SingletonIterator.of(element);
                }
                return iterator;
            }
            default: return ((tam.Container) record).childList().children.iterator();
        }
    }
}
