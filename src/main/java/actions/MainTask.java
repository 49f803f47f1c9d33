/*
 * Shows a startup notice dialog on Shared.activity from the value passed in, and stores the shown
 * dialog in Shared.dialog.
 */
package actions;

import androidx.appcompat.app.AlertDialog;

import com.nh.aex.R;

import News.DialogClickListener;
import tasks.Shared;

/**
 * Main-thread step of the startup task. Kind 13 shows the fetched notice text, with %text% parts
 * in bold, and a button that skips notices for this version.
 */
public final class MainTask implements Runnable {
	public final int kind;
	public final Object value;

	public MainTask(int kind, Object value) {
		this.kind = kind;
		this.value = value;
	}

	@Override
	public final void run() {
		AlertDialog.Builder builder = new AlertDialog.Builder(Shared.activity);
		builder.setTitle(R.string.info_title);
		// value is turned into text with toString, so any object is accepted, and a null value
		// throws here.
		builder.setMessage(Shared.formatBold(value.toString()));
		builder.setPositiveButton(R.string.close, null);
		builder.setNeutralButton(R.string.skip_version, new DialogClickListener(1));
		Shared.dialog = builder.show();
	}
}
