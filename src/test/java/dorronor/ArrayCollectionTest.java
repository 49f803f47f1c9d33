/*
 * Tests that list-backed node containers and ArrayCollection keep their bookkeeping and
 * java.util.List behaviour. The node test builds a CompoundNode of IntField children through the
 * INTS factory. After each grow, sort, move and remove it checks the values, and through
 * assertInStep it checks that every child's position and next still match the list. The other
 * tests exercise ArrayCollection sizing, equality after removal, iterators and the shared empty
 * lists against standard collections.
 */
package dorronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import garlafen.CompoundNode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import melrotor.Node;
import melrotor.NodeFactory;
import mne.IntField;
import org.junit.Test;

public class ArrayCollectionTest {

    /**
     * Factory that hands CompoundNode fresh IntField children, with allocateChildren giving an
     * IntField array, so every child can be cast to IntField as valueAt and the tests do.
     */
    private static final NodeFactory INTS = new NodeFactory() {
        @Override
        public Node obtainNode() {
            return provideNode();
        }

        @Override
        public Node provideNode() {
            return new IntField(false);
        }

        @Override
        public Node[] allocateChildren(int count) {
            return new IntField[count];
        }
    };

    private static int valueAt(CompoundNode list, int i) {
        return ((IntField) list.getChild(i)).get();
    }

    /**
     * Each child must report its own index as position and the list itself as next, so a reorder
     * or removal that skips either update fails here.
     */
    private static void assertInStep(CompoundNode list) {
        for (int i = 0; i < list.size(); i++) {
            assertEquals(i, list.getChild(i).position);
            assertSame(list, list.getChild(i).next);
        }
    }

    @Test
    public void nodePositionsFollowGrowSortInsertAndRemove() {
        CompoundNode list = new CompoundNode(INTS);
        list.setSize(4);
        int[] values = {40, 10, 30, 20};
        for (int i = 0; i < values.length; i++) {
            ((IntField) list.getChild(i)).set(values[i]);
        }
        assertInStep(list);

        // Sorting by value turns 40,10,30,20 into 10,20,30,40, so the moved nodes need new
        // positions.
        list.sortChildren(Comparator.comparingInt(node -> ((IntField) node).get()));
        assertEquals(10, valueAt(list, 0));
        assertEquals(20, valueAt(list, 1));
        assertEquals(40, valueAt(list, 3));
        assertInStep(list);

        IntField first = new IntField(false);
        first.set(5);
        // first is appended at index 4 and then moved to 0, giving 5,10,20,30,40 with every later
        // node shifted one place.
        list.addChild(first);
        list.moveChild(0, first);
        assertSame(first, list.getChild(0));
        assertEquals(10, valueAt(list, 1));
        assertInStep(list);

        Node removed = list.getChild(2);
        // Removing index 2 (value 20) leaves 5,10,30,40, and the dropped node is detached with
        // position -1 and a null next.
        list.removeIf(node -> node == removed);
        assertEquals(4, list.size());
        assertEquals(30, valueAt(list, 2));
        assertEquals(-1, removed.position);
        assertNull(removed.next);
        assertInStep(list);
    }

    @Test
    public void listRulesHoldAfterGrowShrinkAndRemove() {
        ArrayCollection list = new ArrayCollection(10);
        for (int i = 0; i < 8; i++) {
            list.add("x" + i);
        }
        // A 5-slot gap at the end of 8 items gives 13, more than the 10 passed to the constructor.
        list.insertGap(8, 5);
        assertEquals(13, list.size());

        ArrayCollection abc = new ArrayCollection(new Object[] {"a", "b", "c"});
        // Shrinking to 1 and growing back to 3 must show null in the regrown slots, not the old
        // "b".
        abc.resize(1);
        abc.resize(3);
        assertNull(abc.get(1));

        ArrayCollection ab = new ArrayCollection(new Object[] {"a", "b"});
        // Both lists are hashed before their removal, so the equality checks below run on lists
        // that were already hashed in their earlier state.
        ab.hashCode();
        ab.removeAll(Collections.singleton(ab.get(1)));
        ArrayCollection ab2 = new ArrayCollection(new Object[] {"a", "b"});
        ab2.hashCode();
        ab2.removeIf("b"::equals);
        ArrayCollection a = new ArrayCollection(new Object[] {"a"});
        assertEquals(a, ab);
        assertEquals(a, ab2);

        // On a one-element list an iterator started at index 1 sits past the only element, so it
        // has a previous.
        assertTrue(a.listIterator(1).hasPrevious());
        assertTrue(a.containsAll(List.of()));
    }

    @Test
    public void emptyListsHashAndCompareAsEmptyLists() {
        // A HashSet lookup needs both an equal hash and equals, so the empty collections must
        // match an empty ArrayList on each.
        HashSet<Object> set = new HashSet<>();
        set.add(new ArrayList<>());
        assertTrue(set.contains(ArrayCollection.EMPTY));
        assertTrue(set.contains(EmptyList.INSTANCE));
        assertTrue(ArrayCollection.EMPTY.containsAll(List.of()));
        assertTrue(EmptyList.INSTANCE.containsAll(List.of()));
        assertEquals(0, EmptyList.INSTANCE.subList(0, 0).size());
    }
}
