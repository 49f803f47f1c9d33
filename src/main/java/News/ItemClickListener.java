/*
 * Handles taps in two lists. Type 0 is the app actions grid built by ActionClickListener: the
 * tapped view's id picks launch, permissions, settings, uninstall or force stop, and menuDialog is
 * dismissed afterwards. Any other type is the row list of a FilePickerDialog, where a tap opens a
 * writable folder or marks a file and updates the OK button. The payload is cast to AppsFragment
 * or FilePickerDialog to match.
 */
package News;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import com.nh.aex.R;
import com.nh.aex.Utils;
import dlia.AppInfo;
import dlia.FileEntry;
import dlia.FilePickerDialog;
import dlia.PermissionAdapter;
import crazy.ScrollerConfig;

import java.lang.reflect.Method;

public final class ItemClickListener implements AdapterView.OnItemClickListener {
  public final int type;
  public final Object payload;

  public ItemClickListener(int type, Object payload) {
    this.type = type;
    this.payload = payload;
  }

  @Override
  public final void onItemClick(final AdapterView adapter, View view, int position, long id) {
      int viewId;
      AppInfo appInfo;
      AppsFragment fragment;
      FilePickerDialog filePicker;
      ListView listView;
      FileEntry chosen;

      switch(this.type) {
        case 0:
          fragment = (AppsFragment)this.payload;
          appInfo = fragment.appInfo;
          // A package: URI naming the app, used by the details and delete intents.
          Uri appInfoUri = Uri.fromParts("package", appInfo.packageName, null);
          // Dispatch needs each grid cell to carry the id given to its MenuEntry.
          viewId = view.getId();

          if (viewId == R.id.app_launch) {
            // The launcher activity may be gone since the details were read; then nothing starts.
            Intent launchIntent = fragment.requireContext().getPackageManager().getLaunchIntentForPackage(fragment.appInfo.packageName);
            if (launchIntent != null) fragment.requireActivity().startActivity(launchIntent);
          } else if (viewId == R.id.app_permissions) {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireContext());
            builder.setCancelable(true);
            builder.setTitle(R.string.permissions_title);
            RecyclerView recyclerView = new RecyclerView(fragment.requireContext(), null);
            recyclerView.setVerticalScrollBarEnabled(false);
            recyclerView.setHorizontalScrollBarEnabled(false);
            Context context = fragment.requireContext();
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, 1, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setPadding(0, 20, 0, 0);
            Context adapterContext = fragment.requireContext();
            // Permission rows come from appInfo.permissions, with PermissionsListener handling row
            // events.
            PermissionsListener permListener = new PermissionsListener(fragment);
            PermissionAdapter permissionAdapter = new PermissionAdapter(adapterContext, fragment.appInfo.permissions, permListener);
            recyclerView.setAdapter(permissionAdapter);
            ScrollerConfig config = new ScrollerConfig(recyclerView);
            config.hashCache = AppCompatResources.getDrawable(fragment.requireContext(), R.drawable.afs_thumb_stateful);
            // The Rect kept in config.providerPackage is created on demand and zeroed before setup.
            if ((Rect)config.providerPackage == null) {
              config.providerPackage = new Rect();
            }

            ((Rect)config.providerPackage).set(0, 0, 0, 0);
            config.install();
            builder.setView(recyclerView);
            builder.setPositiveButton(R.string.close, null);
            builder.setNeutralButton(R.string.help, null);
            AlertDialog dialog = builder.create();
            // DialogShowListener gets the built dialog. The Help button is added here with no
            // listener, so on its own it only dismisses.
            DialogShowListener listener = new DialogShowListener(fragment, dialog);
            dialog.setOnShowListener(listener);
            dialog.show();
          } else {
            Intent intent;
            if (viewId == R.id.app_details) {
              // Opens the system settings page for the app; the delete branch below opens the
              // system uninstall prompt.
              intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", appInfoUri);
              fragment.requireActivity().startActivity(intent);
            } else if (viewId == R.id.app_delete) {
              intent = new Intent("android.intent.action.DELETE", appInfoUri);
              fragment.requireActivity().startActivity(intent);
            } else if (viewId == R.id.app_stop) {
              AppInfo info = fragment.appInfo;
              try {
                // Force stop goes through reflection on ActivityManagerNative. Any exception, such
                // as a missing class or method or a refused call, closes the menu and returns
                // without the toast.
                Class<?> actManagerNative = Class.forName("android.app.ActivityManagerNative");
                Method getDefault = actManagerNative.getDeclaredMethod("getDefault");
                getDefault.setAccessible(true);
                Object am = getDefault.invoke(actManagerNative);
                Method forceStopPackage = am.getClass().getMethod("forceStopPackage", new Class[]{String.class, int.class});
                forceStopPackage.setAccessible(true);
                Object[] args = new Object[]{ info.packageName, 0 };
                forceStopPackage.invoke(am, args);
              } catch (Exception e) {
                fragment.menuDialog.dismiss();
                return;
              }
              // The toast appears only after invoke has returned.
              Utils.showToast(fragment.getString(R.string.app_stopped));
            }
          }
          // Every branch that reaches this line closes the menu, including taps on unknown ids.
          fragment.menuDialog.dismiss();
        break;
        default:
          filePicker = (FilePickerDialog)this.payload;
          listView = filePicker.listView;
          chosen = (FileEntry)listView.getItemAtPosition(position);
          // The row's file goes through resolve before any check.
          filePicker.current = filePicker.resolve(chosen.name);
          // Writable directories open in place. A directory that cannot be written fails both
          // checks, so the tap does nothing. Files can be chosen only when the picker is not
          // folder-only.
          if (filePicker.current.isDirectory() && filePicker.current.canWrite()) {
            filePicker.listDirectory(filePicker.current);
          } else if (!filePicker.folderOnly && filePicker.current.isFile()) {
            // In single-select mode the previous file loses its highlight, so only one row stays
            // marked. In multi-select mode a tap toggles the row instead.
            if (filePicker.selectedEntry != null) {
              boolean folderSelectable = filePicker.folderSelectable;
              if (!folderSelectable) {
                filePicker.selectedEntry.highlighted = false;
              }
            }

            if(filePicker.folderSelectable) {
              chosen.highlighted = !chosen.highlighted;
            } else {
              chosen.highlighted = true;
            }

            filePicker.adapter.notifyDataSetChanged();
            // selectedEntry remembers this row so the next single-select tap can clear its
            // highlight.
            filePicker.selectedEntry = chosen;
            // In multi-select mode OK is enabled only while at least one row is checked, so
            // unchecking the last checked file disables it. In single-select mode any file tap
            // enables it.
            if(filePicker.folderSelectable) {
              filePicker.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(listView.getCheckedItemCount() > 0);
            } else {
              filePicker.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            }
          }
      }
  }
}
