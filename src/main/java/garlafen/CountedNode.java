package garlafen;

public class CountedNode extends CompoundNode {

    public final value.Counter counter;

    public CountedNode(tree.NodePool pool, value.Counter counter) {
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
    public void acceptVisitor(visit.NodeVisitor visitor) {
        // The size is taken from the counter, not from the current child list, before the children
        // are visited.
        setSize(counter.get());
        visitChildren(visitor);
    }
}
