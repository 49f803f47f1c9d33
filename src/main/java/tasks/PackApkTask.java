package tasks;

import android.util.Pair;

import com.nh.aex.MainActivity;
import com.nh.aex.R;
import com.nh.aex.Utils;

import androidx.appcompat.app.AlertDialog;

import apk.ApkSession;
import calvarix.AsyncExecTask;
import calvarix.ProgressHelper;
import ieta.ApkInstaller;
import tools.FileUtils;
import tools.ZipUtils;

import java.io.File;
import java.util.List;

public final class PackApkTask extends AsyncExecTask
{
	public boolean failed;
	
	@Override
	public final Object doInBackground(Object param)
	{
		@SuppressWarnings("unchecked")
		List<Pair<String, Boolean>> abis = (List<Pair<String, Boolean>>) param;
		// A leftover work directory is cleared so decoding starts from an empty one.
		if(ZipUtils.getTempDir().exists()) FileUtils.deleteRecursively(ZipUtils.getTempDir());
		showMessage(MainActivity.instance.getString(R.string.unpacking_apk));
        if(ZipUtils.extractZip((String) ApkSession.source.first, 2, null))
		{
			// Only pairs whose second is true are packed, and each gives its own APK.
			for (Pair<String, Boolean> abi : abis)
			{
				if (abi.second)
				{
					String abiName = abi.first;
					showMessage(String.format(MainActivity.instance.getString(R.string.packing_apk_with_arch), abiName));
					try
					{
						// With source name app and ABI x86 the target is app_x86.apk in the output
						// directory, passed through nextFreeName.
						File apkFile = FileUtils.nextFreeName(new File(Utils.getSavePath() + "/" + ApkSession.source.second + "_" + abiName + ".apk"));
                        ZipUtils.zipDirectory(apkFile, 2, abiName);
						// The processed copy goes to a temp file beside it that then replaces the packed
						// APK; a rename works only within one file system.
						File temp = File.createTempFile("new", "", apkFile.getParentFile());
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
		// A source that does not decode packs nothing, which onPostExecute reports as the error.
		else failed = true;
		// Runs after every outcome, so the session source is cleared and the work directory
		// removed each time.
		ApkSession.source = null;
        FileUtils.deleteRecursively(ZipUtils.getTempDir());
		return null;
	}
	
	@Override
	public final void onProgress(Object progress)
	{
        ProgressHelper.setMessage((String) progress);
	}
	
	@Override
	public final void onPreExecute()
	{
        ProgressHelper.showProgress(MainActivity.instance);
	}
	
	@Override
	public final void onPostExecute(Object result)
	{
        ProgressHelper.dismissProgress();
		if(!failed)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.instance);
			builder.setTitle(R.string.info_title);
			String text = MainActivity.instance.getString(R.string.files_saved_at);
			builder.setMessage(text + Utils.getSavePath());
			builder.setPositiveButton(R.string.close, null);
			builder.show();
		}
		else Utils.showMessage(MainActivity.instance.getString(R.string.apk_pack_error_obfus));
	}
}
