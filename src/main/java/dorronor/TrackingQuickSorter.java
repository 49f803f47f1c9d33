package dorronor;

import bit.SortTracker;
import garlafen.CompoundNode;
import java.util.Comparator;
import melrotor.Node;

/**
 * Swaps also update the stored indices of the tracked links. tracker.links must be a CompoundNode.
 */
public final class TrackingQuickSorter extends QuickSorter{
   public final SortTracker tracker;
   public TrackingQuickSorter(Object[] elements, int size, Comparator comparator, SortTracker tracker) {
      super(elements, size, comparator);
      this.tracker = tracker;
   }
   // Keeps the links' stored positions in step with the swapped elements
   @Override
   public final void swap(int i, int j){
      // The array is swapped before the links are asked for their positions.
      super.swap(i, j);
      CompoundNode owner = (CompoundNode) tracker.links;
      Node iLink = owner.getChild(i);
      Node jLink = owner.getChild(j);
      // Positions without a link are left alone.
      if(null != iLink)
         iLink.setPosition(i);
      if(null != jLink)
         jLink.setPosition(j);
   }
}
