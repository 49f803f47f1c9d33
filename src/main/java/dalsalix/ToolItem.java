/*
 * Holds one grid entry of the tools screen: its title, icon resource and click handler, plus the
 * description wrapped in a TextValue with code 1.
 */
package dalsalix;

import android.view.View;

import common.TextValue;

public final class ToolItem {
    public final String title;
    public final int icon;
    public final TextValue longClickListener;
    public final View.OnClickListener listener;

    public ToolItem(String title, int icon, String description, View.OnClickListener onClickListener) {
        this.title = title;
        this.icon = icon;
        this.listener = onClickListener;
        this.longClickListener = new TextValue(1, description);
    }
}
