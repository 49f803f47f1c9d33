/*
 * Registers itself on the RecyclerView as an item decoration that draws track and thumb over the
 * list, and as a touch listener that takes touches near the right edge. Drawing and dragging both
 * map between the list's scroll offset and the height left after padding and the thumb's own
 * height. dragging links the two touch callbacks: set on a down press, it sends later events to
 * onTouchEvent until up or cancel.
 */
package rebiat;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a track and a draggable thumb at the right edge of a RecyclerView, inside padding. The
 * thumb shows where the list is; dragging it scrolls the list to the matching place.
 */
public final class RecyclerFastScroller extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {
    public final RecyclerView view;
    public final Rect padding;
    public final Drawable track;
    public final Drawable thumb;
    public boolean dragging;

    public RecyclerFastScroller(RecyclerView view, Rect padding, Drawable track, Drawable thumb) {
        this.view = view;
        this.padding = padding != null ? padding : new Rect();
        this.track = track;
        this.thumb = thumb;
        view.addItemDecoration(this);
        view.addOnItemTouchListener(this);
    }

    public final int scrollRange() {
        // How far the list can scroll; 0 or less means everything fits, and nothing is drawn or
        // dragged.
        return view.computeVerticalScrollRange() - view.computeVerticalScrollExtent();
    }

    public final int thumbTop() {
        int space = view.getHeight() - padding.top - padding.bottom - thumb.getIntrinsicHeight();
        // Offset over range gives the fraction scrolled, scaled to space; the long product avoids
        // int overflow and max(1, ...) avoids dividing by zero. E.g. space 900, offset 500, range
        // 1000 gives padding.top + 450.
        return padding.top + (int) ((long) space * view.computeVerticalScrollOffset() / Math.max(1, scrollRange()));
    }

    @Override
    public final void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (scrollRange() <= 0) {
            return;
        }
        int right = view.getWidth() - padding.right;
        track.setBounds(right - track.getIntrinsicWidth(), padding.top, right, view.getHeight() - padding.bottom);
        track.draw(canvas);
        int top = thumbTop();
        thumb.setBounds(right - thumb.getIntrinsicWidth(), top, right, top + thumb.getIntrinsicHeight());
        thumb.draw(canvas);
    }

    @Override
    public final boolean onInterceptTouchEvent(RecyclerView parent, MotionEvent event) {
        // A press on the strip of the thumb's width at the right edge starts a drag.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && scrollRange() > 0
                && event.getX() >= view.getWidth() - padding.right - thumb.getIntrinsicWidth() * 2) {
            dragging = true;
            thumb.setState(new int[] {android.R.attr.state_pressed});
            onTouchEvent(parent, event);
        }
        return dragging;
    }

    @Override
    public final void onTouchEvent(RecyclerView parent, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragging = false;
            thumb.setState(new int[0]);
            view.invalidate();
            return;
        }
        int space = view.getHeight() - padding.top - padding.bottom - thumb.getIntrinsicHeight();
        // Centres the thumb on the finger and clamps to 0..1, so dragging past either end pins the
        // list there.
        float fraction = Math.max(0f, Math.min(1f, (event.getY() - padding.top - thumb.getIntrinsicHeight() / 2f) / Math.max(1, space)));
        // scrollBy takes a delta, so the current offset is subtracted from the target offset.
        view.scrollBy(0, (int) (fraction * scrollRange()) - view.computeVerticalScrollOffset());
    }

    @Override
    public final void onRequestDisallowInterceptTouchEvent(boolean disallow) {
    }
}
