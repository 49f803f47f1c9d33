/*
 * Runs on the main thread after a worker job, reading the output path the job left in the shared
 * AtomicReference. The progress UI and the executor are closed first, then a null path ends in an
 * error dialog and any other path in a result dialog.
 */
package actions;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import calvarix.ProgressHelper;

import com.nh.aex.R;
import com.nh.aex.Utils;

import ieta.IntentClickListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Main-thread end of a worker job. Kind 5 closes the progress dialog and the worker's executor,
 * then shows where the APK was saved, with Install and Share, or an error when there is no path.
 */
public final class ExecutorTask implements Runnable {
	public final ExecutorService executor;
	public final Context context;
	public final AtomicReference<String> path;
	public final int kind;

	public ExecutorTask(ExecutorService executor, Context context, AtomicReference<String> path, int kind) {
		this.executor = executor;
		this.context = context;
		this.path = path;
		this.kind = kind;
	}

	@Override
	public final void run() {
		// The progress dialog is dismissed and the executor shut down before the null check, so
		// both happen on success and on failure alike.
		ProgressHelper.dismissProgress();
		executor.shutdown();
		String file = path.get();
		if (file == null) {
			Utils.showError(context.getString(R.string.clone_error));
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.info_title);
		builder.setMessage(context.getString(R.string.file_saved_at) + file);
		// Both buttons use IntentClickListener; the argument order, (context, file) against (file,
		// context), picks the constructor and so the action each button gets.
		builder.setPositiveButton(R.string.install, new IntentClickListener(context, file));
		builder.setNeutralButton(R.string.share_title, new IntentClickListener(file, context));
		builder.setNegativeButton(R.string.close, null);
		builder.show();
	}
}
