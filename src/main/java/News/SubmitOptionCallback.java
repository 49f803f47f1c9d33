package News;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.nh.aex.Utils;
import function.OptionCallback;

import java.util.ArrayList;

/**
 * Sends the chosen option and the checkbox states as a post request through RequestTask type 1.
 */
public final class SubmitOptionCallback implements OptionCallback {
  public final AppsFragment fragment;
  public final String template;
  public final CheckBox firstCheckBox;
  public final String[] options;
  public final CheckBox secondCheckBox;
  public final ArrayList selectedItems;
  public final DialogInterface dialog;

  public SubmitOptionCallback(AppsFragment fragment, String template, CheckBox firstCheckBox, String[] options, CheckBox secondCheckBox, ArrayList selectedItems, DialogInterface dialog) {
    this.fragment = fragment;
    this.template = template;
    this.firstCheckBox = firstCheckBox;
    this.options = options;
    this.secondCheckBox = secondCheckBox;
    this.selectedItems = selectedItems;
    this.dialog = dialog;

  }

  @Override
  public final void accept(Object option) {
    Integer choice = (Integer)option;
    // options needs at least three entries, and selectedItems must hold only Strings, otherwise
    // toArray throws ArrayStoreException. The second box counts only when the first is also
    // checked.
    AppTask task = new AppTask(this.fragment, 1);
    task.execute(Utils.buildArgs(
    this.template,
    String.valueOf(this.firstCheckBox.isChecked()),
      this.options[2],
      String.valueOf(this.firstCheckBox.isChecked() && this.secondCheckBox.isChecked()),
      String.valueOf(choice),
      (String[]) this.selectedItems.toArray(new String[this.selectedItems.size()])
    ));
    // Option 1 keeps the dialog open; any other option closes it.
    if (choice != 1) {
      this.dialog.cancel();
    }
  }
}
