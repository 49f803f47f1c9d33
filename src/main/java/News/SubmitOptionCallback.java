package News;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.nh.aex.Utils;
import function.OptionCallback;

import java.util.ArrayList;

/**
 * Sends the chosen option and the checkbox states as arguments to an AppTask in mode 1.
 */
public final class SubmitOptionCallback implements OptionCallback {
  public final AppsFragment fragment;
  public final String outputPath;
  public final CheckBox convertCheckBox;
  public final String[] args;
  public final CheckBox signCheckBox;
  public final ArrayList paths;
  public final DialogInterface dialog;

  public SubmitOptionCallback(AppsFragment fragment, String outputPath, CheckBox convertCheckBox, String[] args, CheckBox signCheckBox, ArrayList paths, DialogInterface dialog) {
    this.fragment = fragment;
    this.outputPath = outputPath;
    this.convertCheckBox = convertCheckBox;
    this.args = args;
    this.signCheckBox = signCheckBox;
    this.paths = paths;
    this.dialog = dialog;

  }

  @Override
  public final void accept(Object option) {
    Integer choice = (Integer)option;
    // args needs at least three entries, and paths must hold only Strings, otherwise
    // toArray throws ArrayStoreException. The second box counts only when the first is also
    // checked.
    AppTask task = new AppTask(this.fragment, 1);
    task.execute(Utils.buildArgs(
    this.outputPath,
    String.valueOf(this.convertCheckBox.isChecked()),
      this.args[2],
      String.valueOf(this.convertCheckBox.isChecked() && this.signCheckBox.isChecked()),
      String.valueOf(choice),
      (String[]) this.paths.toArray(new String[this.paths.size()])
    ));
    // Option 1 keeps the dialog open; any other option closes it.
    if (choice != 1) {
      this.dialog.cancel();
    }
  }
}
