/*
 * Handles the MainActivity toolbar buttons: index 0 opens the search field, and any other index
 * shows the about dialog.
 */
package News;

import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.nh.aex.MainActivity;
import com.nh.aex.R;
import com.nh.aex.Utils;

public final class MainMenuClickListener implements View.OnClickListener {
  public final int index;
  public final MainActivity activity;

  public MainMenuClickListener(MainActivity activity, int index) {
    this.index = index;
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    MainActivity activity = this.activity;
    switch(this.index) {
      case 0:
        // The menu items are toggled for search, and focus moves to the search view so typing can
        // start at once.
        activity.toggleMenuItems(false, R.id.search);
        activity.searchView.requestFocusFromTouch();
        break;
      default:
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.about_title);
        // about_message is a format string with two placeholders, filled here with fixed strings
        // and then read as HTML.
        Spanned message = News.CompatUtils.fromHtml(String.format(activity.getString(R.string.about_message), "1.36", "30.09.2025"));
        TextView textView = new TextView(activity);
        // Side padding comes from Utils.dialogPadding; the top gets 20 px.
        textView.setPadding(Utils.dialogPadding(), 20, Utils.dialogPadding(), 0);
        textView.setText(message);
        textView.setTextColor(Utils.resolveColor(android.R.attr.textColorPrimary));
        // LinkMovementMethod makes the links in the HTML message tappable.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        builder.setView(textView);
        builder.setPositiveButton(R.string.close, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }
  }
}
