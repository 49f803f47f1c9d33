package News;

import android.os.Build;
import android.view.View;
import android.widget.CheckBox;

import alert.DialogParams;
import com.nh.aex.R;
import dlia.AppInfo;
import widget.DialogBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the selection toolbar actions: index 0 acts on the selection, 1 selects all, 2 inverts,
 * and any other value clears.
 */
public final class ActionClickListener implements View.OnClickListener {
  public final int index;
  public final AppListActions actions;

  public ActionClickListener(AppListActions actions, int index) {
    this.index = index;
    this.actions = actions;
  }

  @Override
  public final void onClick(View view) {
    switch (index) {
      case 0:
        AppListActions actions = this.actions;
        List items = actions.presenter.fragment.adapter.items;
        ArrayList selectedList = new ArrayList();
        // Set to 1 once any selected entry is modified; the remaining selected entries are still
        // collected.
        int multipleChoice = 0;
        for (int i = 0; i < items.size(); i++) {
          AppInfo appInfo = (AppInfo) items.get(i);
          if (appInfo.selected) {
            selectedList.add(appInfo);
            if (multipleChoice == 0 && appInfo.modified) {
              multipleChoice = 1;
            }
          }
        }
        CheckBox convert;
        CheckBox sign;
        // The options dialog appears only when a modified app is selected; otherwise the action
        // runs at once with both flags false, even if the list is empty.
        if (multipleChoice != 0) {
          DialogBuilder builder = new DialogBuilder(actions.igry());
          DialogParams params = (DialogParams) builder.params;
          params.cancelable = true;
          builder.setTitle(R.string.extract_split_settings);
          view = View.inflate(actions.igry(), R.layout.convert_dialog, null);
          // 8 is View.GONE, so the choice list and its divider take no space.
          view.findViewById(R.id.multiChoiceItems).setVisibility(8);
          view.findViewById(R.id.divider).setVisibility(8);
          convert = view.findViewById(R.id.convert_checkbox);
          sign = view.findViewById(R.id.sign_checkbox);
          // Below API 24 the sign box is forced off and cannot be changed.
          if (Build.VERSION.SDK_INT < 24) {
            sign.setEnabled(false);
            sign.setChecked(false);
          }
          convert.setOnCheckedChangeListener(new SignCheckListener(sign, 1));
          params.customView = view;
          builder.setPositiveButton(R.string.continue_text, new ContinueClickListener(actions, selectedList, convert, sign));
          builder.setNegativeButton(R.string.cancel, null);
          builder.create().show();
        } else {
          actions.presenter.fragment.performAction(selectedList, false, false);
        }
        break;
      case 1:
        final AppListFragment fragment = this.actions.presenter.fragment;
        // Only entries that change state raise selectedCount, so an entry that was already
        // selected is not counted twice.
        for (int i2 = 0; i2 < fragment.adapter.items.size(); i2++) {
          AppInfo appInfo = (AppInfo) fragment.adapter.items.get(i2);
          if (!appInfo.selected) {
            appInfo.selected = true;
            fragment.selectedCount++;
          }
        }
        fragment.adapter.notifyDataSetChanged();
        fragment.updateToolbar();
        break;
      case 2:
        AppListFragment fragment2 = this.actions.presenter.fragment;
        for (int i3 = 0; i3 < fragment2.adapter.items.size(); i3++) {
          AppInfo appInfo = (AppInfo) fragment2.adapter.items.get(i3);
          boolean selected = appInfo.selected;
          appInfo.selected = selected ^ true;
          if (!selected) {
            fragment2.selectedCount++;
          } else if (fragment2.selectedCount > 0) {
            fragment2.selectedCount = fragment2.selectedCount - 1;
          }
        }
        fragment2.adapter.notifyDataSetChanged();
        fragment2.updateToolbar();
        break;
      default:
        this.actions.presenter.fragment.clearSelection();
    }
  }
}
