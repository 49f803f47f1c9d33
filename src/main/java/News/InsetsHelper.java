/*
 * Static wrappers around platform window-insets APIs: building animation bounds and animations,
 * setting insets on a builder, and switching the light appearance of status and navigation bars
 * through a WindowInsetsController. Each method except noop forwards its arguments to one platform
 * call, and the class keeps no state.
 */
package News;

import android.graphics.Insets;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;
import android.view.WindowInsetsController;
import android.view.animation.Interpolator;

public abstract class InsetsHelper {
    public static WindowInsetsAnimation.Bounds createBounds(Insets lowerBound, Insets upperBound) {
        return new WindowInsetsAnimation.Bounds(lowerBound, upperBound);
    }

    public static WindowInsetsAnimation createAnimation(int typeMask, Interpolator interpolator, long durationMillis) {
        return new WindowInsetsAnimation(typeMask, interpolator, durationMillis);
    }

    public static void setInsets(WindowInsets.Builder builder, int typeMask, Insets insets) {
        builder.setInsets(typeMask, insets);
    }

    /**
     * Only bits in the mask argument change, so this touches the status-bar light flag alone and
     * leaves other appearance flags as they were.
     */
    public static void setStatusBarsLight(WindowInsetsController controller) {
        controller.setSystemBarsAppearance(0x00000008,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    /**
     * Zero as the appearance under the same mask turns that one flag off.
     */
    public static void clearStatusBarsLight(WindowInsetsController controller) {
        controller.setSystemBarsAppearance(0,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    public static void setNavigationBarsLight(WindowInsetsController controller) {
        controller.setSystemBarsAppearance(0x00000010,
                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }

    public static void clearNavigationBarsLight(WindowInsetsController controller) {
        controller.setSystemBarsAppearance(
                0,
                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }

    public static void noop() {
    }
}
