/*
 * Runs one of several background jobs for an AppsFragment, chosen by the mode number given at
 * construction: a store-page lookup (0), saving or merging an app's files (1), exporting the
 * launcher icon's resource files into a zip (2), merging split APKs into one APK (3), and, for any
 * other mode, naming the APK signature schemes that verify. The AsyncExecTask callbacks branch on
 * the same mode. onPreExecute opens the progress dialog, doInBackground does the work and posts
 * String messages that onProgress shows, and onPostExecute writes the result into the fragment's
 * dialog and appInfo. Most failures inside doInBackground go to the thread's default uncaught
 * exception handler, and the job returns null, a fallback string or a partial path.
 */
package News;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.nh.aex.MainActivity;
import com.nh.aex.R;
import com.nh.aex.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import Discord.ConfigKey;
import TorroZa.ApkFile;
import TorroZa.ApkSet;
import entries.ResourceEntry;
import entries.ResourceValue;
import entries.ValueType;
import mne.ElementRef;
import mne.StyledText;
import ralnozo.ArchiveEntry;
import resource.ResourceId;
import resource.ResourceValueIterator;
import zenberel.TokenRecord;
import apk.ApkSession;
import apk.ApkUtils;
import calvarix.AsyncExecTask;
import calvarix.ProgressHelper;
import com.android.apksig.ApkVerifier;
import tools.FileUtils;
import tam.PackageNode;
import tam.XmlAttributeHolder;

public final class AppTask extends AsyncExecTask {

    /**
     * Selects the branch in every callback: 0 to 3 have their own cases, and any other value runs
     * the signature check in the default branches.
     */
    public final int mode;
    /**
     * Fragment whose appInfo, mainDialog and pendingCount these callbacks read and update on the
     * UI side.
     */
    public final AppsFragment owner;

    public AppTask(AppsFragment fragment, int mode) {
        this.mode = mode;
        this.owner = fragment;
    }

    /**
     * Returns the text from the last dot on, so "res/a/ic.webp" gives ".webp". A name with no dot
     * is returned whole with ".png" added, so "ic" gives "ic.png". The dot can sit in a directory
     * segment, since only lastIndexOf is used.
     */
    public static String getExtension(String name) {
        int index = name.lastIndexOf(".");
        return ( index != -1 ) ? name.substring(index) : name.concat(".png");
    }

    /**
     * Copies input into a new entry named path + name and closes input afterwards. The entry is
     * left open, and the next putNextEntry or close on out finishes it. Any exception, checked or
     * not, leaves through sneakyThrow, so callers need no throws clause.
     */
    public static void addToZip(ZipOutputStream out, InputStream input, String path, String name, String hash) {
        try {
            try {
                out.putNextEntry(new ZipEntry(path + name));
            } catch (ZipException zipException) {
                // the entry name is taken: retry with the last four characters of the hash
                if (!hash.isEmpty()) {
                    // Callers pass an eight-digit hex id, so packed 0x7f080012 gives "7f080012"
                    // and the retry suffix "0012". With an empty hash no entry is reopened after
                    // the failed putNextEntry, so the write below then fails instead.
                    hash = hash.substring(hash.length() - 4);
                    String filename = NameUtils.insertSuffix(path, hash, name);
                    out.putNextEntry(new ZipEntry(filename));
                }
            }
            int len;
            byte[] buffer = new byte[2048];
            // The buffered wrapper and the copy loop share one 2048-byte size, so each read fills
            // at most one buffer before it is written out.
            BufferedInputStream buffered = new BufferedInputStream(input, buffer.length);
            while ((len = buffered.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, len);
            }
            // Closing both the wrapper and the raw stream is harmless, because the second close is
            // a no-op on a closed stream.
            buffered.close();
            input.close();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Only the merge and icon-export modes dismiss progress and show the message here; the other
     * modes take no action on errors in this callback.
     */
    @Override public void onError(Exception e) {
        switch (mode) {
            case 2:
                ProgressHelper.dismissProgress();
                Utils.showError(e.getMessage());
                break;
            case 3:
                ProgressHelper.dismissProgress();
                Utils.showError(e.getMessage());
                break;
        }
    }

    /**
     * Mode 0 runs without a dialog. Mode 1 sets its message up front, while modes 2 and 3 set
     * theirs from the background thread through showMessage.
     */
    @Override public void onPreExecute() {
        switch (mode) {
            case 0:
                break;
            case 1:
                ProgressHelper.showProgress(owner.requireContext());
                ProgressHelper.setMessage(owner.getString(R.string.extract_message));
                break;
            case 2:
                ProgressHelper.showProgress(owner.requireContext());
                break;
            case 3:
                ProgressHelper.showProgress(owner.requireContext());
                break;
        }
    }

    /**
     * Returns a Boolean for mode 0, a path String or null for modes 1 to 3, and a display String
     * for the default mode. onPostExecute casts the output to the type of the same mode.
     */
    @Override public final Object doInBackground(Object param) {

        switch (mode) {
            case 0:
                Boolean isGooglePlay;
                // Reads only the first line of the response. An empty body gives null, which makes
                // contains throw; that, an unreachable host or a bad URL all land in the catch and
                // count as not on the store.
                try {
                    // The store address is a setting, so runs and tests can point it at this machine.
                    URL url = new URL(Utils.prefs.getString("store_url", "https://play.google.com/store/apps/details?id=") + owner.appInfo.packageName);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
                    String firstLine = reader.readLine();
                    reader.close();
                    isGooglePlay = firstLine.contains("base href");
                } catch (Exception e) {
                    isGooglePlay = false;
                }
                return isGooglePlay;
            case 1: {
                String[] params = (String[])param;
                AppsFragment fragment = owner;
                boolean convert = Boolean.parseBoolean(params[1]);
                boolean merge = Boolean.parseBoolean(params[2]);
                boolean sign = Boolean.parseBoolean(params[3]);
                int format = Integer.parseInt(params[4]);
                String path = params[0];
                File file = new File(path);
                // A new free name is chosen only for format 2, so other formats overwrite an
                // existing file at the path.
                if (file.exists() && format == 2) {
                    file = FileUtils.nextFreeName(file);
                    path = file.getAbsolutePath();
                }
                // With merge set, every input from index 5 is zipped into path. Otherwise only
                // params[5] is copied, and any later inputs are ignored.
                if (merge) {
                    if (convert || format == 4) {
                        path = NameUtils.appendSuffix(path, "s");
                    }
                    try {
                        FileOutputStream fos = new FileOutputStream(path);
                        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(fos));
                        int len;
                        byte[] buff = new byte[2048];
                        // params holds the output path, then convert, merge, sign and format, then
                        // the input files from index 5. Each entry is named by the last path
                        // segment, so two inputs with the same file name make putNextEntry throw.
                        for (int i = 5; i < params.length; i++) {
                            FileInputStream fileIn = new FileInputStream(params[i]);
                            BufferedInputStream origin = new BufferedInputStream(fileIn, buff.length);
                            String inputPath = params[i];
                            ZipEntry entry = new ZipEntry(inputPath.substring(inputPath.lastIndexOf("/") + 1));
                            out.putNextEntry(entry);
                            while ((len = origin.read(buff, 0, buff.length)) != -1) {
                                out.write(buff, 0, len);
                            }
                            origin.close();
                            fileIn.close();
                        }
                        out.close();
                        fos.close();
                    } catch (Exception ex) {
                        // The error is handed to the default handler and the method keeps going,
                        // so the convert and sign steps below still run on whatever file exists.
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
                    }
                    if (convert) {
                        String input = path;
                        // convert always took the suffix branch above, so input is the zip just
                        // written. The output path drops its last character.
                        path = input.substring(0, input.length() - 1);
                        try {
                            showMessage(fragment.getString(R.string.merge_message));
                            // The freshly written zip is the merge input, and the output goes to
                            // the shortened path, so the zip stays on disk beside the merged APK.
                            ApkUtils.mergeSplits(input, path, null, true);
                        } catch (Exception ex) {
                            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
                        }
                        if (sign) {
                            try {
                                showMessage(fragment.getString(R.string.signing_message));
                                // Signs in place, with the same file as source and destination, so
                                // path still names the final file afterwards.
                                ApkSession.sign(new File(path), new File(path));
                            } catch (Exception ex) {
                                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
                            }
                        }
                    }
                } else {
                    String input = params[5];
                    try {
                        Utils.copyFile(input, path);
                    } catch (Exception e) {
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                    }
                }
                // Returns the zip path for a plain merge, the merged APK path for convert, or the
                // copy target. This path comes back even after a step has failed.
                return path;
            }
            case 2:
            {
                AppsFragment fragment = owner;
                showMessage(fragment.getString(R.string.extract_message));
                String result;
                try {
                    // The zip is named from appInfo through AppsFragment.buildFileName with an
                    // "_icons.zip" ending and is written in the save directory.
                    String zipPath = Utils.getSavePath() + "/" + AppsFragment.buildFileName(fragment.appInfo ,"_icons.zip");
                    File file = new File(zipPath);
                    // Deleting first means the export never appends to or mixes with an earlier
                    // archive of the same name.
                    if (file.exists()) file.delete();
                    // The streams and the source zip close on an error as well.
                    try (FileOutputStream fos = new FileOutputStream(zipPath);
                            ZipOutputStream zipOutput = new ZipOutputStream(new BufferedOutputStream(fos));
                            ZipFile zipFile = new ZipFile(fragment.appInfo.sourcePaths[0])) {
                        // An empty ApkSet gets the installed base APK under its own name,
                        // replacing any entry with that key, so that findBase can return it. Only
                        // sourcePaths[0] is loaded, and split APKs are not searched.
                        ApkSet apks = new ApkSet();
                        ApkFile base = ApkFile.load(new File(fragment.appInfo.sourcePaths[0]), "base");
                        base.isBase = true;
                        String baseName = base.name;
                        HashMap modules = apks.files;
                        modules.remove(baseName);
                        modules.put(baseName, base);
                        ApkFile apkFile = apks.findBase();
                        if (apkFile != null) {
                            // Resolves the manifest's icon id in the base APK. A null result skips
                            // the resource export, but the scaled icon.png below is still written.
                            ResourceId iconResource = apkFile.findResource(fragment.appInfo.applicationInfo.icon);
                            if (iconResource != null) {
                                String typeName = iconResource.getTypeName();
                                String entryName = iconResource.getEntryName();
                                // This iterator yields one archive path per value of the icon
                                // resource. configs walks the entries of the same resource so that
                                // each path can be given a folder qualifier.
                                Iterator iterator = new ResourceValueIterator(
                                        iconResource,
                                        iconResource.entries(true)
                                );
                                Iterator<ResourceEntry> configs = iconResource.entries(false);
                                while (iterator.hasNext()) {
                                    String originFile = (String) iterator.next();
                                    String resSpec = null;
                                    // The config iterator is shared across the outer loop, so file
                                    // names and configs pair up in order. Each file takes the next
                                    // entry with a non-null tag. If the configs run out first,
                                    // NoSuchElementException ends the whole export, and the catch
                                    // below returns null.
                                    while (configs.hasNext()) {
                                        ResourceEntry configEntry = configs.next();
                                        ConfigKey tag = ((TokenRecord) configEntry.findNextInstance(TokenRecord.class)).getConfig();
                                        if (tag != null) {
                                            resSpec = tag.toString();
                                            break;
                                        }
                                    }
                                    if (resSpec == null) {
                                        throw new NoSuchElementException();
                                    }
                                    // Strips square brackets and the word DEFAULT from the tag
                                    // text. For example, "[-hdpi]" gives "-hdpi", and "[DEFAULT]"
                                    // gives "", so the default value lands in a folder named only
                                    // by the type, such as res/mipmap.
                                    resSpec = resSpec.replaceAll("(\\]|\\[)", "").replace("DEFAULT", "");
                                    ZipEntry data = zipFile.getEntry(originFile);
                                    String ext = getExtension(originFile);
                                    // Only XML drawables are parsed, to find the other resources
                                    // they point at, and every file type is still copied by the
                                    // addToZip call after this block.
                                    if (ext.endsWith("xml")) {
                                        PackageNode document = null;
                                        int xmlAttrId = 0;
                                        ApkFile xmlPool = apkFile;
                                        ArchiveEntry xmlEntry = xmlPool.archive.getEntry(originFile);
                                        if (xmlEntry != null) {
                                            try {
                                                document = xmlPool.readXml(xmlEntry);
                                            } catch (Exception e) {
                                                // An IOException leaves document null and the export
                                                // goes on; any other exception is rethrown and ends
                                                // the whole export through the outer catch.
                                                if (!(e instanceof IOException)) {
                                                    throw e;
                                                }
                                            }
                                        }
                                        // A drawable whose XML cannot be read is still exported,
                                        // without the resources it references.
                                        if (document != null) {
                                            // Walks every use of the first string-pool entry and
                                            // looks for the attribute holder that owns each use.
                                            // refreshStyle runs first, before usages is read.
                                            StyledText entry = (StyledText) document.stringPool().getEntry(0);
                                            entry.refreshStyle();
                                            Iterator<ElementRef> usages = entry.usages.iterator();
                                            ArrayList<Integer> toUpdate = new ArrayList<Integer>();
                                            while (usages.hasNext()) {
                                                ElementRef node = usages.next();
                                                // Reset for each use, so an attribute whose value is
                                                // not a reference records id 0 rather than the
                                                // previous use's id.
                                                xmlAttrId = 0;
                                                XmlAttributeHolder attribute = (XmlAttributeHolder) node.findNextInstance(XmlAttributeHolder.class);
                                                if (attribute != null) {
                                                    ResourceValue value = attribute.getValue();
                                                    if (value != null && value.type() == ValueType.REFERENCE) {
                                                        xmlAttrId = attribute.getResourceId();
                                                    }
                                                    // toUpdate keeps each id to one export per document,
                                                    // so three attributes pointing at the same color add
                                                    // it once, and id 0 is also handled only once.
                                                    if (!toUpdate.contains(xmlAttrId)) {
                                                        toUpdate.add(xmlAttrId);
                                                        // Skips a reference back to the icon itself, since
                                                        // the outer loop already writes every value of that
                                                        // resource.
                                                        if (xmlAttrId != fragment.appInfo.applicationInfo.icon) {
                                                            ResourceId refResource = apkFile.findResource(xmlAttrId);
                                                            if (refResource != null) {
                                                                Iterator refIterator = new ResourceValueIterator(refResource, refResource.entries(true));
                                                                Iterator<ResourceEntry> refConfigs = refResource.entries(false);
                                                                while (refIterator.hasNext()) {
                                                                    String refFile = (String) refIterator.next();
                                                                    String refTypeName = refResource.getTypeName();
                                                                    String refEntryName = refResource.getEntryName();
                                                                    // The packed id in eight hex digits becomes
                                                                    // addToZip's fallback suffix when two referenced
                                                                    // files map to the same entry name.
                                                                    String hash = String.format("%08x", refResource.packed);
                                                                    String type = null;
                                                                    while (refConfigs.hasNext()) {
                                                                        ResourceEntry configEntry = refConfigs.next();
                                                                        ConfigKey tag = ((TokenRecord) configEntry.findNextInstance(TokenRecord.class)).getConfig();
                                                                        if (tag != null) {
                                                                            type = tag.toString();
                                                                            break;
                                                                        }
                                                                    }
                                                                    if (type == null) {
                                                                        throw new NoSuchElementException();
                                                                    }
                                                                    type = type.replaceAll("(\\]|\\[)", "").replace("DEFAULT", "");
                                                                    // Referenced files use the same
                                                                    // res/<type><qualifier>/<entry><extension> layout as
                                                                    // the icon, taking the qualifier from the next
                                                                    // tagged entry of refConfigs as the outer loop does.
                                                                    addToZip(zipOutput, zipFile.getInputStream(zipFile.getEntry(refFile)), "res/" + refTypeName + type + "/" + refEntryName, getExtension(refFile), hash);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // The icon file itself is added after its references and with
                                    // an empty hash, so a duplicate name here has no renamed
                                    // retry.
                                    addToZip(zipOutput, zipFile.getInputStream(data), "res/" + typeName + resSpec + "/" + entryName, ext, "");
                                }
                            }
                            // apkFile is closed here only when findBase returned one. apks is
                            // closed separately below.
                            apkFile.close();
                        }

                        // Besides the resource files, a 100 by 100 rendering of the loaded icon
                        // drawable is stored as icon.png at the zip root.
                        Bitmap icon = Bitmap.createScaledBitmap(Utils.toBitmap(fragment.appInfo.icon), 100, 100, true);
                        String filename = "icon";
                        ByteArrayOutputStream iconStream = new ByteArrayOutputStream();
                        // PNG is lossless, so Android ignores the quality argument 0 here, and the
                        // image is not degraded.
                        icon.compress(Bitmap.CompressFormat.PNG, 0, iconStream);
                        byte[] bitmapData = iconStream.toByteArray();

                        // The root name "icon.png" cannot clash with the res/ entries, because all
                        // of those carry a folder prefix.
                        zipOutput.putNextEntry(new ZipEntry(filename + ".png"));
                        zipOutput.write(bitmapData, 0, bitmapData.length);
                        iconStream.close();

                        apks.close();
                        zipOutput.close();
                        fos.close();
                        zipFile.close();
                        result = zipPath;
                    }
                } catch (Exception ex) {
                    // Any failure, including the NoSuchElementException from running out of
                    // configs, is reported and gives a null result, and onPostExecute then shows
                    // no save message.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
                    result = null;
                }
                return result;
            }
            // Merges a base file with the split files from params index 5 into a new APK in the
            // save directory and signs it when params[3] is "true". Indexes 1, 2 and 4 are not
            // read here.
            case 3: {
                String[] params = (String[])param;
                AppsFragment fragment = owner;
                showMessage(fragment.getString(R.string.merge_message));
                String input = params[0];
                boolean sign = Boolean.parseBoolean(params[3]);
                ArrayList<String> list = new ArrayList<String>();
                if (params.length > 5) {
                    for (int i = 5; i < params.length; i++) {
                        list.add(params[i]);
                    }
                }
                // Takes the text between the last slash and the last dot, so "/d/My App.apks"
                // gives "My App". An input whose last dot comes before its last slash, or with no
                // dot at all, makes substring throw before the try block is reached.
                String filename = input.substring(input.lastIndexOf("/") + 1, input.lastIndexOf("."));
                // Spaces become underscores after ".apk" is added, so "My App" is saved as
                // "My_App.apk".
                String result = Utils.getSavePath() + "/" + filename.concat(".apk").replace(" ", "_");
                // FileUtils.nextFreeName picks the final name, so an earlier merge with the same
                // name in the save directory is not given as the target.
                result = FileUtils.nextFreeName(new File(result)).getAbsolutePath();
                try {
                    // The optional splits are passed as an array, which is empty when params holds
                    // no entries past index 4.
                    ApkUtils.mergeSplits(params[0], result, list.toArray(new String[list.size()]), false);
                    // A signing failure is reported but keeps the merged path as the result, while
                    // a merge failure below sets the result to null.
                    if (sign) {
                        try {
                            showMessage(fragment.getString(R.string.signing_message));
                            ApkSession.sign(new File(result), new File(result));
                        } catch (Exception ex) {
                            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
                        }
                    }
                } catch (Exception ex) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
                    result = null;
                }
                return result;
            }
            // Verifies the installed base APK with apksig, checking platform levels 19 to 36, and
            // turns the V1, V2 and V3 results into a label. V4 is not examined.
            default: {
                AppsFragment fragment = owner;
                String version;
                try {
                    ApkVerifier.Result info = new ApkVerifier.Builder(new File(fragment.appInfo.sourcePaths[0]))
                            .setMinCheckedPlatformVersion(19).setMaxCheckedPlatformVersion(36).build().verify();
                    boolean v1Enabled = info.isVerifiedUsingV1Scheme();
                    boolean v2Enabled = info.isVerifiedUsingV2Scheme();
                    boolean v3Enabled = info.isVerifiedUsingV3Scheme();
                    // Each number from 1 to 7 stands for one combination of the three flags, and
                    // the three switches below skip a number whenever any flag disagrees with it.
                    // For example, V1 and V2 verified with V3 not verified passes only at 2 and
                    // returns "V1 + V2". The default branches cannot be reached, because the array
                    // holds only 1 to 7.
                    for (int scheme : new int[] {1, 2, 3, 4, 5, 6, 7}) {
                        switch (scheme) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                if (v1Enabled != true) continue;
                                break;
                            case 5:
                            case 6:
                            case 7:
                                if (v1Enabled != false) continue;
                                break;
                            default: {
                                throw new NullPointerException();
                            }
                        }
                        switch (scheme) {
                            case 1:
                            case 2:
                            case 5:
                            case 6:
                                if (v2Enabled != true) continue;
                                break;
                            case 3:
                            case 4:
                            case 7:
                                if (v2Enabled != false) continue;
                                break;
                            default: {
                                throw new NullPointerException();
                            }
                        }
                        switch (scheme) {
                            case 1:
                            case 3:
                            case 5:
                            case 7:
                                if (v3Enabled != true) continue;
                                break;
                            case 2:
                            case 4:
                            case 6:
                                if (v3Enabled != false) continue;
                                break;
                            default: {
                                throw new NullPointerException();
                            }
                        }
                        switch (scheme) {
                            case 1:
                                return "V1 + V2 + V3";
                            case 2:
                                return "V1 + V2";
                            case 3:
                                return "V1 + V3";
                            case 4:
                                return "V1";
                            case 5:
                                return "V2 + V3 (Android 7.0+)";
                            case 6:
                                return "V2 (Android 7.0+)";
                            case 7:
                                return "V3 (Android 9.0+)";
                            default: {
                                throw new NullPointerException();
                            }
                        }
                    }
                    // Reached only when none of the three schemes verified, because no number in
                    // the list stands for all three flags being false.
                    return MainActivity.instance.getString(R.string.check_failed);
                } catch (Exception ex) {
                    // A verifier exception is reported and becomes the same check_failed text,
                    // which onPostExecute then shows in red.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
                    version = fragment.getString(R.string.check_failed);
                }
                return version;
            }
        }
    }

    /**
     * Receives the Strings posted from doInBackground and puts them into the shared progress
     * dialog.
     */
    @Override public void onProgress(Object progress) {
        switch (mode) {
            case 0:
                break;
            case 1:
                // While other save tasks are still pending on the fragment, their messages do not
                // overwrite the dialog.
                if (owner.pendingCount == 0) {
                    ProgressHelper.setMessage((String)progress);
                }
                break;
            case 2: {
                ProgressHelper.setMessage((String)progress);
                break;
            }
            case 3: {
                ProgressHelper.setMessage((String)progress);
                break;
            }
        }
    }

    @Override public final void onPostExecute(Object output) {

        switch (mode) {
            case 0: {
                AppsFragment fragment = owner;
                // The result decides whether the store row is visible and is also stored on
                // appInfo for later reads.
                boolean googlePlay = ((Boolean)output);
                View playStoreRow = fragment.mainDialog.findViewById(R.id.app_lineGooglePlay);
                playStoreRow.setVisibility((googlePlay) ? View.VISIBLE : View.GONE);
                fragment.appInfo.onPlayStore = googlePlay;
                break;
            }
            case 1: {
                AppsFragment fragment = owner;
                String input = (String)output;
                // Several mode-1 tasks share the fragment's counter and a single progress dialog.
                // Each finished task decrements the counter, stopping at zero, and only the task
                // that brings it to zero shows its own path and closes the dialog.
                if (fragment.pendingCount != 0) fragment.pendingCount--;
                if (fragment.pendingCount == 0) {
                    fragment.showSaveResult(input, "", false);
                    ProgressHelper.dismissProgress();
                }
                break;
            }
            case 2: {
                String result = (String)output;
                ProgressHelper.dismissProgress();
                // A null result means the export failed and was already reported, so only the
                // dialog is closed.
                if (result != null) {
                    owner.showSaveResult(result, "", false);
                }
                break;
            }
            case 3: {
                AppsFragment fragment = owner;
                String result = (String)output;
                ProgressHelper.dismissProgress();
                // The final true argument and the error text are passed only by this merge mode. A
                // null result still reaches showSaveResult, together with the convert_file_error
                // text.
                String message = (result != null) ? "" : fragment.getString(R.string.convert_file_error);
                fragment.showSaveResult(result, message, true);
                break;
            }
            default: {
                AppsFragment fragment = owner;
                String signature = (String)output;
                TextView sigView = (TextView) fragment.mainDialog.findViewById(R.id.app_signature);
                // Failure is recognised by comparing the label text with the two localized
                // strings, so any other label keeps the view's default color.
                if (signature.equals(fragment.getString(R.string.check_failed)) || signature.equals(fragment.getString(R.string.sign_verify_not_support))) {
                    // The value is an ARGB color: opaque, full red, no green or blue.
                    sigView.setTextColor(0xffff0000);
                }
                fragment.appInfo.signature = signature;
                sigView.setText(signature);
                break;
            }
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, so the compiler requires no throws
        // clause, while at run time the original checked exception is thrown unchanged. The
        // RuntimeException return type lets callers write "throw sneakyThrow(t)" so the compiler
        // sees the path end.
        throw (T) thrown;
    }
}
