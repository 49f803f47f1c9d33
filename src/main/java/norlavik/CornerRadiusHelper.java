/*
 * Adapts a float property on ShapeHolder to MaterialButton, reading the value through
 * MaterialButton.zolotaya and writing it through MaterialButton.lestnitsa.
 */
package norlavik;

import com.google.android.material.button.MaterialButton;

import ect.ShapeHolder;

public final class CornerRadiusHelper extends ixrolio.ShapeFloatProperty {
   @Override
   public final float getCornerRadius(ShapeHolder shapeAwareDrawable) {
      // A holder that is not a MaterialButton fails this cast with a ClassCastException.
      return MaterialButton.zolotaya((MaterialButton)shapeAwareDrawable);
   }

   @Override
   public final void setCornerRadius(ShapeHolder shapeAwareDrawable, float cornerRadius) {
      MaterialButton materialButton = (MaterialButton)shapeAwareDrawable;
      MaterialButton.lestnitsa(materialButton, cornerRadius);
   }
}
