/*
 * Maps a timestamp to a progress value in two phases: a start phase rising from 0 to 0.5, then an
 * end phase once endTime is reached.
 */
package anim;

import androidx.core.math.MathUtils;

public final class FadeTimer  {
    public long startTime;
    public int startDuration;
    public long holdTime;
    public long endTime;
    public float alpha;
    public int state;
    public int endDuration;
    public float endWeight;
    public float bezelWeight;

    /**
     * Доля прохождения: до endTime растёт от 0 до 0.5,
     * после endTime — от 1 - endWeight до 1
     */
    public final float progress(long time) {
        if (time < startTime) {
            return 0;
        }
         // A negative endTime keeps the start phase in effect for any time.
         if (endTime < 0 || time < endTime) {
            return MathUtils.clamp((time - startTime) / (float) startDuration, 0, 1) * 0.5f;
        } else {
            // Example: endWeight 0.4, halfway through endDuration gives 0.5 * 0.4 + 0.6 = 0.8.
            return MathUtils.clamp((time - endTime) / (float) endDuration, 0, 1) * endWeight + (1 - endWeight);
        }
    }
}
