package zenberel;

import java.util.Iterator;

import mne.StyledText;

import dorronor.SingletonIterator;

import tam.Element;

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
        // Kind 0 reads a RecordGroup, 1 the FileRecord children of a Container, 2 an element tree,
        // and any other value a Member's contents.
        switch (kind) {
            case 0: return ((RecordGroup) record).iterator();
            case 1: return ((StyledText) record).usagesOf(FileRecord.class, null);
            case 2: {
                var element = (Element) record;
                Iterator iterator;
                // A composite element yields itself ahead of its children, and each child is
                // expanded the same way. Any other element yields only itself.
                if (element instanceof tam.CompositeElement) {
                    var composite = (tam.CompositeElement) element;
                    iterator = new ChildIterator(composite.getChildren().children.iterator(), 2);
                    if (element != null) {
                        iterator = new dorronor.ChainedFilterIterator(SingletonIterator.of(element), iterator);
                    }
                } else {
                    iterator = SingletonIterator.of(element);
                }
                return iterator;
            }
            default: return ((tam.Member) record).getContents().children.iterator();
        }
    }
}
