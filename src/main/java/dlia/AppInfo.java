/*
 * Builds a display snapshot of one installed package. fromApplicationInfo gathers the base and
 * split APK paths, sums their sizes, asks the package manager from Utils for the PackageInfo,
 * loads the label and icon, and derives an ABI label. Most other fields keep their defaults for
 * other code to fill. Any exception along the way gives null instead of a partly filled object.
 */
package dlia;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.drawable.BitmapDrawable;

import com.nh.aex.MainActivity;
import com.nh.aex.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

public final class AppInfo {
	public String label;
	public String lastUpdated;
	public String description;
	public String note;
	public String packageName;
	public String versionName;
	public String versionCode;
	public String installer;
	public ArrayList files;
	public String category;
	public ApplicationInfo applicationInfo;
	public PackageInfo packageInfo;
	public long lastModified;
	public long totalSize;
	public BitmapDrawable icon;
	public Boolean checkedState;
	public boolean selected;
	public boolean enabled;
	public boolean starred;
	public boolean marked;
	public boolean multipleSources;
	public int flags;
	public Signature[] signatures;
	public String abi;
	public String[] sourcePaths;
	public String[] splitPaths;
	public String launchActivity;
	public String uid;
	public ArrayList permissions;
	public String[] dataPaths;
	public boolean system;
	public String signature;
	public Boolean onPlayStore;
	public boolean protectedApp;
	public boolean checkStopped;
	/**
	 * Each instance owns its own formatter, so none is shared between objects.
	 */
	public final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy HH:mm");

	public static AppInfo fromApplicationInfo(ApplicationInfo applicationInfo) {
		ArrayList<String> files = new ArrayList<>();
		files.add(applicationInfo.sourceDir);
		if (applicationInfo.splitPublicSourceDirs != null)
			files.addAll(Arrays.asList(applicationInfo.splitPublicSourceDirs));

		try {
			String packageName = applicationInfo.packageName;
			long totalSize = 0L;
			int validFiles = 0;
			// File.length returns 0 for a missing path, so such a path adds nothing to totalSize,
			// while validFiles still counts every path; multipleSources is therefore true whenever
			// any split path is listed.
			for (String file : files) {
				File f = new File(file);
				totalSize += f.length();
				validFiles++;
			}
			// getPackageInfo throws when the package is not found, and the catch below turns that
			// into a null result.
			PackageInfo packageInfo = Utils.getPackageManager().getPackageInfo(packageName, 4289);
			AppInfo appInfo = new AppInfo();
			appInfo.applicationInfo = applicationInfo;
			appInfo.packageInfo = packageInfo;
			appInfo.label = (String) applicationInfo.loadLabel(Utils.getPackageManager());
			appInfo.packageName = applicationInfo.packageName;
			appInfo.versionName = packageInfo.versionName;
			appInfo.versionCode = String.valueOf(packageInfo.versionCode);
			// Only the base APK's modification time is used; split files are ignored here.
			appInfo.lastModified = new File(applicationInfo.sourceDir).lastModified();
			appInfo.icon = Utils.loadIcon(MainActivity.instance, applicationInfo, null);
			appInfo.totalSize = totalSize;
			appInfo.multipleSources = validFiles > 1;
			appInfo.enabled = applicationInfo.enabled;
			appInfo.sourcePaths = files.toArray(new String[files.size()]);
			// Derive the ABI label from the native library directory name
			String abiPath = applicationInfo.nativeLibraryDir;
			// A missing directory (listFiles null) gives "ALL"; otherwise suffixes are tested in
			// order, e.g. .../lib/arm64 fails "arm" and matches "arm64", .../lib/x86_64 matches
			// "64", and any other suffix falls to "x86".
			appInfo.abi = new File(abiPath).listFiles() == null ? "ALL" : abiPath.endsWith("arm") ? "ARM" : abiPath.endsWith("arm64") ? "ARM64" : abiPath.endsWith("64") ? "x86_64" : "x86";
			return appInfo;
		}
		catch (Exception ignored) {}
		return null;
	}
}
