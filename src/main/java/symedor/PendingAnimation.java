/*
 * Deferred task that, when run, animates the two stored views against one of the host's two
 * targets, chosen by kind.
 */
package symedor;

import android.view.View;

public final class PendingAnimation implements Runnable {

    public final int kind;
    public final AnimationHost host;
    public final View firstView;
    public final View secondView;

    public PendingAnimation(final AnimationHost host, final View firstView,
                            final View secondView, int kind) {
        this.kind = kind;
        this.host = host;
        this.firstView = firstView;
        this.secondView = secondView;
    }

    @Override
    public final void run() {
        // kind selects which target of the host is used
        switch (kind) {
            case 0:
                AnimationHost.animate(host.firstTarget, firstView, secondView);
                break;
            // Every kind other than 0, negatives included, lands here and uses secondTarget.
            default:
                AnimationHost.animate(host.secondTarget, firstView, secondView);
                break;
        }
    }
}
