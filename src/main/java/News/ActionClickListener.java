/*
 * Click handler shared by three screens: each constructor fixes group to 0, 1 or 2 and keeps only
 * the references that group uses, leaving the others null. onClick routes on group to
 * onSelectionClick, onDetailsClick or onDialogClick, and each of these switches on index. The
 * selection path rewrites the selected flags of the AppsFragment adapter items and keeps
 * selectedCount in step before refreshing the list and toolbar. The details path builds dialogs on
 * demand and stores some on fragment fields such as menuDialog and convertDialog so later handlers
 * can reach them. The dialog path casts the untyped slots back to what its kind expects.
 */
package News;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.nh.aex.R;
import com.nh.aex.Utils;

import dalsalix.Web2AppFragment;
import dlia.AppInfo;
import dlia.ConvertDialogAdapter;
import ui.ListState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Three groups of buttons, told apart by the constructor. The selection toolbar (ListState):
 * index 0 acts on the selection, 1 selects all, 2 inverts, and any other value clears. The app
 * details screen (AppsFragment): 0 asks before extracting the icon, 1 opens the actions menu, 2
 * extracts, 3 shows the colour legend, 4 opens the hash check dialog, and any other value cancels
 * signatureDialog. The dialogs: kind 0 is the OK button of the convert dialog, and any other kind
 * pastes the clipboard into the Web2App fields.
 */
public final class ActionClickListener implements View.OnClickListener {
  /**
   * Chooses the handler in onClick. Only the constructors set it: 0 for the selection toolbar, 1
   * for the details screen and 2 for dialogs.
   */
  public final int group;
  /**
   * Its meaning depends on group: the toolbar button index, the details action, or the dialog
   * kind.
   */
  public final int index;
  public final ListState actions;
  public final AppsFragment fragment;
  public final Fragment owner;
  /**
   * Only the dialog constructor fills the four Object slots, and onDialogClick casts them by kind.
   * For kind 0 they hold the convert adapter, the APK path and the dialog, with target as the sign
   * checkbox. Otherwise they hold the package, version name and link fields, with target as the
   * version code field.
   */
  public final Object data;
  public final Object path;
  public final TextView target;
  public final Object extra;

  /**
   * Toolbar constructor: it keeps only actions and index.
   */
  public ActionClickListener(ListState actions, int index) {
    this.group = 0;
    this.index = index;
    this.actions = actions;
    this.fragment = null;
    this.owner = null;
    this.data = this.path = this.extra = null;
    this.target = null;
  }

  /**
   * Details constructor: action becomes index, and only fragment is kept.
   */
  public ActionClickListener(AppsFragment fragment, int action) {
    this.group = 1;
    this.index = action;
    this.fragment = fragment;
    this.actions = null;
    this.owner = null;
    this.data = this.path = this.extra = null;
    this.target = null;
  }

  /**
   * Dialog constructor: kind becomes index. The caller must pass slot objects of the types
   * onDialogClick casts to for that kind, or the click throws ClassCastException.
   */
  public ActionClickListener(Fragment fragment, Object data, Object path, TextView target, Object extra, int kind) {
    this.group = 2;
    this.index = kind;
    this.owner = fragment;
    this.data = data;
    this.path = path;
    this.target = target;
    this.extra = extra;
    this.actions = null;
    this.fragment = null;
  }

  @Override
  public final void onClick(View view) {
    // Any group other than 0 or 1 falls to the dialog handler, which is where group 2 lands.
    switch (group) {
      case 0:
        onSelectionClick(view);
        break;
      case 1:
        onDetailsClick(view);
        break;
      default:
        onDialogClick(view);
    }
  }

  public final void onSelectionClick(View view) {
    switch (index) {
      case 0:
        ListState actions = this.actions;
        List items = actions.appsFragment.adapter.items;
        ArrayList selectedList = new ArrayList();
        // multipleChoice becomes 1 once any selected item has multipleSources and then stays 1. It
        // decides whether the split settings dialog is needed.
        int multipleChoice = 0;
        // Walks every adapter item and gathers the selected ones in list order. With nothing
        // selected the list stays empty, and the save call below receives an empty list.
        for (int i = 0; i < items.size(); i++) {
          AppInfo appInfo = (AppInfo) items.get(i);
          if (appInfo.selected) {
            selectedList.add(appInfo);
            if (multipleChoice == 0 && appInfo.multipleSources) {
              multipleChoice = 1;
            }
          }
        }
        CheckBox convert;
        CheckBox sign;
        // The user chooses conversion and signing only when some selected app has several sources.
        // Otherwise saveFiles starts at once with both boolean flags false.
        if (multipleChoice != 0) {
          AlertDialog.Builder builder = new AlertDialog.Builder(actions.requireContext());
          builder.setCancelable(true);
          builder.setTitle(R.string.extract_split_settings);
          // Reuses the convert layout but hides its item list and divider, since this dialog
          // offers only the two checkboxes.
          view = View.inflate(actions.requireContext(), R.layout.convert_dialog, null);
          view.findViewById(R.id.multiChoiceItems).setVisibility(View.GONE);
          view.findViewById(R.id.divider).setVisibility(View.GONE);
          convert = view.findViewById(R.id.convert_checkbox);
          sign = view.findViewById(R.id.sign_checkbox);
          // Below API 24 signing is disabled and unchecked, so anything reading this box gets
          // false.
          if (Build.VERSION.SDK_INT < 24) {
            sign.setEnabled(false);
            sign.setChecked(false);
          }
          // SignCheckListener receives the sign box and mode 1; the multi-file details path passes
          // mode 0 to the same listener class.
          convert.setOnCheckedChangeListener(new SignCheckListener(sign, 1));
          builder.setView(view);
          // SaveClickListener receives the selection and both boxes. Cancel has no listener and
          // only closes the dialog.
          builder.setPositiveButton(R.string.continue_text, new SaveClickListener(actions, selectedList, convert, sign));
          builder.setNegativeButton(R.string.cancel, null);
          builder.create().show();
        } else {
          actions.appsFragment.saveFiles(selectedList, false, false);
        }
        break;
      case 1:
        final AppsFragment fragment = this.actions.appsFragment;
        // Only items not yet selected raise selectedCount, so repeating select-all leaves the
        // count unchanged. For example, 5 items with 2 selected and a count of 2 end with 5
        // selected and a count of 5.
        for (int i = 0; i < fragment.adapter.items.size(); i++) {
          AppInfo appInfo = (AppInfo) fragment.adapter.items.get(i);
          if (!appInfo.selected) {
            appInfo.selected = true;
            fragment.selectedCount++;
          }
        }
        // notifyDataSetChanged redraws every row, and updateToolbar then shows the new count. Both
        // run even when nothing changed.
        fragment.adapter.notifyDataSetChanged();
        fragment.updateToolbar();
        break;
      case 2:
        AppsFragment appsFragment = this.actions.appsFragment;
        // Flips every item and keeps selectedCount in step: a newly selected item adds one, and a
        // deselected item subtracts one but never goes below zero. With 3 items, 1 of them
        // selected and a count of 1, the result is 2 selected and a count of 2 in any item order.
        for (int i = 0; i < appsFragment.adapter.items.size(); i++) {
          AppInfo appInfo = (AppInfo) appsFragment.adapter.items.get(i);
          boolean selected = appInfo.selected;
          // selected ^ true is the negation of selected.
          appInfo.selected = selected ^ true;
          if (!selected) {
            appsFragment.selectedCount++;
          } else if (appsFragment.selectedCount > 0) {
            appsFragment.selectedCount = appsFragment.selectedCount - 1;
          }
        }
        appsFragment.adapter.notifyDataSetChanged();
        appsFragment.updateToolbar();
        break;
      default:
        // Index 3, or any other value without a case, clears the selection through the fragment.
        this.actions.appsFragment.clearSelection();
    }
  }

    public final void onDetailsClick(View view) {
        switch (index) {
            case 0: {
                AppsFragment fragment = this.fragment;
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireContext());
                builder.setCancelable(true);
                builder.setTitle(R.string.info_title);
                builder.setMessage(R.string.extract_icon_message);
                builder.setNegativeButton(R.string.cancel, null);
                // Confirming runs DialogClickHandler with type 0; Cancel has no listener and only
                // dismisses.
                builder.setPositiveButton(R.string.ok, new DialogClickHandler(0, this.fragment));
                builder.show();
                return;
            }
            case 1: {
                // appInfo.system is recomputed before the menu is built. It is true only if the
                // package is marked stopped and checkStopped is set. It is forced true when the
                // package can no longer be found, and a true value hides the Stop entry below.
                AppsFragment fragment = this.fragment;
                try {
                    // 0x200000 is ApplicationInfo.FLAG_STOPPED
                    fragment.appInfo.system = (Utils.getPackageManager().getApplicationInfo(fragment.appInfo.packageName,
                            PackageManager.GET_META_DATA).flags & ApplicationInfo.FLAG_STOPPED) != 0 && fragment.appInfo.checkStopped;
                } catch (PackageManager.NameNotFoundException e) {
                    fragment.appInfo.system = true;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireContext());
                // A two-column grid holds the menu entries.
                GridView grid = new GridView(fragment.requireContext());
                grid.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
                grid.setGravity(Gravity.CENTER);
                grid.setNumColumns(2);
                grid.setColumnWidth(3);
                ArrayList<MenuEntry> list = new ArrayList<>();
                // Launch is offered only when a launch activity is known, Permissions only when
                // the app declares any, Delete only for apps not marked protected, and Stop only
                // when system is false and Utils.forceStop is on.
                if (!fragment.appInfo.launchActivity.isEmpty()) {
                    list.add(new MenuEntry(fragment.getString(R.string.app_launch), R.id.app_launch, AppCompatResources.getDrawable(fragment.requireContext(), R.drawable.outline_launch_24)));
                }
                // Details is the one entry that is added unconditionally.
                list.add(new MenuEntry(fragment.getString(R.string.app_details), R.id.app_details, AppCompatResources.getDrawable(fragment.requireContext(), R.drawable.outline_info_24)));
                if (!fragment.appInfo.permissions.isEmpty()) {
                    list.add(new MenuEntry(fragment.getString(R.string.permissions_title), R.id.app_permissions, AppCompatResources.getDrawable(fragment.requireContext(), R.drawable.outline_privacy_tip_24)));
                }
                if (!fragment.appInfo.protectedApp) {
                    list.add(new MenuEntry(fragment.getString(R.string.app_delete), R.id.app_delete, AppCompatResources.getDrawable(fragment.requireContext(), R.drawable.outline_delete_24)));
                }
                if (!fragment.appInfo.system && Utils.forceStop) {
                    list.add(new MenuEntry(fragment.getString(R.string.app_stop), R.id.app_stop, AppCompatResources.getDrawable(fragment.requireContext(), R.drawable.outline_stop_24)));
                }
                grid.setAdapter(new MixedArrayAdapter(fragment.requireContext(), android.R.layout.simple_list_item_1, list, 0));
                // ItemClickListener type 0 maps a tapped cell to its action and then dismisses
                // menuDialog. For that reason the dialog is stored on the fragment before it is
                // shown.
                grid.setOnItemClickListener(new ItemClickListener(0, fragment));
                builder.setView(grid);
                fragment.menuDialog = builder.create();
                fragment.menuDialog.show();
                return;
            }
            case 2: {
                // The save location is reloaded first so the target path follows the current
                // setting. The file name comes from buildFileName with a null second argument.
                Utils.reloadSavePath();
                String path = Utils.getSavePath() + '/' + AppsFragment.buildFileName(fragment.appInfo, null);
                // One callback serves both single-file branches. It is called directly with 0 when
                // the target file is free, or it goes through the conflict dialog when the file
                // already exists.
                ExtractCallback callback = new ExtractCallback(fragment, path);
                // Apps with more than one source path get a file picker instead of a direct
                // extract.
                if (fragment.appInfo.sourcePaths.length > 1) {
                    // The code treats the first five entries of the built array as fixed arguments
                    // and every later entry as a source file. For example, an eight-entry result
                    // gives names three file names.
                    String result[] = Utils.buildArgs(path, "", String.valueOf(true), "", String.valueOf(0), fragment.appInfo.sourcePaths);
                    String names[] = new String[result.length - 5];
                    for (int i = 5, offset = 0; i < result.length; i++, offset++)
                        names[offset] = new File(result[i]).getName();
                    ArrayList<Pair<String, Boolean>> collection = new ArrayList<>();
                    // Every file starts out checked.
                    for (String name : names) {
                        collection.add(new Pair<>(name, true));
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireContext());
                    builder.setCancelable(true);
                    // The title is the output file name with its last extension removed, so a name
                    // ending in app.v2.apk gives app.v2.
                    builder.setTitle(new File(result[0]).getName().replaceFirst("[.][^.]+$", ""));
                    View dialogView = View.inflate(fragment.requireContext(), R.layout.convert_dialog, null);
                    CheckBox convertCheck = dialogView.findViewById(R.id.convert_checkbox);
                    CheckBox signCheck = dialogView.findViewById(R.id.sign_checkbox);
                    // Same API 24 rule as the toolbar path, written with the VERSION_CODES.N
                    // constant.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        signCheck.setEnabled(false);
                        signCheck.setChecked(false);
                    }
                    RecyclerView itemList = dialogView.findViewById(R.id.multiChoiceItems);
                    itemList.setNestedScrollingEnabled(false);
                    ConvertDialogAdapter adapter = new ConvertDialogAdapter(fragment.requireContext(), collection);
                    // onDialogClick later skips item 0 when it collects unchecked files, so the
                    // first entry is handled differently from the rest.
                    adapter.listener = new ItemCheckListener(fragment, adapter, 1);
                    adapter.firstItemEnabled = true;
                    itemList.setAdapter(adapter);
                    convertCheck.setOnCheckedChangeListener(new SignCheckListener(signCheck, 0));
                    builder.setView(dialogView);
                    fragment.convertDialog = builder.create();
                    // The three buttons get null listeners, so on their own a press only dismisses
                    // the dialog. The show listener receives the adapter, the argument array and
                    // both boxes once the dialog is visible.
                    fragment.convertDialog.setButton(DialogInterface.BUTTON_POSITIVE, fragment.getString(R.string.extract_button2), (DialogInterface.OnClickListener) null);
                    fragment.convertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, fragment.getString(R.string.inverse_button), (DialogInterface.OnClickListener) null);
                    fragment.convertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, fragment.getString(R.string.cancel), (DialogInterface.OnClickListener) null);
                    fragment.convertDialog.setOnShowListener(new ConvertDialogShowListener(fragment, adapter, result, convertCheck, signCheck));
                    fragment.convertDialog.show();
                } else if (new File(path).exists()) {
                    fragment.showExtractConflictDialog(callback);
                } else callback.accept(0);
                return;
            }
            // Builds the hash check dialog in code. A title row holds a label and a green summary,
            // and an input row holds a field and a Paste button.
            case 4: {
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireContext());
                builder.setCancelable(true);
                // One weighted LayoutParams object is shared by the title and the input. Each of
                // them takes the width left over in its row, beside the wrap-sized summary or
                // button.
                LinearLayout.LayoutParams weighted = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                weighted.weight = 1.0F;
                LinearLayout hashCheckView = new LinearLayout(fragment.requireContext());
                hashCheckView.setPadding(30, 20, 10, 25);
                hashCheckView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
                hashCheckView.setOrientation(LinearLayout.VERTICAL);
                LinearLayout titleRow = new LinearLayout(fragment.requireContext());
                titleRow.setLayoutParams(new LinearLayout.LayoutParams(-1, ViewGroup.LayoutParams.WRAP_CONTENT));
                titleRow.setOrientation(LinearLayout.HORIZONTAL);
                TextView title = new TextView(fragment.requireContext());
                title.setLayoutParams(weighted);
                title.setTextSize(19);
                title.setPadding(0, 0, 10, 0);
                title.setSingleLine(true);
                title.setText(R.string.paste_check);
                title.setTextColor(Utils.resolveColor(android.R.attr.textColorPrimary));
                TextView summary = new TextView(fragment.requireContext());
                summary.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                summary.setTextSize(15);
                summary.setSingleLine(true);
                summary.setTextColor(0xFF00FF00);
                summary.setPadding(0, 0, 10, 0);
                titleRow.addView(title);
                titleRow.addView(summary);
                LinearLayout inputRow = new LinearLayout(fragment.requireContext());
                inputRow.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
                inputRow.setOrientation(LinearLayout.HORIZONTAL);
                EditText input = new EditText(fragment.requireContext());
                input.setLayoutParams(weighted);
                input.setSingleLine(true);
                input.setTextSize(19);
                // Each edit goes to HashInputWatcher along with the summary view it writes into.
                input.addTextChangedListener(new HashInputWatcher(fragment, summary));
                Button btn = new Button(fragment.requireContext());
                btn.setTextSize(15);
                btn.setText(R.string.paste_button);
                // PopupClickListener index 0 copies the first clipboard item into this field.
                // setText then fires the watcher like typing would.
                btn.setOnClickListener(new PopupClickListener(fragment, 0, input));
                inputRow.addView(input);
                inputRow.addView(btn);
                hashCheckView.addView(titleRow);
                hashCheckView.addView(inputRow);
                builder.setView(hashCheckView);
                builder.show();
                return;
            }
            // Colour legend: each localized colour name is wrapped in a font tag and paired with
            // the protection level that colour marks, then converted to Spanned by
            // CompatUtils.fromHtml.
            case 3: {
                AppsFragment fragment = this.fragment;
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireContext());
                builder.setTitle(R.string.colors_description);
                Spanned span = News.CompatUtils.fromHtml(fragment.getString(R.string.colors_description_about) +
                        "<br><br>" + "<font color=\"#2ECC71\">" + fragment.getString(R.string.color_green) + "</font>: PROTECTION_NORMAL"
                        + "<br><br>" + "<font color=\"#E74C3C\">" + fragment.getString(R.string.color_red) + "</font>: PROTECTION_DANGEROUS" +
                        "<br><br>" + "<font color=\"#F1C40F\">" + fragment.getString(R.string.color_yellow) + "</font>: PROTECTION_SIGNATURE(OR_SYSTEM)" +
                        "<br><br>" + "<font color=\"#3498DB\">" + fragment.getString(R.string.color_blue) + "</font>: PROTECTION_INTERNAL");
                builder.setMessage(span);
                builder.create().show();
                return;
            }
            default:
                // Any index from 5 up, or below 0, cancels signatureDialog. That field must
                // already be set, or this throws NullPointerException.
                fragment.signatureDialog.cancel();
        }
    }

	public final void onDialogClick(View v) {
		switch (index) {
		case 0:
			AppsFragment fragment = (AppsFragment) owner;
			ConvertDialogAdapter adapter = (ConvertDialogAdapter) data;
			String apkPath = (String) path;
			CheckBox signCheckBox = (CheckBox) target;
			DialogInterface dialog = (DialogInterface) extra;
			ArrayList<String> unchecked = new ArrayList<>();
			// Starts at 1, so the first file is never added. Each unchecked entry is collected
			// with every ".apk" occurrence removed, so an unchecked split_a.apk becomes split_a.
			for (int i = 1; i < adapter.items.size(); i++) {
				Pair<String, Boolean> p = (Pair<String, Boolean>) adapter.items.get(i);
				if (p.second) continue;
				unchecked.add(p.first.replace(".apk", ""));
			}
				// The arguments are the APK path, two empty fields, the sign box state, option 0
				// and the excluded names. AppTask mode 3 runs with them, and the dialog is
				// cancelled only after the task has started.
				String[] args = Utils.buildArgs(apkPath, "", "", String.valueOf( signCheckBox.isChecked()),
					String.valueOf(0), unchecked.toArray(new String[unchecked.size()]));
			new AppTask(fragment, 3).execute(args);
			dialog.cancel();
			break;
		default:
			// For other kinds, the slots hold the Web2App fragment and its package, version name,
			// version code and link fields.
			Web2AppFragment web2App = (Web2AppFragment) owner;
			EditText packageField = (EditText) data;
			EditText versionNameField = (EditText) path;
			EditText versionCodeField = (EditText) target;
			EditText linkField = (EditText) extra;
			ClipboardManager cm = (ClipboardManager) web2App.requireContext().getSystemService("clipboard");
			ClipData clip = cm.getPrimaryClip();
			// An empty clipboard leaves every field untouched; otherwise the first clip item
			// replaces linkField and the other fields are cleared.
			if (clip != null) {
				web2App.nameField.setText("");
				packageField.setText("");
				versionNameField.setText("");
				versionCodeField.setText("");
				// If the clip's first item has no text, setText gets null and linkField ends up
				// empty. setError(null) clears any earlier validation error, and the icon is
				// deselected.
				linkField.setText(clip.getItemAt(0).getText());
				linkField.setError(null);
				web2App.iconView.setSelected(false);
			}
			break;
		}
	}
}
