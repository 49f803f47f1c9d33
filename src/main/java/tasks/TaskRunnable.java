package tasks;

import actions.MainTask;

import android.content.Context;

import calvarix.ProgressHelper;

import com.nh.aex.R;
import com.nh.aex.Utils;

import ieta.ApkInstaller;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Runs one of two jobs picked by kind: 0 shows the loading dialog with the processing message, and
 * any other value fetches remote text.
 */
public final class TaskRunnable implements Runnable
{
	public final int kind;
	
	public TaskRunnable(int kind) {
		this.kind = kind;
	}
	
	@Override
	public final void run()
	{
		switch (kind) {
			case 0:
				ProgressHelper.showProgress((Context) ApkInstaller.activityRef.get());
				ProgressHelper.setMessage(((Context) ApkInstaller.activityRef.get()).getString(R.string.installer_processing));
				break;
			default:
				// Reads a remote text and hands it to the main thread. The address is the notices_url
				// setting; the app names no real notice server, so unset it is empty, the URL throws and
				// nothing is shown. Nothing is fetched once "Skip this version" stored this version code.
				if (Utils.prefs.getInt("skip_version_code", 0) == 37) break;
				try
				{
					URL url = new URL(Utils.prefs.getString("notices_url", ""));
					BufferedReader in = new BufferedReader(
				        new InputStreamReader(url.openStream()));
					StringBuilder stringBuilder=new StringBuilder();
					String inputLine;
					while ((inputLine = in.readLine()) != null)
						stringBuilder.append(inputLine).append(System.lineSeparator());
					in.close();
					// The text is handed over only after the whole stream is read; on any
					// exception nothing is posted.
					Shared.handler.post(new MainTask(13, stringBuilder));
				}
				catch (Exception unused) { }
		}
	}
}
