/*
 * Shows a list of label and Boolean pairs as checkboxes and keeps a running count of how many are
 * checked. The constructor counts the pairs that start checked, and setItemChecked keeps
 * checkedCount in step with the list. Row taps go to listener with the row position. Each bind
 * copies the listener's current value, so listener must be set before rows are bound.
 */
package dlia;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.nh.aex.R;

import java.util.ArrayList;

import androidx.recyclerview.widget.RecyclerView;

public final class ConvertDialogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final LayoutInflater inflater;
    public final ArrayList items;
    public ItemClickListener listener;
    /**
     * Equals the number of pairs whose second value is true, as long as every change goes through
     * setItemChecked.
     */
    public int checkedCount;

    public ConvertDialogAdapter(Context context, ArrayList items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        for (Object item : items) {
            if ((Boolean) ((Pair) item).second) checkedCount++;
        }
    }
    /**
     * Defaults to false, so row 0 is shown disabled unless this is set to true before that row is
     * bound.
     */
    public boolean firstItemEnabled;

    /**
     * Replaces the whole pair and keeps the label. The count moves by one toward the new value,
     * and setting the state an item already has changes nothing.
     */
    public void setItemChecked(int position, boolean checked) {
        if ((Boolean) ((Pair) items.get(position)).second == checked) return;
        items.set(position, new Pair(
                ((Pair) items.get(position)).first, checked));
        // At this point the pair already holds the new value, so checked true adds one and false
        // removes one.
        if ((Boolean) ((Pair) items.get(position)).second) {
            checkedCount++;
        } else {checkedCount--; }
        notifyItemChanged(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CheckBoxHolder viewHolder = (CheckBoxHolder) holder;
        Pair item = (Pair) items.get(position);

        viewHolder.itemView.setOnClickListener(new PositionClickListener(listener, position, 1));
        viewHolder.itemView.setOnLongClickListener(new PositionLongClickListener(listener, position, 1));

        viewHolder.checkBox.setText((CharSequence) item.first);
        viewHolder.checkBox.setChecked((Boolean) item.second);

        // While disabled, row 0 has neither a row listener nor a checkbox listener; for other
        // rows, the row listener set above stays in place.
        if (position == 0 && !firstItemEnabled) {
            viewHolder.checkBox.setEnabled(false);
            viewHolder.checkBox.setOnClickListener(null);
            // Clearing the listener makes the checkbox clickable; a recycled holder must leave taps to the row.
            viewHolder.checkBox.setClickable(false);
            viewHolder.itemView.setOnClickListener(null);
        } else {
            viewHolder.checkBox.setEnabled(true);
        }

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CheckBoxHolder(
                inflater.inflate(R.layout.item_convert_dialog, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
