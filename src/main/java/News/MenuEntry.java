/*
 * Immutable holder that pairs a menu title, a numeric id and an icon drawable, all fixed by the
 * constructor.
 */
package News;

import android.graphics.drawable.Drawable;

public final class MenuEntry {
    public final String title;
    public final int id;
    public final Drawable icon;

    public MenuEntry(String title, int id, Drawable icon) {
        this.title = title;
        this.id = id;
        this.icon = icon;
    }
}
