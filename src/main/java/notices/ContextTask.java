/*
 * When run, sets the shared progress message to the installer-processing string, using context
 * only to look that string up.
 */
package notices;

import android.content.Context;

import calvarix.ProgressHelper;

import com.nh.aex.R;

/**
 * Main-thread step run before a produced APK is installed. Kind 3 turns the progress message to
 * the installer's.
 */
public final class ContextTask implements Runnable {
	public final Context context;
	public final int kind;

	public ContextTask(Context context, int kind) {
		this.context = context;
		this.kind = kind;
	}

	@Override
	public final void run() {
		ProgressHelper.setMessage(context.getString(R.string.installer_processing));
	}
}
