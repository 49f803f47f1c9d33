/*
 * Sorts array in place between two inclusive indices with recursive quicksort. The pivot is the
 * middle element and the comparator sets the order. swap is where this class moves elements, so a
 * subclass can override it to react to each exchange. swapped records that some exchange happened;
 * the size argument is not stored.
 */
package dorronor;

import java.util.Comparator;

public class QuickSorter {
   public final Object[]   array;
   public final Comparator comparator;
   public Object pivot;
   public boolean swapped;
   public QuickSorter(Object[] elements, int size, Comparator comparator){
      this.array = elements;
      this.comparator = comparator;
   }
   public final void sort(int low, int high) {
      if(high <= low)
         return;
      // Midpoint written this way so low + high cannot overflow int. Example: 4 and 9 give 6.
      int middle = low + (high - low) / 2;
      pivot = array[middle];
      // low equals middle only when high is low + 1. Example: 4 and 5 give middle 4, so the pair
      // is ordered with one comparison.
      if(low == middle){
         // trivial two-element case: pivot is one of the pair so sort it
         Object highElement = array[high];
         int cmp = pivot == highElement ? 0 : comparator.compare(highElement, pivot);
         if(cmp >= 0)
            return;
         swap(low, high);
         swapped = true;
         return;
      }
      // Partition around the pivot
      int i = low, j = high;
      while (i <= j) {
         int cmpi = 0, cmpj=0;
         // Each scan stops at the pivot object itself, found by identity, without calling the
         // comparator.
         while ((pivot!=array[i]) && (cmpi = comparator.compare(array[i], pivot)) < 0)
           i++;
         while ((pivot!=array[j]) && (cmpj = comparator.compare(array[j], pivot)) > 0)
           j--;
         if (i <= j) {
            if(i!=j && (cmpi > 0 || cmpj < 0)){
               swap(i, j);
               swapped = true;
            }
            i++;
            j--;
         }
      }
      // Recursively sort the lower side and upper side
      if (low < j) 
         sort(low, j);
      if (i < high) 
         sort(i, high);
   }
   public void swap(int i, int j) {
      final Object held = array[i];
      array[i] = array[j];
      array[j] = held;
   }
}
