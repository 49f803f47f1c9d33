/*
 * Loads a drawable and tints it with a colour from the theme.
 */
package rebiat;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * Drawables of the fast scroller.
 */
public abstract class DrawableUtils {
    /**
     * The drawable res, tinted with the colour of the theme attribute attr.
     */
    public static Drawable createDrawable(int res, int attr, Context context) {
        // mutate() gives this drawable its own state, so the tint does not reach other drawables
        // loaded from res.
        Drawable drawable = AppCompatResources.getDrawable(context, res).mutate();
        TypedArray values = context.obtainStyledAttributes(new int[] {attr});
        drawable.setTintList(values.getColorStateList(0));
        // The TypedArray is recycled once the colour list is read, as the platform requires.
        values.recycle();
        return drawable;
    }
}
