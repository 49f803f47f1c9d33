/*
 * Builds and maintains a MaterialButton background as a RippleDrawable around an InsetDrawable.
 * That InsetDrawable wraps a two-layer LayerDrawable: a transparent-filled shape stroked in
 * surface color or transparent, with a tinted, stroked shape above it. updateBackground rebuilds
 * this stack from the public fields. updateColors and updateShape find the existing layers through
 * getLayer and change them in place. All drawables start from defaultShape, overridden by
 * shapeAppearance and cornerTreatment when those are set.
 */
package norlavik;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;

import com.google.android.material.button.MaterialButton;
import com.nh.aex.R;

import ect.ShapeDrawableState;
import ect.ShapeHolder;
import ect.ShapeModel;
import ect.ShapeModelDrawable;
import ect.StateListShape;

import ieta.ThemeColors;

public final class MaterialButtonHelper {
   public final MaterialButton button;
   /**
    * When set, replaces defaultShape on every drawable this helper creates or updates;
    * cornerTreatment is applied after it.
    */
   public StateListShape shapeAppearance;
   public normalnii.CornerStyle cornerTreatment;
   public ColorStateList strokeColor;
   public ColorStateList fillColor;
   public ColorStateList rippleColor;
   /**
    * Pixel insets for the InsetDrawable; updatePadding changes only the top and bottom ones.
    */
   public int insetLeft;
   public int insetTop;
   public int insetRight;
   public int insetBottom;
   public int cornerRadius;
   public int strokeWidth;
   public int spacing;
   public PorterDuff.Mode tintMode;
   public boolean checked = false;
   /**
    * Picks the lower layer's stroke color: the theme's colorSurface when true, transparent 0 when
    * false.
    */
   public boolean useSurfaceColor = false;
   public RippleDrawable rippleDrawable = null;
   public ShapeModelDrawable rippleMask;
   /**
    * While false, updatePadding rebuilds the background. Below API 23 it also makes updateShape
    * rebuild instead of editing layers.
    */
   public boolean isAttached = false;
   public boolean hasIcon = false;
   public boolean enabled = true;
   public ShapeModel defaultShape = null;

   public MaterialButtonHelper(MaterialButton button, ShapeModel defaultShape) {
      this.button = button;
      this.defaultShape = defaultShape;
   }

   /**
    * Creates fresh drawables from the current fields and installs the ripple as the button's
    * background. Layers fetched earlier through getLayer no longer belong to the button.
    */
   public final void updateBackground() {
      ShapeModelDrawable materialShapeDrawable = new ShapeModelDrawable(this.defaultShape);
      if (this.shapeAppearance != null) {
         materialShapeDrawable.setStateListShape(this.shapeAppearance);
      }
      if (this.cornerTreatment != null) {
         materialShapeDrawable.setCornerStyle(this.cornerTreatment);
      }

      materialShapeDrawable.initOverlay(this.button.getContext());
      igry.TintHelper.setTintList(materialShapeDrawable, this.fillColor);
      if (this.tintMode != null) {
         igry.TintHelper.setTintMode(materialShapeDrawable, this.tintMode);
      }

      materialShapeDrawable.drawableState.strokeWidth = (float) this.cornerRadius;
      materialShapeDrawable.invalidateSelf();
      ShapeDrawableState backgroundState = materialShapeDrawable.drawableState;
      // The stroke color is compared by reference, so onStateChange runs only when a different
      // ColorStateList object is assigned.
      if (backgroundState.strokeColor != this.strokeColor) {
         backgroundState.strokeColor = this.strokeColor;
         materialShapeDrawable.onStateChange(materialShapeDrawable.getState());
      }

      ShapeModelDrawable maskShapeDrawable = new ShapeModelDrawable(this.defaultShape);
      if (this.shapeAppearance != null) {
         maskShapeDrawable.setStateListShape(this.shapeAppearance);
      }
      if (this.cornerTreatment != null) {
         maskShapeDrawable.setCornerStyle(this.cornerTreatment);
      }

      // Tint 0 is a fully transparent fill, so only this layer's stroke shows.
      maskShapeDrawable.setTint(0);
      int surfaceColor = this.useSurfaceColor ? ThemeColors.getColor(this.button, R.attr.colorSurface) : 0;
      maskShapeDrawable.drawableState.strokeWidth = (float) this.cornerRadius;
      maskShapeDrawable.invalidateSelf();
      ColorStateList surfaceStroke = ColorStateList.valueOf(surfaceColor);
      ShapeDrawableState maskState = maskShapeDrawable.drawableState;
      if (maskState.strokeColor != surfaceStroke) {
         maskState.strokeColor = surfaceStroke;
         maskShapeDrawable.onStateChange(maskShapeDrawable.getState());
      }

      this.rippleMask = new ShapeModelDrawable(this.defaultShape);
      if (this.shapeAppearance != null) {
         this.rippleMask.setStateListShape(this.shapeAppearance);
      }
      if (this.cornerTreatment != null) {
         this.rippleMask.setCornerStyle(this.cornerTreatment);
      }

      // -1 is opaque white as an ARGB int. A ripple mask uses only alpha, so the ripple is clipped
      // to the whole shape.
      igry.TintHelper.setTint(this.rippleMask, -1);
      ColorStateList rippleColor = igri.RippleColorHelper.sanitizeColor(this.rippleColor);
      // Order matters: the surface-stroked layer is drawn first with the main shape over it,
      // matching the indexes getLayer reads back.
      Drawable insetDrawable = new LayerDrawable(new Drawable[]{maskShapeDrawable, materialShapeDrawable});

      insetDrawable = new InsetDrawable(insetDrawable, this.insetLeft, this.insetTop, this.insetRight, this.insetBottom);
      // RippleDrawable keeps the inset content at layer 0 and the mask after it, which is where
      // updateShape looks for the mask.
      this.rippleDrawable = new RippleDrawable(rippleColor, insetDrawable, this.rippleMask);
      this.button.setInternalBackground(this.rippleDrawable);

      // The new background gets the button's current drawable state at once, so it matches the
      // state the button is already in.
      ShapeModelDrawable wrappedBackground = this.getLayer(false);
      if (wrappedBackground != null) {
         wrappedBackground.setElevation(this.strokeWidth);
         wrappedBackground.setState(this.button.getDrawableState());
      }

   }

   /**
    * Replaces the top and bottom insets and shifts the padding by the difference. For example,
    * paddingTop 20, old insetTop 6 and new top 10 give paddingTop 24.
    */
   public final void updatePadding(int top, int bottom) {
      int paddingStart = this.button.getPaddingStart();
      int paddingTop = this.button.getPaddingTop();
      int paddingEnd = this.button.getPaddingEnd();
      int paddingBottom = this.button.getPaddingBottom();
      // The old insets must be read before the fields are overwritten, or both deltas would be
      // zero.
      int oldPaddingTop = this.insetTop;
      int oldPaddingBottom = this.insetBottom;
      this.insetBottom = bottom;
      this.insetTop = top;
      // When attached, no rebuild happens and the InsetDrawable keeps its old insets until the
      // next updateBackground.
      if (!this.isAttached) {
         this.updateBackground();
      }

      this.button
         .setPaddingRelative(paddingStart, paddingTop + top - oldPaddingTop, paddingEnd, paddingBottom + bottom - oldPaddingBottom);
   }

   /**
    * Re-applies stroke values to the existing layers without rebuilding. Before any ripple exists
    * both layers are null and nothing changes, and the lower layer is updated only when the main
    * one exists.
    */
   public final void updateColors() {
      ShapeModelDrawable wrappedBackground = this.getLayer(false);
      ShapeModelDrawable wrappedStroke = this.getLayer(true);
      if (wrappedBackground != null) {
         wrappedBackground.drawableState.strokeWidth = (float) this.cornerRadius;
         wrappedBackground.invalidateSelf();
         ShapeDrawableState backgroundState = wrappedBackground.drawableState;
         if (backgroundState.strokeColor != this.strokeColor) {
            backgroundState.strokeColor = this.strokeColor;
            wrappedBackground.onStateChange(wrappedBackground.getState());
         }
         if (wrappedStroke != null) {
            // Uses the same surface-or-transparent choice as updateBackground, so both paths give
            // the lower layer the same stroke.
            int surfaceColor = this.useSurfaceColor ? ThemeColors.getColor(this.button, R.attr.colorSurface) : 0;
            wrappedStroke.drawableState.strokeWidth = (float) this.cornerRadius;
            wrappedStroke.invalidateSelf();
            ColorStateList surfaceStroke = ColorStateList.valueOf(surfaceColor);
            ShapeDrawableState strokeState = wrappedStroke.drawableState;
            if (strokeState.strokeColor != surfaceStroke) {
               strokeState.strokeColor = surfaceStroke;
               wrappedStroke.onStateChange(wrappedStroke.getState());
            }
         }
      }

   }

   /**
    * Pushes the shape fields onto both layers and the ripple mask in place. Below API 23 on a
    * detached helper, it rebuilds the whole background instead and then restores the padding read
    * just before.
    */
   public final void updateShape() {
      boolean paddingChanged = Build.VERSION.SDK_INT < 23;
      if (!paddingChanged || this.isAttached) {
         ShapeModelDrawable wrappedBackground = this.getLayer(false);
         if (wrappedBackground != null) {
            // A null shapeAppearance falls back to defaultShape, so clearing the field restores
            // the default on the next call.
            if (this.shapeAppearance != null) {
               wrappedBackground.setStateListShape(this.shapeAppearance);
            } else {
               wrappedBackground.setShapeAppearanceModel(this.defaultShape);
            }

            if (this.cornerTreatment != null) {
               wrappedBackground.setCornerStyle(this.cornerTreatment);
            }
         }

         ShapeModelDrawable wrappedStroke = this.getLayer(true);
         if (wrappedStroke != null) {
            if (this.shapeAppearance != null) {
               wrappedStroke.setStateListShape(this.shapeAppearance);
            } else {
               wrappedStroke.setShapeAppearanceModel(this.defaultShape);
            }

            if (this.cornerTreatment != null) {
               wrappedStroke.setCornerStyle(this.cornerTreatment);
            }
         }

         Object rippleDrawableShape;
         // With more than two layers the mask is read from index 2, otherwise from index 1. A
         // ripple with one layer or none is skipped.
         if (this.rippleDrawable != null && this.rippleDrawable.getNumberOfLayers() > 1) {
            if (this.rippleDrawable.getNumberOfLayers() > 2) {
               rippleDrawableShape = (ShapeHolder)this.rippleDrawable.getDrawable(2);
            } else {
               rippleDrawableShape = (ShapeHolder)this.rippleDrawable.getDrawable(1);
            }
         } else {
            rippleDrawableShape = null;
         }

         if (rippleDrawableShape != null) {
            ((ShapeHolder)rippleDrawableShape).setShapeAppearanceModel(this.defaultShape);
            if (rippleDrawableShape instanceof ShapeModelDrawable) {
               if (this.shapeAppearance != null) {
                  ((ShapeModelDrawable)rippleDrawableShape).setStateListShape(this.shapeAppearance);
               }

               if (this.cornerTreatment != null) {
                  ((ShapeModelDrawable)rippleDrawableShape).setCornerStyle(this.cornerTreatment);
               }
            }
         }

      } else {
         int paddingStart = this.button.getPaddingStart();
         int paddingTop = this.button.getPaddingTop();
         int paddingEnd = this.button.getPaddingEnd();
         int paddingBottom = this.button.getPaddingBottom();
         this.updateBackground();
         this.button.setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom);
      }
   }

   /**
    * Returns null until updateBackground has built the ripple. After that it unwraps ripple layer
    * 0 through its InsetDrawable to the inner LayerDrawable, and the casts depend on that
    * structure.
    */
   public final ShapeModelDrawable getLayer(boolean forStroke) {
      if (this.rippleDrawable != null && this.rippleDrawable.getNumberOfLayers() > 0) {
         // layer 0 holds the surface-colored stroke drawable, layer 1 the background drawable
         LayerDrawable layerDrawable = (LayerDrawable)((InsetDrawable)this.rippleDrawable.getDrawable(0)).getDrawable();
         return forStroke ? (ShapeModelDrawable)layerDrawable.getDrawable(0) : (ShapeModelDrawable)layerDrawable.getDrawable(1);
      } else {
         return null;
      }
   }
}
