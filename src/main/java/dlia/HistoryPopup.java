/*
 * Shows stored history entries as a dropdown under an anchor view. The entries come from
 * Utils.loadHistory under key. refreshItems rebuilds both the rows and the shared history list
 * from that stored data, and each row forwards its taps through News.PopupClickListener.
 */
package dlia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nh.aex.R;
import com.nh.aex.Utils;

import java.util.ArrayList;

/**
 * Выпадающий popup с историей, которая хранится в {@link Utils} под ключом {@link #key}.
 * <p>
 * Каждая запись — строка вида {@code "префикс:текст"}, в списке показывается часть после двоеточия.
 * Если записей нет — {@link #show} ничего не делает, пустой popup не показываем.
 */
public final class HistoryPopup {

    public final LayoutInflater inflater;
    public final LinearLayout menuContainer;
    public final PopupWindow popupWindow;
    public final String key;
    public final ArrayList history;
    public OnLoaded listener;

    public HistoryPopup(Context context, ArrayList items, String historyKey) {
        this.history = items;
        this.key = historyKey;

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.dropdown_menu, null);

        this.menuContainer = (LinearLayout) popupView.findViewById(R.id.menu_container);

        // Runs before popupWindow is assigned, so the empty-history early return is skipped here,
        // and the history list is cleared even when nothing is stored.
        refreshItems();

        this.popupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true
        );
        popupWindow.setElevation(16.0f);
        popupWindow.setAnimationStyle(R.style.DropdownAnimation);
    }

    public void show(View anchor) {
        // Checks the stored history rather than the in-memory list, so the two can differ if
        // refreshItems has not run since the store changed.
        if (!Utils.loadHistory(key).isEmpty()) {
            popupWindow.setWidth(anchor.getWidth());
            popupWindow.showAsDropDown(anchor);
        }
    }

    public void refreshItems() {
        int i = 0;
        ArrayList itemList = history;
        menuContainer.removeAllViews();

        ArrayList storedItems = Utils.loadHistory(key);

        // Once the window exists, an empty store dismisses it and returns with the rows already
        // removed but the history list not cleared.
        if (popupWindow != null && storedItems.isEmpty()) {
            popupWindow.dismiss();
            return;
        }

        itemList.clear();

        int size = storedItems.size();
        while (i < size) {
            Object element = storedItems.get(i++);
            // Берём часть после первого двоеточия — это текст элемента
            String storedString = (String) element;
            // For example, "p:hello" shows "hello", and "a:b:c" shows "b:c".
            String item = storedString.substring(storedString.indexOf(':') + 1);
            HistoryItem historyItem = new HistoryItem(item);
            itemList.add(historyItem);

            View itemView = inflater.inflate(R.layout.dropdown_item, menuContainer, false);

            TextView textView = (TextView) itemView.findViewById(R.id.dropdown_title);
            textView.setText(item);

            ImageButton buttonRemove = (ImageButton) itemView.findViewById(R.id.dropdown_remove);
            // The remove button carries the full stored string with its prefix, while the row
            // itself carries the HistoryItem holding only the shown text.
            buttonRemove.setOnClickListener(new News.PopupClickListener(this, 2, storedString));

            itemView.setOnClickListener(new News.PopupClickListener(this, 3, historyItem));
            menuContainer.addView(itemView);
        }
    }

}
