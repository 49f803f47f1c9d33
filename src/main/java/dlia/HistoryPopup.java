package dlia;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nh.aex.R;
import com.nh.aex.Utils;

import java.io.Serializable;
import java.util.ArrayList;

import ieta.TintResources;
import listva.DrawableResolver;
import listva.ThemeColors;
import listva.TintHelper;
import zashel.ColorBlender;

/**
 * Выпадающий popup с историей, которая хранится в {@link Utils} под ключом {@link #key}.
 * <p>
 * Каждая запись — строка вида {@code "префикс:текст"}, в списке показывается часть после двоеточия.
 * Если записей нет — {@link #show} ничего не делает, пустой popup не показываем.
 * <p>
 * Конструктор без аргументов заполняет те же поля наборами drawable-ресурсов для {@link #getTintList}.
 */
public final class HistoryPopup {

    /**
     * Four-state button tint. State set 1 takes colorButtonNormal, sets 2 and 3 take the highlight
     * blended with baseColor, and set 4 takes baseColor. ColorStateList uses the first matching
     * set, so this order decides priority.
     */
    public static ColorStateList createColorStateList(Context context, int baseColor) {
        int[] colors = new int[4];
        int colorControlHighlight = ThemeColors.resolveColor(context, R.attr.colorControlHighlight);
        colors[0] = ThemeColors.resolveColorValue(context, R.attr.colorButtonNormal);
        colors[1] = ColorBlender.blend(colorControlHighlight, baseColor);
        colors[2] = ColorBlender.blend(colorControlHighlight, baseColor);
        colors[3] = baseColor;
        return new ColorStateList(new int[][]{ThemeColors.STATE_SET_1, ThemeColors.STATE_SET_2, ThemeColors.STATE_SET_3, ThemeColors.STATE_SET_4}, colors);
    }

    /**
     * Fields are typed Object because the two constructors fill them differently. One stores
     * views, the popup and the history, the other stores int[] drawable id sets.
     */
    public final Object inflater;
    public final Object menuContainer;
    public final Object popupWindow;
    public Object tintIds;
    public final Serializable key;
    public final Object history;

    /**
     * Linear scan. An empty array gives false.
     */
    public static boolean containsId(int[] ids, int id) {
        for (int entry : ids) {
            if (entry == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * items belongs to the caller. refreshItems clears and refills it, so the caller sees the
     * parsed entries.
     */
    public HistoryPopup(Context context, ArrayList items, String historyKey) {
        this.history = items;
        this.key = historyKey;

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = ((LayoutInflater) inflater).inflate(R.layout.dropdown_menu, null);

        this.menuContainer = (LinearLayout) popupView.findViewById(R.id.menu_container);

        // This runs before popupWindow is assigned. Here it is still null, so the dismiss branch
        // is skipped.
        refreshItems();

        this.popupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true
        );
        ((PopupWindow) popupWindow).setElevation(16.0f);
        ((PopupWindow) popupWindow).setAnimationStyle(R.style.DropdownAnimation);
    }

    /**
     * History is reloaded from storage on every call, so an empty stored list suppresses the
     * popup. The popup width follows the anchor.
     */
    public void show(View anchor) {
        if (!Utils.loadHistory((String) (key)).isEmpty()) {
            ((PopupWindow) (popupWindow)).setWidth(anchor.getWidth());
            ((PopupWindow) (popupWindow)).showAsDropDown(anchor);
        }
    }

    /**
     * Rebuilds the rows from stored history. When the stored history is empty it dismisses and
     * returns, after removing the views but before clearing itemList.
     */
    public void refreshItems() {
        int i = 0;
        ArrayList itemList = (ArrayList) history;
        ((LinearLayout) menuContainer).removeAllViews();

        ArrayList storedItems = Utils.loadHistory((String) (key));

        if (((PopupWindow) (popupWindow)) != null && storedItems.isEmpty()) {
            ((PopupWindow) (popupWindow)).dismiss();
            return;
        }

        itemList.clear();

        int size = storedItems.size();
        while (i < size) {
            Object element = storedItems.get(i++);
            // Берём часть после двоеточия (индекс 1) — это текст элемента
            String storedString = (String) element;
            // For example, "p:hello" shows "hello", and "a:b:c" shows only "b". An entry with
            // nothing after its first colon throws here.
            String item = ((String) element).split(":")[1];
            androidx.emoji2.text.novyi_2 historyItem = new androidx.emoji2.text.novyi_2(item);
            itemList.add(historyItem);

            View itemView = ((LayoutInflater) (inflater)).inflate(R.layout.dropdown_item, (ViewGroup) ((LinearLayout) (menuContainer)), false);

            TextView textView = (TextView) itemView.findViewById(R.id.dropdown_title);
            textView.setText(item);

            ImageButton buttonRemove = (ImageButton) itemView.findViewById(R.id.dropdown_remove);
            // Removal gets the raw stored string with its prefix, while the row click gets the
            // parsed item.
            buttonRemove.setOnClickListener(new News.MenuItemClickListener(this, 2, storedString));

            itemView.setOnClickListener(new News.MenuItemClickListener(this, 3, historyItem));
            ((LinearLayout) (menuContainer)).addView(itemView);
        }
    }

    /**
     * A null mode falls back to TintHelper.DEFAULT_MODE. mutate() keeps the filter off other
     * drawables that share the same constant state.
     */
    public static void tintDrawable(Drawable drawable, int color, PorterDuff.Mode mode) {
        if (mode == null) {
            mode = TintHelper.DEFAULT_MODE;
        }
        drawable.mutate().setColorFilter(
                TintHelper.getColorFilter(color, mode)
        );
    }

    /**
     * Three layers for a rating bar, each size by size pixels. Background and progress come from
     * the full star, and secondary progress comes from the half star.
     */
    public static LayerDrawable createRatingDrawable(DrawableResolver drawableResolver, Context context, int dimenId) {
        int size = context.getResources().getDimensionPixelSize(dimenId);

        Drawable star = drawableResolver.getDrawable(context, R.drawable.abc_star_black_48dp);
        Drawable halfStar = drawableResolver.getDrawable(context, R.drawable.abc_star_half_black_48dp);

        BitmapDrawable bgBitmap, secondaryBitmap, progressBitmap;

        // A bitmap of exactly the right size is reused as is. Anything else is rendered into a new
        // ARGB_8888 bitmap.
        if (star instanceof BitmapDrawable
                && star.getIntrinsicWidth() == size
                && star.getIntrinsicHeight() == size) {
            BitmapDrawable source = (BitmapDrawable) star;
            bgBitmap = source;
            progressBitmap = new BitmapDrawable(source.getBitmap());
        } else {
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            star.setBounds(0, 0, size, size);
            star.draw(canvas);

            BitmapDrawable source = new BitmapDrawable(bitmap);
            bgBitmap = source;
            progressBitmap = new BitmapDrawable(bitmap);
        }
        // Only the progress layer repeats horizontally. It is a separate BitmapDrawable, so the
        // background layer's tiling is untouched.
        progressBitmap.setTileModeX(Shader.TileMode.REPEAT);

        if (halfStar instanceof BitmapDrawable
                && halfStar.getIntrinsicWidth() == size
                && halfStar.getIntrinsicHeight() == size) {
            secondaryBitmap = (BitmapDrawable) halfStar;
        } else {
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            halfStar.setBounds(0, 0, size, size);
            halfStar.draw(canvas);
            secondaryBitmap = new BitmapDrawable(bitmap);
        }

        LayerDrawable layerDrawable = new LayerDrawable(
                new Drawable[]{bgBitmap, secondaryBitmap, progressBitmap}
        );
        // These ids are the ones ProgressBar looks up to find each layer.
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.secondaryProgress);
        layerDrawable.setId(2, android.R.id.progress);
        return layerDrawable;
    }

    /**
     * Meaningful only on an instance built by the no-arg constructor, because popupWindow, tintIds
     * and key are cast to int[]. Returns null when no id matches.
     */
    public ColorStateList getTintList(Context context, int drawableId) {
        if (drawableId == R.drawable.abc_edit_text_material) {
            return TintResources.getColorStateList(context, R.color.abc_tint_edittext);
        }
        if (drawableId == R.drawable.abc_switch_track_mtrl_alpha) {
            return TintResources.getColorStateList(context, R.color.abc_tint_switch_track);
        }
        if (drawableId == R.drawable.abc_switch_thumb_material) {
            ColorStateList normalThumb = ThemeColors.resolveColorStateList(context, R.attr.colorSwitchThumbNormal);
            int[][] stateSets;
            int[] stateColors;
            // A stateful thumb list supplies the per-state colours itself. Otherwise they come
            // from theme attributes.
            if (normalThumb != null && normalThumb.isStateful()) {
                stateSets = new int[][]{ThemeColors.STATE_SET_1, ThemeColors.STATE_SET_5, ThemeColors.STATE_SET_4};
                stateColors = new int[3];
                stateColors[0] = normalThumb.getColorForState(stateSets[0], 0);
                stateColors[1] = ThemeColors.resolveColor(context, R.attr.colorControlActivated);
                stateColors[2] = normalThumb.getDefaultColor();
            } else {
                stateSets = new int[][]{ThemeColors.STATE_SET_1, ThemeColors.STATE_SET_5, ThemeColors.STATE_SET_4};
                stateColors = new int[3];
                stateColors[0] = ThemeColors.resolveColorValue(context, R.attr.colorSwitchThumbNormal);
                stateColors[1] = ThemeColors.resolveColor(context, R.attr.colorControlActivated);
                stateColors[2] = ThemeColors.resolveColor(context, R.attr.colorSwitchThumbNormal);
            }
            return new ColorStateList(stateSets, stateColors);
        }
        if (drawableId == R.drawable.abc_btn_default_mtrl_shape) {
            return createColorStateList(context, ThemeColors.resolveColor(context, R.attr.colorButtonNormal));
        }
        if (drawableId == R.drawable.abc_btn_borderless_material) {
            return createColorStateList(context, 0);
        }
        if (drawableId == R.drawable.abc_btn_colored_material) {
            return createColorStateList(context, ThemeColors.resolveColor(context, R.attr.colorAccent));
        }
        if (drawableId == R.drawable.abc_spinner_mtrl_am_alpha || drawableId == R.drawable.abc_spinner_textfield_background_material) {
            return TintResources.getColorStateList(context, R.color.abc_tint_spinner);
        }
        if (containsId((int[]) popupWindow, drawableId)) {
            return ThemeColors.resolveColorStateList(context, R.attr.colorControlNormal);
        }
        if (containsId((int[]) tintIds, drawableId)) {
            return TintResources.getColorStateList(context, R.color.abc_tint_default);
        }
        if (containsId((int[]) key, drawableId)) {
            return TintResources.getColorStateList(context, R.color.abc_tint_btn_checkable);
        }
        if (drawableId == R.drawable.abc_seekbar_thumb_material) {
            return TintResources.getColorStateList(context, R.color.abc_tint_seek_thumb);
        }
        return null;
    }

    // Вариант для подбора tint-цветов: поля хранят наборы drawable-ресурсов
    public HistoryPopup() {
        this.inflater = new int[]{R.drawable.abc_textfield_search_default_mtrl_alpha,
                R.drawable.abc_textfield_default_mtrl_alpha, R.drawable.abc_ab_share_pack_mtrl_alpha};
        this.popupWindow = new int[]{R.drawable.abc_ic_commit_search_api_mtrl_alpha, R.drawable.abc_seekbar_tick_mark_material,
                R.drawable.abc_ic_menu_share_mtrl_alpha, R.drawable.abc_ic_menu_copy_mtrl_am_alpha,
                R.drawable.abc_ic_menu_cut_mtrl_alpha, R.drawable.abc_ic_menu_selectall_mtrl_alpha,
                R.drawable.abc_ic_menu_paste_mtrl_am_alpha};
        this.menuContainer = new int[]{R.drawable.abc_textfield_activated_mtrl_alpha,
                R.drawable.abc_textfield_search_activated_mtrl_alpha, R.drawable.abc_cab_background_top_mtrl_alpha,
                R.drawable.abc_text_cursor_material, R.drawable.abc_text_select_handle_left_mtrl,
                R.drawable.abc_text_select_handle_middle_mtrl, R.drawable.abc_text_select_handle_right_mtrl};
        this.history = new int[]{R.drawable.abc_popup_background_mtrl_mult, R.drawable.abc_cab_background_internal_bg,
                R.drawable.abc_menu_hardkey_panel_mtrl_mult};
        this.tintIds = new int[]{R.drawable.abc_tab_indicator_material, R.drawable.abc_textfield_search_material};
        this.key = new int[]{R.drawable.abc_btn_check_material, R.drawable.abc_btn_radio_material,
                R.drawable.abc_btn_check_material_anim, R.drawable.abc_btn_radio_material_anim};
    }

}
