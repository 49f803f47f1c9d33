package TorroZa;

import News.AppsFragment;

import android.os.Handler;
import android.util.Pair;
import android.view.View;
import android.view.WindowInsets;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import apk.ApkSession;

import dalsalix.DialogShowListener;
import dalsalix.InstallRunnable;

import com.nh.aex.MainActivity;
import com.nh.aex.R;
import com.nh.aex.Utils;

import dlia.ConvertDialogAdapter;
import dlia.FileSelectionListener;

import ieta.ApkInstaller;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import tasks.ItemClickHandler;

/**
 * One object serves the picker and window-insets callbacks, and kind (fixed in the constructor)
 * picks the behaviour: 4 installs a picked file, 5 converts it, 6 splits it by ABI.
 */
public final class Dispatcher implements FileSelectionListener, View.OnApplyWindowInsetsListener {
  public final int kind;

  public Dispatcher(int kind) {
    this.kind = kind;
  }//end of constructor of Dispatcher

  @Override
  public void onHistoryChanged(ArrayList history) {
  }

  @Override
  public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
    v.setBackgroundColor(Utils.resolveColor(R.attr.colorPrimary));
    return insets;
  }

  @Override
  public void onFileSelected(File file) {
    // Kind 4 installs the file directly. Kind 5 hands it to the fragment, and every other kind
    // offers an architecture split.
    switch (kind) {
      case 4:
        ApkInstaller.install(file.getAbsolutePath());
        return;
      case 5: {
        MainActivity activity = MainActivity.instance;
        AppsFragment fragment = activity.currentScreen == 1 ? activity.listState.mainList : null;
        if (fragment == null) {
          activity.showScreen(1);
          MainActivity.instance.bottomNavigation.setSelectedItemId(R.id.home);
          // The fragment is null here, so the path is opened by an InstallRunnable posted 500 ms
          // later. A no-argument Handler needs a Looper on the current thread.
          new Handler().postDelayed(new InstallRunnable(file, 0), 500L);
        }
        else {
          fragment.showConvertDialog(file.getAbsolutePath());
        }
        if (Utils.isEnabled())
          Utils.logEvent("CONVERT");
        return;
      }
      default: {
        String path = file.getAbsolutePath();
        if (Utils.isEnabled())
          Utils.logEvent("SPLIT");
        // Collects the distinct ABI folder names under lib/, stopping once more than three are found
        ArrayList libs = new ArrayList();
        try {
          ZipFile zipFile = new ZipFile(path);
          Enumeration<? extends ZipEntry> entries = zipFile.entries();
          while (entries.hasMoreElements()) {
            String name = entries.nextElement().getName();
            if (name.startsWith("lib/")) {
              // For example, "lib/arm64-v8a/libx.so" splits into three parts, and part 1 is the
              // ABI folder. A bare "lib/" gives one part and is skipped.
              String[] parts = name.split("/");
              if (parts.length > 1 && !libs.contains(parts[1])) {
                libs.add(parts[1]);
              }
            }
            if (libs.size() > 3)
              break;
          }
          zipFile.close();
        }catch (IOException unused) {
          Utils.showError(MainActivity.instance.getString(R.string.damaged_file));
          return;
        }

        // No ABIs and a single ABI each end with a message. The dialog appears only for two or
        // more.
        if (libs.isEmpty()) {
          Utils.showMessage(
            MainActivity.instance.getString(R.string.no_nativeLibs_alert));
        }
        else if (libs.size() < 2) {
          Utils.showMessage(String.format(
            MainActivity.instance.getString(R.string.one_arch_alert),
            libs.get(0)));
        }
        else {
          ArrayList list = new ArrayList();
          for (int i = 0; i < libs.size(); i++) {
            // Every ABI starts out checked.
            list.add(new Pair((String) libs.get(i), Boolean.TRUE));
          }
          AlertDialog.Builder builder = new AlertDialog.Builder(
            MainActivity.instance);
          builder.setTitle(R.string.select_archs_title);
          View view = View.inflate(
            MainActivity.instance, R.layout.split_dialog, null);

          CheckBox sign = view.findViewById(R.id.sign_checkbox);

          RecyclerView listView = view.findViewById(R.id.multiChoiceItems);

          listView.setNestedScrollingEnabled(false);
          ConvertDialogAdapter adapter = new ConvertDialogAdapter(
            MainActivity.instance, list);
          adapter.firstItemEnabled = true;
          adapter.listener = new ItemClickHandler(adapter, 1);
          listView.setAdapter(adapter);
          builder.setView(view);
          builder.setPositiveButton(R.string.main_split, null);
          builder.setNegativeButton(R.string.cancel, null);
          ApkSession.dialog = builder.create();
          // The positive button gets no listener here. The show listener receives the adapter, the
          // install checkbox and the archive path once the dialog shows.
          ApkSession.dialog.setOnShowListener(new DialogShowListener(adapter, sign, path, 3));
          ApkSession.dialog.show();
        }
        return;
      }
    }
  }//end of onFileSelected

}
