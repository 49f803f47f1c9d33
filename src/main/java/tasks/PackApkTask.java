package tasks;

import android.util.Pair;

import com.nh.aex.MainActivity;
import com.nh.aex.R;
import com.nh.aex.Utils;

import alerts.DialogParams;
import apk.ApkSession;
import background.BackgroundTask;
import background.LoadingDialog;
import dialogs.AlertBuilder;
import tools.ApkUnpacker;
import tools.FileUtils;

import java.io.File;
import java.util.List;

public final class PackApkTask extends BackgroundTask
{
	public boolean failed;
	
	@Override
	public final Object doInBackground(Object o)
	{
		@SuppressWarnings("unchecked")
		List<Pair<String, Boolean>> abis = (List<Pair<String, Boolean>>) o;
		// A leftover work directory is cleared so decoding starts from an empty one.
		if(ApkUnpacker.workDir().exists()) FileUtils.delete(ApkUnpacker.workDir());
		publishProgress(MainActivity.instance.getString(R.string.unpacking_apk));
        if(ApkUnpacker.decode((String) ApkSession.source.first, 2, null))
		{
			// Only pairs whose second is true are packed, and each gives its own APK.
			for (Pair<String, Boolean> abi : abis)
			{
				if (abi.second)
				{
					String abiName = abi.first;
					publishProgress(String.format(MainActivity.instance.getString(R.string.packing_apk_with_arch), abiName));
					try
					{
						// With source name app and ABI x86 the target is app_x86.apk in the output
						// directory, passed through uniqueFile.
						File apkFile = FileUtils.uniqueFile(new File(Utils.outputDir() + "/" + ApkSession.source.second + "_" + abiName + ".apk"));
                        ApkUnpacker.zipDirectory(apkFile, 2, abiName);
						// The processed copy goes to a temp file that then replaces the packed APK
						File temp = File.createTempFile("new", "");
						ApkSession.sign(apkFile, temp);
						temp.renameTo(apkFile);
						temp.delete();
						if(ApkSession.autoInstall) ApkInstaller.install(apkFile.getAbsolutePath());
					}
					catch (Exception unused)
					{
						// The first failure stops the remaining ABIs, and onPostExecute then shows
						// the error instead of the saved-files dialog.
						failed=true;
						break;
					}
				}
			}
		}
		// Runs after every outcome, so the session source is cleared and the work directory
		// removed each time.
		ApkSession.source = null;
        FileUtils.delete(ApkUnpacker.workDir());
		return null;
	}
	
	@Override
	public final void onProgressUpdate(Object o)
	{
        LoadingDialog.setMessage((String) o);
	}
	
	@Override
	public final void onPreExecute()
	{
        LoadingDialog.show(MainActivity.instance);
	}
	
	@Override
	public final void onPostExecute(Object o)
	{
        LoadingDialog.dismiss();
		if(!failed)
		{
			AlertBuilder servisM = new AlertBuilder(MainActivity.instance);
			servisM.setTitle(R.string.info_title);
			String text = MainActivity.instance.getString(R.string.files_saved_at);
			((DialogParams) servisM.params).message=(text + Utils.outputDir());
			servisM.setPositiveButton(R.string.close, null);
			servisM.show();
		}
		else Utils.showMessage(MainActivity.instance.getString(R.string.apk_pack_error_obfus));
	}
}
