/*
 * Clones an APK on a worker thread: derives a free output path from the source file name, clones
 * into it with the entered text, installs the result when the checkbox is ticked, and always posts
 * an ExecutorTask with a path holder that is null after a failed clone.
 */
package tasks;

import actions.ExecutorTask;

import android.content.Context;
import android.os.Handler;
import android.widget.CheckBox;
import android.widget.EditText;

import cloner.ApkCloner;

import com.nh.aex.Utils;

import ieta.ApkInstaller;
import notices.ContextTask;
import tools.FileUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;

public final class CloneRunnable implements Runnable
{
	public final CheckBox checkBox;
	public final String apkPath;
	public final String appName;
	public final EditText input;
	public final Handler handler;
	public final Context context;
	public final ExecutorService executor;
	
	public CloneRunnable(CheckBox checkBox, String apkPath, String appName, EditText input, Handler handler, Context context, ExecutorService executor)
	{
		this.checkBox = checkBox;
		this.apkPath = apkPath;
		this.appName = appName;
		this.input = input;
		this.handler = handler;
		this.context = context;
		this.executor = executor;
	}
	
	@Override
	public final void run()
	{
		String applicationName=appName;
		EditText editText=input;
		Handler mainHandler=handler;
		Context mainActivity=context;
		boolean autoApk=checkBox.isChecked();
        // For /sdcard/My App.apk this keeps My App, dropping the directory and the last four
        // characters, and appends _clone.apk; with no slash, lastIndexOf gives -1, so the name
        // starts at index 0.
        String outputFileName = apkPath.substring(apkPath.lastIndexOf("/") + 1, apkPath.length() - 4) + "_clone.apk";
		// Spaces become underscores, giving My_App_clone.apk under the save path.
		outputFileName = Utils.getSavePath() + "/" + outputFileName.replace(" ", "_");
		AtomicReference<String> outputPath = new AtomicReference<>(outputFileName);
		outputFileName = FileUtils.nextFreeName(new File(outputFileName)).getAbsolutePath();
		// The reference now holds the path nextFreeName returned, not the first guess.
		outputPath.set(outputFileName);
		boolean success = true;
		try
		{
			ApkCloner.cloneApk(apkPath, applicationName, outputFileName, editText.getText().toString());
		}
		catch (Exception unused)
		{
			success = false;
			outputPath.set(null);
		}
        // Install runs only after a clone that did not throw; an install exception goes to the
        // default uncaught-exception handler instead of ending this thread.
        if (success && autoApk)
        {
			try
			{
				mainHandler.post(new ContextTask(mainActivity, 3));
				ApkInstaller.install(outputPath.get());
			}
			catch (Exception err) { Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), err); }
        }
		// Posted on success and on failure alike, so the main thread always gets the result.
		mainHandler.post(new ExecutorTask(executor, mainActivity, outputPath, 5));
	}
}
