/*
 * Click handler whose index decides the owner and payload types. Index 0 pastes the clipboard into
 * an AppsFragment field, 1 offers user-agent presets for a Web2App field, and 2 deletes a
 * suggestion from a HistoryPopup's stored history. Any other index hands a HistoryItem to the
 * popup's listener and closes the popup.
 */
package News;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;
import dlia.HistoryItem;
import com.nh.aex.Utils;
import dalsalix.Web2AppFragment;
import dlia.HistoryPopup;
import dlia.OnLoaded;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicReference;

public final class PopupClickListener implements View.OnClickListener {
  public final int index;
  public final Object owner;
  public final Object payload;

  public PopupClickListener(Object owner, int index, Object payload) {
    this.index = index;
    this.owner = owner;
    this.payload = payload;
  }

  @Override
  public final void onClick(View view) {
      HistoryPopup owner;
      HistoryPopup suggestionPopup;
      String key;
      String suggestion;
      boolean removed = false;

      switch(this.index) {
        case 0:
          final AppsFragment fragment = (AppsFragment)this.owner;
          EditText editText = (EditText)this.payload;
          ClipboardManager clipboard = (ClipboardManager) fragment.requireContext().getSystemService("clipboard");
          ClipData clip = clipboard.getPrimaryClip();
          if (clip != null) {
            editText.setText(clip.getItemAt(0).getText());
          }

          break;
        case 1:
          Web2AppFragment userAgentFragment = (Web2AppFragment) this.owner;
          EditText userAgentText = (EditText) this.payload;
          AlertDialog.Builder builder = new AlertDialog.Builder(userAgentFragment.requireContext());
          // The row order must match the which cases of DialogClickHandler type 6, where row 0
          // empties the field.
          CharSequence[] items = new CharSequence[]{"WebView", "Android", "iPhone", "Windows", "macOS", "Linux"};
          DialogClickHandler handler = new DialogClickHandler(6, userAgentText);
          builder.setItems(items, handler);
          builder.show();
          break;
        case 2:
          suggestionPopup = (HistoryPopup) this.owner;
          suggestion = (String) this.payload;
          key = (String) suggestionPopup.key;
          removed = false;
          AtomicReference contextRef = Utils.context;
          // History is stored as a string set under key plus _suggestions. For a non-empty
          // suggestion the set is rewritten even when nothing was removed, but the popup reloads
          // only after a removal. An empty suggestion changes nothing.
          if (!suggestion.isEmpty()) {
            ArrayList suggestions = Utils.loadHistory(key);
            if (suggestions.contains(suggestion)) {
              removed = true;
              suggestions.remove(suggestion);
            }
            // Saving as a HashSet drops both order and duplicates.
            Utils.prefs.edit().putStringSet(key.concat("_suggestions"), new HashSet(suggestions)).apply();
          }
          if (removed) {
            suggestionPopup.refreshItems();
          }
          break;
        default:
          owner = (HistoryPopup) this.owner;
          HistoryItem emoji = (HistoryItem) this.payload;
          // The popup is dismissed whether or not a listener is set.
          OnLoaded listener = (OnLoaded) owner.listener;
          if (listener != null) {
            listener.onLoaded(emoji);
          }
          ((PopupWindow) owner.popupWindow).dismiss();
      }
  }
}
