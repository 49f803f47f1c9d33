/*
 * Child container tied to an external counter: each update writes the child count into it, and
 * each visit first resizes the children to the counter's value.
 */
package garlafen;

public class CountedNode extends CompoundNode {

    public final mne.IntValue counter;

    public CountedNode(melrotor.NodeFactory pool, mne.IntValue counter) {
        super(pool);
        this.counter = counter;
    }

    @Override
    public void onUpdate() {
        int count = children.size();
        counter.set(count);

        super.onUpdate();
    }

    @Override
    public void acceptVisitor(otvetili.NodeVisitor visitor) {
        setSize(counter.get());
        visitChildren(visitor);
    }
}
