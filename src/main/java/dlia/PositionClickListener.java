package dlia;

import android.view.View;

/**
 * Листенер кликов по элементу списка, передающий позицию элемента слушателю.
 * <p>
 * Это небольшой wrapper поверх стандартного паттерна:
 * <pre>
 * (v) -> callback.onItemClick(position)
 * </pre>
 */
public final class PositionClickListener implements View.OnClickListener {

    // Вид источника клика; на поведение не влияет
    public final int kind;
    public final ItemClickListener listener;
    public final int position;

    public PositionClickListener(ItemClickListener listener, int position, int kind) {
        this.kind = kind;
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Every kind, including unknown values, ends in the same onItemClick call, so kind never
        // changes what a click does.
        switch (kind) {
            case 0:
            case 1:
            default:
                listener.onItemClick(position);
                break;
        }
    }

}
