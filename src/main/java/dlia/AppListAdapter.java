/*
 * Adapts a list of AppInfo records to app cards in a RecyclerView and narrows them with a label
 * search. allItems keeps the full list while items holds what is currently shown. filter swaps
 * items and redraws, and onBindViewHolder reads from items. So every row position, and the
 * position handed to the click listeners, indexes into the filtered list rather than the full one.
 */
package dlia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nh.aex.R;
import com.nh.aex.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

public final class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final LayoutInflater inflater;
    /**
     * Never replaced after construction, and filter only reads it, so clearing the query restores
     * exactly the list passed in.
     */
    public final List allItems;
    public List items;
    public final Discord.ContentWrapper listener;

    public AppListAdapter(Context context, ArrayList items, Discord.ContentWrapper listener) {
        this.listener = listener;

        this.inflater = LayoutInflater.from(context);

        // Both fields start as the same list object, so the unfiltered view needs no copy.
        this.allItems = this.items = items;
    }

    public void filter(String query) {
        List<AppInfo> filtered;
        if (query == null || query.isEmpty()) {
            // A null or empty query reuses allItems itself rather than a copy.
            filtered = allItems;
        } else {
            filtered = new ArrayList<>();
            for (AppInfo item : (List<AppInfo>) allItems) {
                // Case-insensitive substring match on the label only. A package name that matches is
                // not enough.
                if (item.label.toLowerCase().contains(query.toString().toLowerCase())) {
                    filtered.add(item);
                }
            }
        }
        this.items = filtered;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppViewHolder viewHolder = (AppViewHolder) holder;
        AppInfo item = (AppInfo) items.get(position);

        // Кликам устанавливаем передачу позиции
        viewHolder.itemView.setOnClickListener(new PositionClickListener(listener, position, 0));
        viewHolder.itemView.setOnLongClickListener(new PositionLongClickListener(listener, position, 0));

        // Отметка выбора
        viewHolder.card.setSelected(item.selected);

        // Установка иконки
        ImageView icon = viewHolder.icon;
        icon.setImageDrawable(item.icon);

        // Заголовок: для невалидного приложения — красная метка [X] и цветовой фильтр на иконке
        StringBuilder title = new StringBuilder();
        // Both branches set the color filter, so a recycled holder that showed a disabled app
        // loses the tint when it is bound to an enabled one.
        if (!item.enabled) {
            icon.setColorFilter(Utils.errorColor);
            title.append("<font color=\"#EE3939\">[X]</font>  ");
            title.append(item.label);
        } else {
            icon.setColorFilter(null);
            title.append(item.label);
        }
        viewHolder.name.setText(News.CompatUtils.fromHtml(title.toString()));

        // Установка package name
        viewHolder.pkg.setText(item.packageName);

        StringBuilder details = new StringBuilder();
        details.append(item.versionName).append("  ");

        // Размер базового файла, для split — размер остальных частей

        long baseSize = new File(item.sourcePaths[0]).length();
        details.append(Utils.formatSize(baseSize));

        if (item.sourcePaths.length > 1) {

            // For example, a totalSize of 30 MB with a 20 MB base file shows SPLIT+ with 10 MB
            // after the base size.
            long splitSize = item.totalSize - baseSize;
            details.append("  <font color=\"#EE3939\">SPLIT+").append(Utils.formatSize(splitSize));
            details.append("</font>");
        }

        viewHolder.info.setText(News.CompatUtils.fromHtml(details.toString()));

        // Установка даты
        viewHolder.architecture.setText(item.dateFormat.format(item.lastModified));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(
                inflater.inflate(R.layout.item_app_card, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
