/*
 * start runs on the main thread: it stores the argument and, for a build, captures the icon and
 * opens a progress dialog. run then does all I/O on a new thread and posts UI changes back through
 * a main-looper Handler. A build copies the template zip entry by entry, rewrites the manifest
 * through manifest and set, swaps in the captured icon and appends a properties file. It then
 * signs the temporary zip and reports through showResult. A fetch reads the page, picks an icon
 * href with the fragment's two patterns and decodes it.
 */
package dalsalix;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import apk.ApkSession;
import calvarix.ProgressHelper;

import com.nh.aex.R;
import com.nh.aex.Utils;

import otvetili.NodeVisitor;

import tam.Element;
import tam.PackageNode;
import tam.XmlAttributeHolder;

import tools.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Mode 0 builds a web app from the template in res/raw (one WebView activity that reads
 * assets/config.properties) with a Web2AppConfig: a new binary manifest, the config and the form's
 * icon, signed into the save folder, then offers to install or share it. Mode 1 fetches the icon
 * of the page at a link into the form's icon view, which stays unselected.
 */
public final class Web2AppTask implements Runnable {
    public final Web2AppFragment fragment;
    public final int mode; // 0 - build the app from a config, otherwise - fetch the icon of a link
    /**
     * Bound to the main looper, so posted results run on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A Web2AppConfig for mode 0 and a link String otherwise; run casts it to match.
     */
    public Object arg;
    /**
     * Taken from the icon view in start, so the worker thread only compresses a bitmap and never
     * touches the view.
     */
    public Bitmap icon;

    public Web2AppTask(Web2AppFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    public final void start(Object arg) {
        this.arg = arg;
        if (mode == 0) {
            // The icon is read on the main thread, before the worker starts.
            icon = Utils.toBitmap(fragment.iconView.getDrawable());
            ProgressHelper.showProgress(fragment.requireContext());
            ProgressHelper.setMessage(fragment.getString(R.string.web2app_building));
        }
        // Each call starts a new thread that reads this object's shared arg and icon fields.
        new Thread(this).start();
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                Web2AppConfig config = (Web2AppConfig) arg;
                String path = null;
                try {
                    // Spaces in the name become underscores and the version is appended, e.g. name
                    // "My App" with version "1.0" gives My_App_v1.0.apk.
                    File out = new File(Utils.getSavePath(), config.name.replace(" ", "_") + "_v" + config.versionName + ".apk");
                    // The folder is created first, because both the output file and the temporary
                    // file are placed in it.
                    out.getParentFile().mkdirs();
                    out = FileUtils.nextFreeName(out);
                    // The unsigned zip is written in the same folder; signing reads it and writes
                    // the final file.
                    File unsigned = File.createTempFile("web2app", ".apk", out.getParentFile());
                    try (ZipInputStream template = new ZipInputStream(fragment.requireContext().getResources().openRawResource(R.raw.web2app_template));
                         ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(unsigned))) {
                        byte[] buffer = new byte[65536];
                        for (ZipEntry entry; (entry = template.getNextEntry()) != null; ) {
                            // Only the name is carried over, so each new ZipEntry takes
                            // ZipOutputStream's default method and every entry is recompressed.
                            zip.putNextEntry(new ZipEntry(entry.getName()));
                            // The binary manifest is buffered whole because it must be parsed and
                            // rewritten before any of it can be written.
                            if (entry.getName().equals("AndroidManifest.xml")) {
                                ByteArrayOutputStream xml = new ByteArrayOutputStream();
                                for (int read; (read = template.read(buffer)) > 0; ) xml.write(buffer, 0, read);
                                zip.write(manifest(xml.toByteArray(), config));
                                // continue skips the plain copy below, which would otherwise also
                                // append the template's original bytes.
                                continue;
                            }
                            if (entry.getName().equals("res/drawable/icon.png")) {
                                // The template's icon bytes are never read; the captured bitmap is
                                // written as PNG instead, and PNG ignores the quality value.
                                icon.compress(Bitmap.CompressFormat.PNG, 100, zip);
                                continue;
                            }
                            for (int read; (read = template.read(buffer)) > 0; ) zip.write(buffer, 0, read);
                        }
                        Properties properties = new Properties();
                        // Every public field becomes a property of the same name through
                        // String.valueOf, e.g. versionCode 3 gives "3" and a null userAgent gives
                        // "null".
                        for (Field field : Web2AppConfig.class.getFields()) {
                            properties.setProperty(field.getName(), String.valueOf(field.get(config)));
                        }
                        // FLAG_FULLSCREEN, FLAG_KEEP_SCREEN_ON and FLAG_SECURE of WindowManager.LayoutParams
                        properties.setProperty("windowFlags", String.valueOf((config.fullscreen ? 0x400 : 0) | (config.keepScreenOn ? 0x80 : 0) | (config.blockScreenshot ? 0x2000 : 0)));
                        // windowFlags is stored in decimal, e.g. fullscreen with keepScreenOn
                        // gives 0x400 | 0x80 = 1152. The properties go into one extra entry after
                        // all template entries.
                        zip.putNextEntry(new ZipEntry("assets/config.properties"));
                        // store leaves the stream open, so the zip is finished only when the
                        // try-with-resources closes it.
                        properties.store(zip, null);
                    }
                    // Signing runs only after the try block has closed the zip, so it reads a
                    // complete file.
                    ApkSession.sign(unsigned, out);
                    unsigned.delete();
                    path = out.getAbsolutePath();
                } catch (Exception ignored) {
                    // path stays null and the error is shown instead of the result
                }
                // Copied into an effectively final local because path is reassigned and the lambda
                // cannot capture it directly.
                String result = path;
                handler.post(() -> showResult(result));
                break;
            }
            default: {
                // Any failure leaves the icon as it is.
                try {
                    // arg must be a link with a protocol; new URL throws otherwise, and the catch
                    // below swallows that.
                    URL url = new URL((String) arg);
                    String page;
                    try (Scanner scanner = new Scanner(url.openStream(), "UTF-8")) {
                        // The \A delimiter makes the whole stream one token, and an empty page
                        // gives an empty string.
                        page = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                    }
                    // Fallback used when neither pattern matches. Being root-relative, it resolves
                    // to the site root whatever the page path.
                    String href = "/favicon.ico";
                    // The shortcut-icon pattern is tried before the plain icon pattern. Both must
                    // capture the href in group 1.
                    Matcher matcher = fragment.shortcutIconPattern.matcher(page);
                    if (matcher.find()) {
                        href = matcher.group(1);
                    } else if ((matcher = fragment.iconPattern.matcher(page)).find()) {
                        href = matcher.group(1);
                    }
                    Bitmap bitmap;
                    // The href, relative or absolute, is resolved against the page URL.
                    try (InputStream in = new URL(url, href).openStream()) {
                        // decodeStream yields null for data it cannot decode, and then nothing is
                        // posted.
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                    if (bitmap != null) {
                        // A chosen icon is never replaced by a fetched one.
                        handler.post(() -> {
                            if (!fragment.iconView.isSelected()) fragment.iconView.setImageBitmap(bitmap);
                        });
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Reached only from the mode 0 path, on the main thread, and it first closes the progress
     * opened in start.
     */
    public final void showResult(String path) {
        ProgressHelper.dismissProgress();
        if (path == null) {
            Utils.showError(fragment.getString(R.string.web2app_error));
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireContext());
        builder.setTitle(R.string.info_title);
        builder.setMessage(fragment.getString(R.string.file_saved_at) + path);
        // The install and share buttons both receive the saved path and differ only by the mode
        // passed to ApkDialogClickListener.
        builder.setPositiveButton(R.string.install, new ApkDialogClickListener(fragment, path, 0));
        builder.setNeutralButton(R.string.share_title, new ApkDialogClickListener(fragment, path, 1));
        builder.setNegativeButton(R.string.close, null);
        builder.show();
    }

    /**
     * The template's manifest with the form's values; the permissions and the link filter that
     * the form leaves off are dropped.
     */
    public static byte[] manifest(byte[] template, Web2AppConfig config) throws Exception {
        // The template bytes are parsed into a tree, edited in place, then updated and serialized
        // again.
        PackageNode document = new PackageNode();
        document.visit(new NodeVisitor(template));
        Element manifest = document.findElement("manifest");
        set(manifest, "package", config.packageName);
        set(manifest, "android:versionCode", config.versionCode);
        set(manifest, "android:versionName", config.versionName);
        // INTERNET, ACCESS_FINE_LOCATION, CAMERA, RECORD_AUDIO, WRITE_EXTERNAL_STORAGE
        boolean[] needed = {true, config.geolocation, config.camera, config.microphone, config.download};
        // Listed first, since dropping an element moves the ones after it.
        ArrayList permissions = new ArrayList();
        for (Iterator all = manifest.findAll("uses-permission"); all.hasNext(); ) permissions.add(all.next());
        // needed[i] is paired by position with the i-th uses-permission, so the template must hold
        // at least these five in this order. INTERNET is always kept.
        for (int i = 0; i < needed.length; i++) {
            if (!needed[i]) ((Element) permissions.get(i)).detach();
        }
        Element application = manifest.findElement("application");
        // Theme.Material.Light.NoActionBar or Theme.Material.NoActionBar
        set(application, "android:theme", config.lightAppTheme ? 0x01030241 : 0x0103022e);
        set(application, "android:label", config.name);
        set(application, "android:forceDarkAllowed", config.forceDarkAllowed ? -1 : 0);
        Element activity = application.findElement("activity");
        set(activity, "android:excludeFromRecents", config.excludeFromRecents ? -1 : 0);
        // launchMode 3 is singleInstance, 0 standard.
        set(activity, "android:launchMode", config.launchMode ? 3 : 0);
        set(activity, "android:screenOrientation", config.orientation);
        // The activity's second intent-filter is taken as the link filter and the first is
        // skipped. next throws NoSuchElementException if there are fewer than two.
        Iterator filters = activity.findAll("intent-filter");
        filters.next();
        Element link = (Element) filters.next();
        if (config.deepLinkSupport) {
            // A malformed link throws here and fails the whole build.
            URL url = new URL(config.link);
            set(link.findElement("data"), "android:scheme", url.getProtocol());
            set(link.findElement("data"), "android:host", url.getHost());
        } else {
            // Without deep links, the whole second filter is removed from the activity.
            link.detach();
        }
        document.update();
        return document.serialize();
    }

    /**
     * A String becomes the attribute's string; an Integer its data (a number, a boolean as -1 or
     * 0, or a resource id), in the type the template gave it.
     */
    public static void set(Element element, String name, Object value) {
        // The name is matched with its prefix, e.g. "android:label". The code never adds an
        // attribute, so each name must already be on the template's element.
        XmlAttributeHolder attribute = element.attributes().findByQualifiedName(name);
        if (value instanceof String) {
            attribute.setValueAsString((String) value);
        } else {
            // Only the data word changes, so the type byte the template set is kept. Any value
            // that is not a String must be an Integer, or this cast throws.
            attribute.getValue().data.set((Integer) value);
        }
    }
}
