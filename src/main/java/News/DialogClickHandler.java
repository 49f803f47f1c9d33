/*
 * Click handler for many dialogs. The type given at construction selects the action, and payload
 * is cast to what that type needs: an AppsFragment, an OptionCallback, the MainActivity, an
 * Intent, a String, a StringBuilder or an EditText, and for any type above 6 a FilePickerDialog. A
 * payload of the wrong type throws ClassCastException only when the button is pressed. which
 * matters only for type 6.
 */
package News;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.SparseBooleanArray;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import com.nh.aex.MainActivity;
import com.nh.aex.Utils;
import function.OptionCallback;
import dlia.FileEntry;
import dlia.FilePickerDialog;
import dlia.FileSelectionListener;

import java.util.ArrayList;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
  public final int type;
  public final Object payload;

  public DialogClickHandler(int type, Object payload) {
    this.type = type;
    this.payload = payload;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
      FilePickerDialog filePicker;
      String absolutePath;
      ListView listView;
      switch(this.type) {
        case 0:
          AppsFragment fragment = (AppsFragment)this.payload;
          // The cache is cleared before AppTask mode 2 starts.
          tools.FileUtils.clearTempDirs();
          (new AppTask(fragment, 2)).execute(null);
          break;
        case 1:
          OptionCallback callback = (OptionCallback)this.payload;
          // The dialog must be an AlertDialog whose list view carries an Integer tag by the time
          // OK is pressed. Option 1 is never forwarded; any other value goes to the callback.
          Integer selectedOption = (Integer)((AlertDialog)dialog).getListView().getTag();
          if (selectedOption.intValue() != 1) {
            callback.accept(selectedOption);
          }
          break;
        case 2:
          MainActivity activity = (MainActivity)this.payload;
          // permissionDialog is nulled after the request has been made.
          activity.requestStoragePermission();
          activity.permissionDialog = null;
          break;
        // Starts the intent from the context held in Utils.context, not from the dialog.
        case 3:
          ((Context) Utils.context.get()).startActivity((Intent)this.payload);
          break;
        case 4:
          Utils.copyText((String)this.payload);
          break;
        case 5:
          // Unlike type 4, an empty builder copies nothing.
          String text = ((StringBuilder)this.payload).toString();
          if (!text.isEmpty()) {
            Utils.copyText(text);
          }
          break;
        case 6:
          EditText editText = (EditText)this.payload;
          // which is the picked row, in the order WebView, Android, iPhone, Windows, macOS, Linux
          // built in PopupClickListener; row 0 empties the field and the other rows embed the
          // current WebView version.
          switch(which) {
            case 0:
              editText.setText("");
              break;
            case 1:
              editText.setText("Mozilla/5.0 (Linux; Android 12) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/" + Utils.getWebViewVersion() + " Mobile Safari/537.36");
              break;
            case 2:
              editText.setText("Mozilla/5.0 (iPhone; CPU iPhone OS 15_6 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) CriOS/" + Utils.getWebViewVersion() + " Mobile/15E148 Safari/604.1");
              break;
            case 3:
              editText.setText("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/" + Utils.getWebViewVersion() + " Safari/537.36");
              break;
            case 4:
              editText.setText("Mozilla/5.0 (Macintosh; Intel Mac OS X 12_5_1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/" + Utils.getWebViewVersion() + " Safari/537.36");
              break;
            case 5:
              editText.setText("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/" + Utils.getWebViewVersion() + " Safari/537.36");
          }
          break;
        default:
          // Every type above 6 confirms a file picker.
          filePicker = (FilePickerDialog)this.payload;
          listView = filePicker.listView;
          absolutePath = filePicker.currentDir.getAbsolutePath();
          // selectedOption picks which stored path receives the folder now shown: 1 is
          // default_path, 2 is save_path, and so on up to 8 for install_path. Other values store
          // nothing but still notify the listener.
          switch(filePicker.selectedOption - 1) {
            case 0:
              Utils.prefs.edit().putString("default_path", absolutePath).apply();
              break;
            case 1:
              Utils.prefs.edit().putString("save_path", absolutePath).apply();
              break;
            case 2:
              Utils.prefs.edit().putString("convert_path", absolutePath).apply();
              break;
            case 3:
              Utils.prefs.edit().putString("clone_path", absolutePath).apply();
              break;
            case 4:
              Utils.prefs.edit().putString("split_path", absolutePath).apply();
              break;
            case 5:
              Utils.prefs.edit().putString("web2app_path", absolutePath).apply();
              break;
            case 6:
              Utils.prefs.edit().putString("rename_path", absolutePath).apply();
              break;
            case 7:
              Utils.prefs.edit().putString("install_path", absolutePath).apply();
          }

          FileSelectionListener listener = filePicker.listener;
          if (listener != null) {
            // A folder-only picker returns its current folder. A multi-select picker returns every
            // checked row resolved to a file. Otherwise the file last tapped in ItemClickListener
            // is returned.
            if (filePicker.folderOnly) {
              listener.onFileSelected(filePicker.currentDir);
            } else if (filePicker.folderSelectable) {
              SparseBooleanArray checked = listView.getCheckedItemPositions();
              ArrayList resultList = new ArrayList();
              for(int j = 0; j < checked.size(); ++j) {
                int position = checked.keyAt(j);
                // SparseBooleanArray can keep entries for rows that were unchecked, so the value
                // is tested as well as the key.
                if (checked.valueAt(j)) {
                  resultList.add(filePicker.resolve(((FileEntry)listView.getItemAtPosition(position)).name));
                }
              }
              filePicker.listener.onHistoryChanged(resultList);
            } else {
              listener.onFileSelected(filePicker.current);
            }
          }
      }
  }
}
