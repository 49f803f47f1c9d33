package crazy;

import News.ItemAdapter;
import News.Strings;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertController;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;

import komnatoi.ConfigParser;

import pozheltela.KeyHandler;

/**
 * value and index are read per kind: 5 holds dialog params and a theme id, 4 a byte buffer and its
 * int count, 6 an archive's flags and 7 a mode source at position index. Calling a method meant
 * for another kind fails on its cast.
 */
public final class Slot implements ConfigParser {
    public int index;
    public final Object value;
    public final int kind;

    public Slot(final Object a, final int b, final int c) {
        super();
        this.kind = c;
        this.value = a;
        this.index = b;
    }

    // Octal digit of the mode at position index
    public int getPermissionBits() {
        // Example: index 1 with mode octal 754 (decimal 492) gives multiplier 8, 492 % 64 = 44,
        // and 44 / 8 = 5.
        int i = 0;
        int multiplier = 1;
        while (i < this.index) {
            multiplier = multiplier * 8;
            i = i + 1;
        }
        return (((source.ModeSource) this.value).getMode() % (multiplier * 8)) / multiplier;
    }

    public void setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        symedor.DialogParams params = (symedor.DialogParams) this.value;
        params.negativeButtonText = params.context.getText(textId);
        params.negativeButtonListener = listener;
    }

    public void setNextBit(boolean value) {
        source.Archive mode = (source.Archive) this.value;
        // Writes only when the flag actually changes.
        if (nextBit() != value) {
            int level = this.index + 1;
            melrotor.Flags.setFlag(mode.data, level, 3, value);
        }
    }

    @Override
    public boolean onAction(View v) {
        ((BottomSheetBehavior) this.value).ieto(this.index);
        return true;
    }

    /**
     * Reads the flag one position above index; currentBit reads at index itself.
     */
    public boolean nextBit() {
        source.Archive mode = (source.Archive) this.value;
        int level = this.index + 1;
        return melrotor.Flags.getFlag(mode.data, level, 3);
    }

    public boolean currentBit() {
        source.Archive mode = (source.Archive) this.value;
        int level = this.index;
        return melrotor.Flags.getFlag(mode.data, level, 3);
    }

    public String getPermissionString() {
        int bits = this.getPermissionBits();
        // Bit 4 gives 'r', 2 gives 'w', 1 gives 'x', and unset bits give '-'; digit 5 yields
        // "r-x".
        byte execute = (byte) ((bits & 1) != 0 ? 120 : 45);
        byte[] chars = {(byte) ((bits & 4) != 0 ? 114 : 45), (byte) ((bits & 2) != 0 ? 119 : 45), execute};
        return new String(chars);
    }

    public void setValue(int digit) {
        source.Archive zip = (source.Archive) this.value;
        int idx = this.index;
        // notifyChanged fires only when the write flips the flag at index + 1; other value changes
        // stay silent.
        if (digit != zip.getValue(idx)) {
            boolean before = this.nextBit();
            zip.setValue(idx, digit);
            boolean after = this.nextBit();
            if (before != after) {
                zip.notifyChanged();
            }
        }
    }

    public symedor.AppDialog showDialog() {
        symedor.AppDialog dialog = this.buildDialog();
        dialog.show();
        return dialog;
    }

    public void setTitle(int titleId) {
        symedor.DialogParams params = (symedor.DialogParams) this.value;
        params.title = params.context.getText(titleId);
    }

    public void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        symedor.DialogParams params = (symedor.DialogParams) this.value;
        params.positiveButtonText = params.context.getText(textId);
        params.positiveButtonListener = listener;
    }

    public void setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
        symedor.DialogParams params = (symedor.DialogParams) this.value;
        params.neutralButtonText = params.context.getText(textId);
        params.neutralButtonListener = listener;
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 6: {
                source.Archive mode = (source.Archive) this.value;
                int idx = this.index;
                // Enc, Descriptor and StrongEnc are read at index, UTF8 at index + 1.
                return new StringBuilder().append("Enc=").append(melrotor.Flags.getFlag(mode.data, idx, 0)).append(", ").append("Descriptor=").append(this.currentBit()).append(", ").append("StrongEnc=").append(melrotor.Flags.getFlag(mode.data, idx, 6)).append(", ").append("UTF8=").append(this.nextBit()).toString();
            }
            case 7: {
                String by = "";
                int idx = this.index;
                // Index 0, 1 and 2 name others, group and owner; any other index leaves the label
                // empty.
                if (idx == 0) {
                    by = "others";
                } else {
                    if (idx == 1) {
                        by = "group";
                    } else {
                        if (idx == 2) {
                            by = "owner";
                        }
                    }
                }
                String bits = this.getPermissionString();
                return Strings.join(by, " ", bits);
            }
        }
        return super.toString();
    }

    public symedor.AppDialog buildDialog() {
        symedor.DialogParams params = (symedor.DialogParams) this.value;
        ContextThemeWrapper context = params.context;
        // index holds the theme id resolved in the Context constructor.
        symedor.AppDialog dialog = new symedor.AppDialog(context, this.index);
        View view = params.customTitleView;
        symedor.DialogController controller = dialog.controller;
        // A custom title view replaces both title and icon; neither is applied when it is set.
        if (view != null) {
            controller.customTitleView = view;
        } else {
            CharSequence title = params.title;
            if (title != null) {
                controller.title = title;
                TextView titleView = controller.titleView;
                if (titleView != null) {
                    titleView.setText(title);
                }
            }
            Drawable icon = params.icon;
            if (icon != null) {
                controller.icon = icon;
                ImageView iconView = controller.iconView;
                if (iconView != null) {
                    // 0 is View.VISIBLE, so a hidden icon view is shown.
                    iconView.setVisibility(0);
                    controller.iconView.setImageDrawable(icon);
                }
            }
        }
        CharSequence message = params.message;
        if (message != null) {
            controller.message = message;
            TextView messageView = controller.messageView;
            if (messageView != null) {
                messageView.setText(message);
            }
        }
        if (params.positiveButtonText != null) {
            // -1, -2 and -3 are the DialogInterface positive, negative and neutral button ids.
            controller.setButton(-1, params.positiveButtonText, params.positiveButtonListener);
        }
        if (params.negativeButtonText != null) {
            controller.setButton(-2, params.negativeButtonText, params.negativeButtonListener);
        }
        if (params.neutralButtonText != null) {
            controller.setButton(-3, params.neutralButtonText, params.neutralButtonListener);
        }
        if (params.items != null || params.adapter != null) {
            AlertController.RecycleListView listView = (AlertController.RecycleListView) params.inflater.inflate(controller.listLayout, null);
            Object adapter;
            // Multi-choice always builds its own checked adapter and ignores params.adapter.
            if (params.isMultiChoice) {
                adapter = new symedor.CheckedItemsAdapter(params, context, controller.multiChoiceItemLayout, params.items, listView);
            } else {
                int layout = params.isSingleChoice ? controller.singleChoiceItemLayout : controller.listItemLayout;
                adapter = params.adapter;
                if (adapter == null) {
                    adapter = new ItemAdapter(context, layout, android.R.id.text1, params.items);
                }
            }
            controller.adapter = (ListAdapter) adapter;
            controller.checkedItem = params.checkedItem;
            // An item click listener takes precedence; the checkbox listener is used only without
            // one.
            if (params.onClickListener != null) {
                listView.setOnItemClickListener(new symedor.ItemClickHandler(params, controller));
            } else if (params.onCheckboxClickListener != null) {
                listView.setOnItemClickListener(new symedor.CheckboxClickHandler(params, listView, controller));
            }
            if (params.isSingleChoice) {
                // 1 and 2 are the ListView single and multiple choice modes.
                listView.setChoiceMode(1);
            } else if (params.isMultiChoice) {
                listView.setChoiceMode(2);
            }
            controller.listView = listView;
        }
        view = params.view;
        if (view != null) {
            controller.view = view;
            controller.viewSpacingSpecified = false;
        }
        dialog.setCancelable(params.cancelable);
        // Touching outside cancels only when the dialog is cancelable.
        if (params.cancelable) {
            dialog.setCanceledOnTouchOutside(true);
        }
        dialog.setOnCancelListener(null);
        dialog.setOnDismissListener(null);
        KeyHandler dialogKeyListener = params.onKeyListener;
        if (dialogKeyListener != null) {
            dialog.setOnKeyListener(dialogKeyListener);
        }
        return dialog;
    }

    public Slot(int index, Object value, int kind) {
        // Same as the main constructor, with index and value swapped in the argument order.
        this(value, index, kind);
    }

    public Slot() {
        // Default: an empty HashMap at index 0, kind 2.
        this(new HashMap(), 0, 2);
    }

    public Slot(Context context) {
        this.kind = 5;
        // The first resolution from 0 is kept as index; the context is themed with that id
        // resolved again.
        int themeResId = symedor.AppDialog.resolveDialogTheme(context, 0);
        this.value = new symedor.DialogParams(new ContextThemeWrapper(context, symedor.AppDialog.resolveDialogTheme(context, themeResId)));
        this.index = themeResId;
    }

    public Slot(raz.BufferSource buffer) {
        this.kind = 4;
        this.value = buffer.buffer().slice();
        ((ByteBuffer) this.value).order(buffer.buffer().order());
        // Count of whole 4-byte values; for example, 10 remaining bytes give 2, and the trailing
        // bytes are ignored.
        this.index = ((Buffer) this.value).remaining() / 4;
    }
}
