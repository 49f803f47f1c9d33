/*
 * Colors, a path and Paint objects for drawing a black shadow that fades from 27% alpha through 8%
 * to transparent. The paints for corners and edges are dithered fills.
 */
package welmetec;

import android.graphics.Paint;
import android.graphics.Path;

import androidx.core.graphics.ColorUtils;

public final class  ShadowPaints {

    /**
     * The alpha is truncated: 255 × 0.27 = 68.85 becomes 68, and 255 × 0.08 = 20.4 becomes 20.
     */
    public final int colorNear = ColorUtils.setAlphaComponent(0xFF000000, (int) (255 * 0.27f));
    public final int colorMid  = ColorUtils.setAlphaComponent(0xFF000000, (int) (255 * 0.08f));
    public final int colorFar  = ColorUtils.setAlphaComponent(0xFF000000, 0);

    public final Path shadowPath = new Path();
    public final Paint umbraPaint = new Paint();
    public final Paint shadowPaint  = new Paint();
    public final Paint cornerPaint;
    public final Paint edgePaint;

    /**
     * These arrays are static, so every instance shares them. The color arrays start all zero and
     * match the lengths of their position arrays.
     */
    public static final int[] edgeColors    = new int[3];
    public static final float[] edgePositions =  {0f, 0.5f, 1f};
    public static final int[] cornerColors    = new int[4];
    public static final float[] cornerPositions =  {0f, 0f, 0.5f, 1f};

    public ShadowPaints()
    {
        shadowPaint.setColor(colorNear);
        umbraPaint.setColor(0);
        // углы и рёбра: заливка с дизерингом
        cornerPaint = new Paint(Paint.DITHER_FLAG);
        cornerPaint.setStyle(Paint.Style.FILL);
        // The copy constructor gives edgePaint cornerPaint's dither flag and fill style.
        edgePaint = new Paint(cornerPaint);
    }

}
