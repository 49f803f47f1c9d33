package News;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.nh.aex.Utils;
import function.OptionCallback;
import task.RequestCallback;

import java.util.ArrayList;

/**
 * Sends the chosen option and the checkbox states as a post request through RequestTask type 1.
 */
public final class SubmitOptionCallback implements OptionCallback {
  public final AppListFragment fragment;
  public final String template;
  public final CheckBox firstCheckBox;
  public final String[] options;
  public final CheckBox secondCheckBox;
  public final ArrayList selectedItems;
  public final DialogInterface dialog;

  public SubmitOptionCallback(AppListFragment fragment, String template, CheckBox firstCheckBox, String[] options, CheckBox secondCheckBox, ArrayList selectedItems, DialogInterface dialog) {
    this.fragment = fragment;
    this.template = template;
    this.firstCheckBox = firstCheckBox;
    this.options = options;
    this.secondCheckBox = secondCheckBox;
    this.selectedItems = selectedItems;
    this.dialog = dialog;

  }

  @Override
  public final void accept(Object obj) {
    Integer i = (Integer)obj;
    // options needs at least three entries, and selectedItems must hold only Strings, otherwise
    // toArray throws ArrayStoreException. The second box counts only when the first is also
    // checked.
    RequestCallback task = new RequestTask(this.fragment, 1);
    task.execute(Utils.buildPostString(
    this.template,
    String.valueOf(this.firstCheckBox.isChecked()),
      this.options[2],
      String.valueOf(this.firstCheckBox.isChecked() && this.secondCheckBox.isChecked()),
      String.valueOf(i),
      (String[]) this.selectedItems.toArray(new String[this.selectedItems.size()])
    ));
    // Option 1 keeps the dialog open; any other option closes it.
    if (i != 1) {
      this.dialog.cancel();
    }
  }
}
