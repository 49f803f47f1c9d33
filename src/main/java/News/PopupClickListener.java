package News;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import alert.DialogParams;
import androidx.emoji2.text.novyi_2;
import com.nh.aex.Utils;
import fragment.UserAgentFragment;
import ui.EmojiSelectListener;
import ui.SuggestionPopup;
import widget.DialogBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Click handler whose index decides the owner and payload types: 0 pastes, 1 opens the user-agent
 * list, 2 removes a suggestion, and any other value delivers an emoji.
 */
public final class PopupClickListener implements View.OnClickListener {
  public final int index;
  public final Object owner;
  public final Object payload;

  public PopupClickListener(Object owner, int i, Object obj) {
    this.index = i;
    this.owner = owner;
    this.payload = obj;
  }

  @Override
  public final void onClick(View view) {
      SuggestionPopup owner;
      SuggestionPopup suggestionPopup;
      String key;
      String suggestion;
      boolean removed = false;

      switch(this.index) {
        case 0:
          final AppListFragment fragment = (AppListFragment)this.owner;
          EditText editText = (EditText)this.payload;
          ClipboardManager clipboard = (ClipboardManager) fragment.igry().getSystemService("clipboard");
          ClipData clip = clipboard.getPrimaryClip();
          if (clip != null) {
            // Only the first clip item is pasted.
            editText.setText(clip.getItemAt(0).getText());
          }

          break;
        case 1:
          UserAgentFragment userAgentFragment = (UserAgentFragment) this.owner;
          EditText userAgentText = (EditText) this.payload;
          DialogBuilder builder = new DialogBuilder(userAgentFragment.igry());
          // This order must match the row indices handled by DialogClickHandler type 6.
          CharSequence[] items = new CharSequence[]{"WebView", "Android", "iPhone", "Windows", "macOS", "Linux"};
          DialogClickHandler handler = new DialogClickHandler(6, userAgentText);
          DialogParams params = (DialogParams) builder.params;
          params.items = items;
          params.itemsListener = handler;
          builder.showListDialog();
          break;
        case 2:
          suggestionPopup = (SuggestionPopup) this.owner;
          suggestion = (String) this.payload;
          key = (String) suggestionPopup.key;
          removed = false;
          AtomicReference contextRef = Utils.contextRef;
          // An empty suggestion leaves prefs untouched. Otherwise the list is written back under
          // key plus "_suggestions" even when nothing was removed; as a set it loses order and
          // duplicates.
          if (!suggestion.isEmpty()) {
            ArrayList suggestions = Utils.getSuggestions(key);
            if (suggestions.contains(suggestion)) {
              removed = true;
              suggestions.remove(suggestion);
            }
            Utils.prefs.edit().putStringSet(key.concat("_suggestions"), new HashSet(suggestions)).apply();
          }
          // The popup is refreshed only when an entry was actually removed.
          if (removed) {
            suggestionPopup.refresh();
          }
          break;
        default:
          owner = (SuggestionPopup) this.owner;
          novyi_2 emoji = (novyi_2) this.payload;
          EmojiSelectListener listener = (EmojiSelectListener) owner.listener;
          // The popup is dismissed whether or not a listener is set.
          if (listener != null) {
            listener.onEmojiSelected(emoji);
          }
          ((PopupWindow) owner.popupWindow).dismiss();
      }
  }
}
