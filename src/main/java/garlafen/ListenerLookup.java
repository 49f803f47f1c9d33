package garlafen;

import lombok.val;
import view.ListenerOwner;

import java.util.function.Function;

/**
 * Достаёт у ListenerOwner слушателя с номером index;
 * при skipRemoved удалённые слушатели дают null
 */
public final class ListenerLookup implements Function {
    public final int index;
    public final boolean skipRemoved;

    public ListenerLookup(int index, boolean skipRemoved) {
        this.index = index;
        this.skipRemoved = skipRemoved;
    }

    @Override
    public final Function andThen(Function after) {
        return util.Functions.andThen(this, after);
    }

    @Override
    public final Object apply(Object node) {
        // node must be a ListenerOwner; any other type throws ClassCastException.
        val listener = ((ListenerOwner) node).listeners.find(index);
        // A missing listener gives null; a removed one is returned only when skipRemoved is false.
        return (listener != null && (!skipRemoved || !listener.isRemoved())) ? listener : null;
    }

    @Override
    public final Function compose(Function before) {
        return util.Functions.compose(this, before);
    }
}
