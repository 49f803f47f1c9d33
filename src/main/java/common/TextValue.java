/*
 * Long-click listener that shows its text in a toast and records in the preferences that the
 * long-click hint was seen. Whatever its kind, it always consumes the click.
 */
package common;

import android.view.View;

import com.nh.aex.Utils;

/**
 * Long-click handler that carries a text. Kind 1 shows the text of a tool and remembers that the
 * long-click hint was seen.
 */
public final class TextValue implements View.OnLongClickListener {
	public final int kind;
	public final String text;

	public TextValue(int kind, String text) {
		this.kind = kind;
		this.text = text;
	}

	@Override
	public final boolean onLongClick(View view) {
		Utils.showToast(text);
		Utils.prefs.edit().putBoolean("long_click_warn_seen", true).apply();
		return true;
	}
}
