package dalsalix;

import android.animation.ValueAnimator;
import android.os.Handler;
import android.view.View;
import android.widget.OverScroller;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.nh.aex.R;
import com.nh.aex.Utils;

import java.text.Format;

import kazhdoi.AnimatorOwner;
import kazhdoi.ViewStateApplier;

/**
 * Runnable whose kind picks one of four jobs. The fields hold different types for each kind.
 */
public final class UiTask implements Runnable {
    public final int kind;
    public Object first, second, third;

    /**
     * Kind 1 starts with all fields null, so they must be set before it runs.
     */
    public UiTask() {
        this.kind = 1;
    }

    public UiTask(Object third, View first, Object second, int i) {
        this.kind = i;
        this.third = third;
        this.first = first;
        this.second = second;
    }

    public UiTask(View view, AnimatorOwner animatorOwner, Abd.ViewState state, ValueAnimator valueAnimator) {
        this.kind = 2;
        this.first = view;
        this.second = state;
        this.third = valueAnimator;
    }

    @Override
    public final void run() {
        switch (kind) {
            // The state is applied before the animator starts, so the animation begins from it.
            case 2 -> {
                ViewStateApplier.apply((View) this.first, (Abd.ViewState) this.second);
                ((ValueAnimator) this.third).start();
            }
            case 1 -> {
                Object obj = null;
                try {
                    // Exceptions are swallowed and the handler then receives null, so a null
                    // result may mean failure.
                    obj = ((crazy.BackgroundCall) first).call();
                } catch (Exception ignored) {
                }
                ((Handler) second).post(new bred.CallbackTask((crazy.ResultHandler) third, 5, obj));
            }
            // Re-posts itself every 1000 ms on the same handler and keeps running until its
            // callbacks are removed.
            case 0 -> {
                TextView textView = (TextView) first;
                Format format = ((DateTemplateSpan) this.third).owner.dateFormat;
                // A null format is shown as the template error, in the error color.
                if (format != null) {
                    textView.setText(format.format(Long.valueOf(System.currentTimeMillis())));
                } else {
                    textView.setTextColor(Utils.attrColor(R.attr.colorError));
                    textView.setText(R.string.prf_error_date_template);
                }
                ((Handler) this.second).postDelayed(this, 1000L);
            }
            // Default kind steps a header fling. While the scroller runs, the offset follows its
            // current Y and the task repeats on the next animation frame. Once the scroller stops,
            // the layout settles.
            default -> {
                zaxodit.HeaderScrollBehavior behavior = (zaxodit.HeaderScrollBehavior) this.third;
                View view = (View) this.second;
                OverScroller overScroller = behavior.scroller;
                if (view != null && overScroller != null) {
                    CoordinatorLayout coordinatorLayout = (CoordinatorLayout) this.first;
                    if (overScroller.computeScrollOffset()) {
                        behavior.setHeaderOffset(coordinatorLayout, view, behavior.scroller.getCurrY());
                        view.postOnAnimation(this);
                        return;
                    }
                    AppBarLayout.BaseBehavior baseBehavior = (AppBarLayout.BaseBehavior) behavior;
                    AppBarLayout appBarLayout = (AppBarLayout) view;
                    baseBehavior.ieto(coordinatorLayout, appBarLayout);
                    if (appBarLayout.mir) {
                        appBarLayout.lubov(appBarLayout.mesyatsev(AppBarLayout.BaseBehavior.krychyc(coordinatorLayout)));
                    }
                }
            }
        }
    }
}
