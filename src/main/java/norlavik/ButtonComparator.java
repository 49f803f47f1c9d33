/*
 * Compares two children of a MaterialButtonToggleGroup for sorting. It is a raw Comparator, so any
 * element that is not a MaterialButton fails the cast.
 */
package norlavik;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import java.util.Comparator;

/**
 * Orders buttons so that checked and then pressed ones come last; ties keep the child order.
 */
public final class ButtonComparator implements Comparator {
    public final MaterialButtonToggleGroup group;
    public ButtonComparator(MaterialButtonToggleGroup group) {
       this.group = group;
    }

   @Override
   public final int compare(Object childA, Object childB) {
      MaterialButton a = (MaterialButton)childA;
    MaterialButton b = (MaterialButton)childB;
      // Boolean.compareTo orders false before true. For example, a=false and b=true gives a
      // negative result, so a sorts first; equal flags fall through to the next key.
      int isCheckedCompare = Boolean.valueOf(a.icpravite).compareTo(b.icpravite);
      if (isCheckedCompare != 0) {
         return isCheckedCompare;
      } else {
         int isPressedCompare = Boolean.valueOf(a.isPressed()).compareTo(b.isPressed());
         return isPressedCompare != 0 ? isPressedCompare : Integer.compare(this.group.indexOfChild(a), this.group.indexOfChild(b));
      }
   }
}
