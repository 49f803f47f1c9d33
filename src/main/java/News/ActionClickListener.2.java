package News;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.Spanned;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nh.aex.R;
import com.nh.aex.Utils;

import crazy.DialogBuilder;
import dlia.FileChoiceAdapter;
import ieta.IconLoader;
import symedor.DialogParams;

import java.io.File;
import java.util.ArrayList;

/**
 * Handles several buttons of the app details screen; action picks what a click does: 0 asks before
 * extracting the icon, 1 opens the actions menu, 2 extracts, 3 shows the colour legend, 4 opens
 * the hash check dialog, and any other value cancels signatureDialog.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    public final AppDetailsFragment fragment;

    public ActionClickListener(AppDetailsFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                AppDetailsFragment fragment = this.fragment;
                DialogBuilder builder = new DialogBuilder(fragment.igry());
                DialogParams dialogParams = (DialogParams) builder.params;
                dialogParams.cancelable = true;
                builder.setTitle(R.string.info_title);
                dialogParams.message = dialogParams.context.getText(R.string.extract_icon_message);
                builder.setNegativeButton(R.string.cancel, null);
                // Confirming runs ExtractOkListener in mode 0; Cancel has no listener and only
                // dismisses.
                builder.setPositiveButton(R.string.ok, new ExtractOkListener(0, this.fragment));
                builder.show();
                return;
            }
            case 1: {
                AppDetailsFragment fragment = this.fragment;
                // The flag is refreshed each time the menu opens, so the Stop entry reflects the
                // package's current state and not the one from when the screen loaded.
                try {
                    // 0x200000 is ApplicationInfo.FLAG_STOPPED
                    fragment.appInfo.system = (Utils.getPackageManager().getApplicationInfo(fragment.appInfo.packageName,
                            PackageManager.GET_META_DATA).flags & 0x200000) != 0 && fragment.appInfo.checkStopped;
                } catch (PackageManager.NameNotFoundException e) {
                    // A package that can no longer be found counts as true, which keeps Stop out
                    // of the menu.
                    fragment.appInfo.system = true;
                }
                DialogBuilder builder = new DialogBuilder(fragment.igry());
                GridView view1 = new GridView(fragment.igry());
                view1.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
                view1.setGravity(Gravity.CENTER);
                view1.setNumColumns(2);
                view1.setColumnWidth(3);
                // Entries appear in the order they are added. Details is always added, so the grid
                // is never empty.
                ArrayList<MenuEntry> list = new ArrayList<>();
                if (!fragment.appInfo.launchIntents.isEmpty()) {
                    list.add(new MenuEntry(fragment.povtoril(R.string.app_launch), R.id.app_launch, IconLoader.loadIcon(fragment.igry(), R.drawable.outline_launch_24)));
                }
                list.add(new MenuEntry(fragment.povtoril(R.string.app_details), R.id.app_details, IconLoader.loadIcon(fragment.igry(), R.drawable.outline_info_24)));
                if (!fragment.appInfo.permissions.isEmpty()) {
                    list.add(new MenuEntry(fragment.povtoril(R.string.permissions_title), R.id.app_permissions, IconLoader.loadIcon(fragment.igry(), R.drawable.outline_privacy_tip_24)));
                }
                if (!fragment.appInfo.protectedApp) {
                    list.add(new MenuEntry(fragment.povtoril(R.string.app_delete), R.id.app_delete, IconLoader.loadIcon(fragment.igry(), R.drawable.outline_delete_24)));
                }
                if (!fragment.appInfo.system && Utils.stopSupported) {
                    list.add(new MenuEntry(fragment.povtoril(R.string.app_stop), R.id.app_stop, IconLoader.loadIcon(fragment.igry(), R.drawable.outline_stop_24)));
                }
                view1.setAdapter(new MenuAdapter(fragment.igry(), android.R.layout.simple_list_item_1, list, 0));
                view1.setOnItemClickListener(new MenuItemClickListener(0, fragment));
                ((DialogParams) builder.params).view = view1;
                // Stored on the fragment so other handlers can dismiss the menu.
                fragment.menuDialog = builder.create();
                fragment.menuDialog.show();
                return;
            }
            case 2: {
                // Reloads first so the target path uses the current savePath preference.
                Utils.reloadSavePath();
                String path = Utils.getSavePath() + '/' + AppDetailsFragment.resolveSavePath(fragment.appInfo, null);
                ExtractCallback callback = new ExtractCallback(fragment, path);
                // With more than one path, the user picks which files to extract. With a single
                // path, an existing target goes to the conflict dialog and otherwise extraction
                // starts at once.
                if (fragment.appInfo.paths.length > 1) {
                    // The first five entries of the result are not file paths. File names start at
                    // index 5, so a result of length 8 lists 3 files. A result shorter than 5
                    // would make the array size negative.
                    String result[] = Utils.scanPaths(path, "", String.valueOf(true), "", String.valueOf(0), fragment.appInfo.paths);
                    String names[] = new String[result.length - 5];
                    for (int i = 5, offset = 0; i < result.length; i++, offset++)
                        names[offset] = new File(result[i]).getName();
                    ArrayList<Pair<String, Boolean>> collection = new ArrayList<>();
                    for (String name : names) {
                        // Every file starts checked.
                        collection.add(new Pair<>(name, true));
                    }
                    DialogBuilder builder = new DialogBuilder(fragment.igry());
                    DialogParams dialogParams = (DialogParams) builder.params;
                    dialogParams.cancelable = true;
                    // Strips the last extension from the first entry: "base.apk" becomes "base",
                    // and a name with no dot is kept as is.
                    dialogParams.title = new File(result[0]).getName().replaceFirst("[.][^.]+$", "");
                    View view1 = View.inflate(fragment.igry(), R.layout.convert_dialog, null);
                    CheckBox convert_check = view1.findViewById(R.id.convert_checkbox);
                    CheckBox sign_check = view1.findViewById(R.id.sign_checkbox);
                    // Signing can only be chosen on Android 7.0 (API 24) and above.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        sign_check.setEnabled(false);
                        sign_check.setChecked(false);
                    }
                    RecyclerView itemList = view1.findViewById(R.id.multiChoiceItems);
                    itemList.setNestedScrollingEnabled(false);
                    FileChoiceAdapter adapter = new FileChoiceAdapter(fragment.igry(), collection);
                    // Mode 1 keeps the positive button enabled while at least one file is checked.
                    adapter.clickListener = new ItemCheckListener(fragment, adapter, 1);
                    adapter.multiChoiceMode = true;
                    itemList.setAdapter(adapter);
                    convert_check.setOnCheckedChangeListener(new ConvertCheckChangeListener(sign_check, 0));
                    dialogParams.view = view1;
                    fragment.convertDialog = builder.create();
                    // These buttons have no click handlers yet. ConvertDialogShowListener attaches
                    // them once the dialog is shown and its buttons exist.
                    fragment.convertDialog.setButton(fragment.povtoril(R.string.extract_button2), DialogInterface.BUTTON_POSITIVE);
                    fragment.convertDialog.setButton(fragment.povtoril(R.string.inverse_button), DialogInterface.BUTTON_NEUTRAL);
                    fragment.convertDialog.setButton(fragment.povtoril(R.string.cancel), DialogInterface.BUTTON_NEGATIVE);
                    fragment.convertDialog.setOnShowListener(new ConvertDialogShowListener(fragment, adapter, result, convert_check, sign_check));
                    fragment.convertDialog.show();
                } else if (new File(path).exists()) {
                    fragment.showExtractConflictDialog(callback);
                } else callback.accept(0);
                return;
            }
            case 4: {
                DialogBuilder builder = new DialogBuilder(fragment.igry());
                DialogParams dialogParams = (DialogParams) builder.params;
                dialogParams.cancelable = true;
                // Title and input share these weight-1 params, so they take the width left over by
                // the summary and the paste button.
                LinearLayout.LayoutParams params_ = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params_.weight = 1.0F;
                LinearLayout global = new LinearLayout(fragment.igry());
                global.setPadding(30, 20, 10, 25);
                global.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
                global.setOrientation(LinearLayout.VERTICAL);
                LinearLayout inner = new LinearLayout(fragment.igry());
                inner.setLayoutParams(new LinearLayout.LayoutParams(-1, ViewGroup.LayoutParams.WRAP_CONTENT));
                inner.setOrientation(LinearLayout.HORIZONTAL);
                TextView title = new TextView(fragment.igry());
                title.setLayoutParams(params_);
                title.setTextSize(19);
                title.setPadding(0, 0, 10, 0);
                title.setSingleLine(true);
                title.setText(R.string.paste_check);
                title.setTextColor(Utils.resolveColor(android.R.attr.textColorPrimary));
                TextView summary = new TextView(fragment.igry());
                summary.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                summary.setTextSize(15);
                summary.setSingleLine(true);
                // Fully opaque green (ARGB 0xFF00FF00).
                summary.setTextColor(0xFF00FF00);
                summary.setPadding(0, 0, 10, 0);
                inner.addView(title);
                inner.addView(summary);
                LinearLayout inner2 = new LinearLayout(fragment.igry());
                inner2.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
                inner2.setOrientation(LinearLayout.HORIZONTAL);
                EditText input = new EditText(fragment.igry());
                input.setLayoutParams(params_);
                input.setSingleLine(true);
                input.setTextSize(19);
                // The summary is updated as the typed text changes.
                input.addTextChangedListener(new HashInputWatcher(fragment, summary));
                Button btn = new Button(fragment.igry());
                btn.setTextSize(15);
                btn.setText(R.string.paste_button);
                btn.setOnClickListener(new PasteClickListener(fragment, 0, input));
                inner2.addView(input);
                inner2.addView(btn);
                global.addView(inner);
                global.addView(inner2);
                dialogParams.view = global;
                builder.show();
                return;
            }
            case 3: {
                AppDetailsFragment fragment = this.fragment;
                DialogBuilder builder = new DialogBuilder(fragment.igry());
                builder.setTitle(R.string.colors_description);
                // Each colour name is drawn in its own colour, next to the protection level it
                // stands for.
                Spanned span = Utils.formatHtml(fragment.povtoril(R.string.colors_description_about) +
                        "<br><br>" + "<font color=\"#2ECC71\">" + fragment.povtoril(R.string.color_green) + "</font>: PROTECTION_NORMAL"
                        + "<br><br>" + "<font color=\"#E74C3C\">" + fragment.povtoril(R.string.color_red) + "</font>: PROTECTION_DANGEROUS" +
                        "<br><br>" + "<font color=\"#F1C40F\">" + fragment.povtoril(R.string.color_yellow) + "</font>: PROTECTION_SIGNATURE(OR_SYSTEM)" +
                        "<br><br>" + "<font color=\"#3498DB\">" + fragment.povtoril(R.string.color_blue) + "</font>: PROTECTION_INTERNAL");
                ((DialogParams) builder.params).message = span;
                builder.create().show();
                return;
            }
            default:
                // Any other action value requires signatureDialog to be non-null here.
                fragment.signatureDialog.cancel();
        }
    }
}
