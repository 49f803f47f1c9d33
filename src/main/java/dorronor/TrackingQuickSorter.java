package dorronor;

import bit.SortTracker;
import garlafen.LinkList;
import java.util.Comparator;
import melrotor.Link;

/**
 * Swaps also update the stored indices of the tracked links. tracker.links must be a LinkList.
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
      LinkList cList = (LinkList) tracker.links;
      Link iLink = cList.linkAt(i);
      Link jLink = cList.linkAt(j);
      // Positions without a link are left alone.
      if(null != iLink)
         iLink.setIndex(i);
      if(null != jLink)
         jLink.setIndex(j);
   }
}
