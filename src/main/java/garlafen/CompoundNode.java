package garlafen;

import Discord.ContentWrapper;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Comparator;
import java.util.Iterator;
import java.util.function.Predicate;

/**
 * Реализация контейнера для узлов.<br>
 */
public class CompoundNode extends melrotor.Node implements tree.Updatable {

    /**
     * Коллекция дочерних узлов
     */
    public dorronor.ArrayCollection children = dorronor.ArrayCollection.EMPTY;
    public melrotor.NodeFactory pool;

    public CompoundNode(melrotor.NodeFactory pool) {
        this.pool = pool;
    }

    /**
     * Проверяет, используется ли пустая коллекция, в таком случае создаёт новую ArrayCollection,<br>
     * иначе оставляет текущую
     */
    public final void ensureChildren() {
        // children starts as the shared EMPTY collection; a private ArrayCollection is created on
        // first write, so additions do not go into the shared instance.
        if (!(children instanceof dorronor.EmptyArrayCollection)) {
            return;
        }
        dorronor.ArrayCollection created = new dorronor.ArrayCollection(0);
        children = created;
        melrotor.NodeFactory nodePool = pool;
        // Without a pool the new collection gets no factory.
        if (nodePool == null) {
            created.pool = null;
        } else {
            created.pool = new Abd.PoolBinding(this, 6, nodePool);
        }
        created.wrapper = new ContentWrapper(11, this);
    }

    /**
     * Передаёт событие дочерним узлам, пока оно не обработано
     */
    @Override
    public void walk(listva.NodeSearch search) {
        if (search.found) {
            return;
        }
        // An event aimed at this node is marked handled without reaching the children.
        if (search.target == this) {
            search.found = true;
        } else {
            // Children are tried in index order; the loop stops once one sets handled, and null
            // slots are skipped.
            for (int i = 0, size = size(); i < size && !search.found; i++) {
                melrotor.Node child = getChild(i);
                if (child != null) {
                    child.walk(search);
                }
            }
        }
    }

    /**
     * Увеличивает размер коллекции дочерних узлов до count, если он меньше
     */
    public final void ensureSize(int count) {
        var size = size();
        if (count > size) {
            setSize(count);
        }
    }

    /**
     * Итератор по копии массива дочерних узлов; пустой, если в нём нет ни одного узла
     */
    public final Iterator childIterator() {
        var data = children;
        int size = data.size();
        if (!data.isEmpty()) {
            // The array is cloned, so later changes to children do not show through the iterator;
            // only the first size entries are walked.
            Object[] items = data.items.clone();
            if (items.length != 0) {
                // An array holding only nulls yields the empty iterator.
                for (Object item : items) {
                    if (item != null) {
                        return new dorronor.FilteredArrayIterator(items, size, null);
                    }
                }
            }
        }
        return dorronor.EmptyListIterator.INSTANCE;
    }

    /**
     * Проверяет на равенство 2 объекта
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Equality needs the exact same class and equal child collections; hashCode uses the same
        // collection, so the two stay consistent.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        var other = (CompoundNode) obj;
        return children.equals(other.children);
    }

    /**
     * HashCode по коллекции дочерних узлов
     */
    @Override
    public final int hashCode() {
        return children.hashCode();
    }

    /**
     * Собирает байты дочерних узлов в один массив
     */
    @Override
    public byte[] serialize() {
        // Stays null when there are no children.
        byte[] bytes = null;
        for (melrotor.Node child : (Iterable<melrotor.Node>) (Iterable) children) {
            bytes = melrotor.Node.concatBytes(bytes, child.serialize());
        }
        return bytes;
    }

    /**
     * Перемещает child на позицию index в коллекции дочерних узлов<br>
     * изменяет позиции узлов<br>можно использовать для сортировки дочерних узлов
     */
    public final void moveChild(int index, melrotor.Node child) {
        // A negative target is clamped to 0.
        if (index < 0) {
            index = 0;
        }
        int oldIndex = children.find(child, child.position, true);
        int fromIndex = children.find(child, 0, false);
        if (fromIndex >= 0 && fromIndex != index && index >= 0) {
            // A target past the end grows the collection so that data[index] exists; items is read
            // after the resize, so the grown array is used.
            if (index + 1 > children.size()) {
                children.resize(index + 1);
            }
            boolean wasLocked = children.inBatch;
            // locked is raised during the shift and then restored to its previous value;
            // sortChildren does nothing while it is set.
            children.inBatch = true;
            Object[] data = children.items;
            Object temp = data[fromIndex]; //Запомнили перемещаемый
            // Example: moving from 4 to 1 shifts entries 1..3 up one slot; moving from 1 to 4
            // shifts entries 2..4 down one.
            if (fromIndex > index) {
                for (int i = fromIndex; i > index; i--) {
                    data[i] = data[i - 1];
                }
            } else {
                for (int i = fromIndex; i < index; i++) {
                    data[i] = data[i + 1];
                }
            }
            data[index] = temp;
            children.items = data;
            children.inBatch = wasLocked;
            // The order changed, so the cached hash is reset.
            children.cachedHash = 0;
        }
        // Runs even when nothing moved; a negative oldIndex counts as 0.
        reindex(oldIndex, index);

    }

    /**
     * Возвращает итератор
     *
     * @return Iterator
     */
    public final Iterator iterator() {
        return children.iterator();
    }


    /**
     * Возвращает node по позиции
     */
    public final melrotor.Node getChild(int index) {
        if (index < children.size() && index >= 0) {
            return (melrotor.Node) children.items[index];
        }
        return null;
    }

    public void invalidate() {
        children.cachedHash = 0;
    }

    /**
     * Обновляет position дочерних узлов, начиная с fromIndex включительно по toIndex включительно
     */
    public final boolean reindex(int fromIndex, int toIndex) {
        boolean changed = false;
        if (fromIndex < 0) {
            fromIndex = 0;
        }
        // Bounds may come in either order and both are inclusive; reindex(5, 2) refreshes
        // positions 2 through 5, cut off at size.
        if (fromIndex > toIndex) {
            int a = fromIndex, b = toIndex;
            fromIndex = b;
            toIndex = a;
        }
        toIndex++;
        var size = size();

        if (toIndex > size) {
            toIndex = size;
        }
        var data = children;

        for (int i = fromIndex; i < toIndex; i++) {
            var node = (melrotor.Node) data.items[i];
            // The result is true only if some position actually changed.
            if (node.position != i) {
                node.setPosition(i);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Устанавливает размер коллекции потомков = 0<br>
     * удаляет все дочерние узлы
     */
    public final void clearChildren() {
        if (children.isEmpty()) {
            return;
        }
        for (int i = 0, size = size(); i < size; i++) {
            // Removing from the end keeps the remaining indices valid; each removed child is
            // detached with position -1 and no next.
            var removed = (melrotor.Node) children.remove(size() - 1);
            if (removed != null) {
                removed.setNext(null);
                removed.setPosition(-1);
                invalidate();
            }
        }
        var data = children;
        if (!(data instanceof dorronor.EmptyArrayCollection)) {
            children = dorronor.ArrayCollection.EMPTY;
        }
        invalidate();
    }

    public void onBeforeUpdate() {
    }

    /**
     * Создаёт новый узел из пула и добавляет его в коллекцию потомков
     */
    public final melrotor.Node createChild() {
        size();
        // Needs a non-null pool.
        melrotor.Node child = pool.obtainNode();
        addChild(child);
        return child;
    }


    public void onChildAdded(melrotor.Node child) {
    }

    /**
     * Вызывается коллекцией потомков, когда она удаляет узел child
     */
    public void onElementRemoved(melrotor.Node child) {
    }

    /**
     * Добавляет дочерний узел в коллекцию потомков<br> выставляет ему позицию и ссылку через setNext<br><br>
     * ВАЖНО! узлы в коллекции не сортируются
     */
    public boolean addChild(melrotor.Node child) {
        if (child == null) {
            return false;
        }
        ensureChildren();
        // The position is the size before adding, which is the index the child will take;
        // ensureChildren must run first so the shared EMPTY is replaced.
        child.setPosition(size());
        child.setNext(this);
        boolean added = children.add(child);
        invalidate();
        return added;
    }

    /**
     * Суммирует byteSize всех дочерних узлов
     */
    @Override
    public int byteSize() {
        // The container adds nothing for itself; the result is only the sum over its children.
        int count = 0;
        for (int i = 0, size = size(); i < size; i++) {
            var node = getChild(i);
            if (node != null) {
                count += node.byteSize();
            }
        }
        return count;
    }

    /**
     * Начинает обработку Update рекурсивно
     */
    @Override
    public final void update() {
        if (disabled) {
            return;
        }
        // Compaction runs first; if it leaves no children, the shared EMPTY replaces the private
        // collection.
        children.trimToSize();
        if (children.size() == 0 && !(children instanceof dorronor.EmptyArrayCollection)) {
            children = dorronor.ArrayCollection.EMPTY;
        }
        // The order is onBeforeUpdate, then each Updatable child, then onUpdate; a disposed node
        // skips all of it.
        onBeforeUpdate();
        for (var node : children) {
            if (node instanceof tree.Updatable) {
                ((tree.Updatable) node).update();
            }
        }

        onUpdate();
        invalidate();
    }


    /**
     * Удаляет дочерние узлы по условию predicate.
     */
    public final boolean removeIf(Predicate predicate) {
        var removed = children.removeIf(predicate);
        if (removed) {
            // Positions are refreshed for the whole list only when something was removed.
            reindex(0, size());
        }
        return removed;
    }

    /**
     * Сообщает размер коллекции дочерних узлов
     */
    public int size() {
        return children.size();
    }

    /**
     * Устанавливает размер коллекции потомков<br>
     * Если размер равен 0, заменяет коллекцию на ArrayCollection.EMPTY
     */
    public void setSize(int count) {
        // Zero returns the node to the shared EMPTY.
        if (count == 0) {
            if (!(children instanceof dorronor.EmptyArrayCollection)) {
                children = dorronor.ArrayCollection.EMPTY;
            }
        } else if (pool == null && count >= size()) {
        } else {
            // Reached with a pool, or without one only when shrinking; growing without a pool is
            // ignored.
            ensureChildren();
            children.resize(count);
        }
    }

    /**
     * Сортировка коллекции компаратором comp<br>
     * в результате работы метода узлы упорядочены!<br><br>
     * Метод reindex обновляет номера узлов<br>
     */
    public boolean sortChildren(Comparator comp) {
        if (size() < 2) {
            return false;
        }
        boolean sorted;
        var data = children;
        bit.SortTracker callback = new bit.SortTracker(3, this);
        // A locked collection is left unsorted and false is returned.
        if (!data.inBatch) {
            int size = data.size();
            if (size >= 2) {
                dorronor.QuickSorter sorter = new dorronor.TrackingQuickSorter(data.items, size, comp, callback);
                sorter.swapped = false;
                sorted = true;
                sorter.sort(0, size - 1);
                // The cached hash and positions are refreshed only when the sorter reports a swap.
                if (sorter.swapped) {
                    data.cachedHash = 0;
                } else {
                    sorted = false;
                }
            } else {
                sorted = false;
            }
        } else {
            sorted = false;
        }
        if (sorted) {
            reindex(0, size());
        }
        return sorted;
    }

    @Override
    public String toString() {
        return "size=" + size();
    }

    /**
     * AcceptVisitor используется наследуемыми классами<br> для обработки дочерних Node
     */
    public final void visitChildren(otvetili.NodeVisitor visitor) {
        for (int i = 0, size = size(); i < size; i++) {
            var child = getChild(i);
            child.visit(visitor);
        }
        invalidate();
    }

    public void onUpdate() {
        invalidate();
    }

    /**
     * Удаляет дочерний узел child.
     */
    public final boolean removeChild(melrotor.Node child) {
        if (child != null) {
            var data = children;
            // The stored position is tried first as a hint, then the search starts again from the
            // beginning.
            int index = data.find(child, child.position, true);
            if (index < 0) {
                index = data.find(child, 0, true);
            }
            if (index >= 0) {
                boolean removed = data.remove(index) != null;
                if (removed) {
                    // Later children shift down, so positions from index to the end are refreshed
                    // before the child is detached.
                    reindex(index, size());
                    child.setPosition(-1);
                    child.setNext(null);
                }
                invalidate();
                return removed;
            }
        }
        return false;
    }

    /**
     * Отправляет дочерние узлы в виде потока байт в stream
     *
     * @return size
     */
    @Override
    public int writeBody(OutputStream stream) throws IOException {
        int size = 0;
        // Returns the total of what each child's write reports; null slots add nothing.
        for (int i = 0, length = size(); i < length; i++) {
            var child = getChild(i);
            if (child != null) {
                size += child.writeTo(stream);
            }
        }
        return size;
    }


}
