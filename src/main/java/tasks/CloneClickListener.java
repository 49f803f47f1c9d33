/*
 * Starts an APK clone when the dialog button is pressed: shows the progress display with the
 * cloning message, then runs a CloneRunnable on a new single-thread executor, passing the dialog's
 * checkbox and input field, the APK path and name, and a main-thread handler.
 */
package tasks;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.nh.aex.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import calvarix.ProgressHelper;

public final class CloneClickListener implements DialogInterface.OnClickListener
{
	public final Context context;
	public final CheckBox checkBox;
    public final String apkPath;
    public final String appName;
    public final EditText input;
	
	public CloneClickListener(Context context, CheckBox checkBox, String apkPath, String appName, EditText input)
	{
		this.context = context;
		this.checkBox = checkBox;
        this.apkPath = apkPath;
        this.appName = appName;
        this.input = input;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		Context mainActivity=context;
		String applicationName=appName;
		EditText editText=input;
		ProgressHelper.showProgress(mainActivity);
		ProgressHelper.setMessage(mainActivity.getString(R.string.cloning_messsage));
		// The runnable works off the main thread and reaches the UI only through this handler.
		Handler mainHandler = new Handler(Looper.getMainLooper());
		ExecutorService executor = Executors.newSingleThreadExecutor();
        // The executor is handed to the runnable too, which forwards it to the task it posts when
        // done.
        executor.execute(new CloneRunnable(checkBox, apkPath, applicationName, editText, mainHandler, mainActivity, executor));
	}
}
