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

import tools.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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
    public static final String ANDROID_URI = "http://schemas.android.com/apk/res/android";
    /**
     * Android attribute names with their resource ids, ascending. They open the string pool, so
     * the resource map lines up with them.
     */
    public static final String[] ATTR_NAMES = {"theme", "label", "icon", "name", "exported", "excludeFromRecents", "launchMode", "screenOrientation", "scheme", "host", "minSdkVersion", "versionCode", "versionName", "targetSdkVersion", "forceDarkAllowed"};
    public static final int[] ATTR_IDS = {0x01010000, 0x01010001, 0x01010002, 0x01010003, 0x01010010, 0x01010017, 0x0101001d, 0x0101001e, 0x01010027, 0x01010028, 0x0101020c, 0x0101021b, 0x0101021c, 0x01010270, 0x0101058c};

    public final Web2AppFragment fragment;
    public final int mode; // 0 - build the app from a config, otherwise - fetch the icon of a link
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ArrayList<String> strings = new ArrayList<>(Arrays.asList(ATTR_NAMES));
    public final ByteArrayOutputStream nodes = new ByteArrayOutputStream();
    public Object arg;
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
        new Thread(this).start();
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                Web2AppConfig config = (Web2AppConfig) arg;
                String path = null;
                try {
                    File out = new File(Utils.getSavePath(), config.name.replace(" ", "_") + "_v" + config.versionName + ".apk");
                    out.getParentFile().mkdirs();
                    out = FileUtils.nextFreeName(out);
                    File unsigned = File.createTempFile("web2app", ".apk", out.getParentFile());
                    try (ZipInputStream template = new ZipInputStream(fragment.requireContext().getResources().openRawResource(R.raw.web2app_template));
                         ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(unsigned))) {
                        byte[] buffer = new byte[65536];
                        for (ZipEntry entry; (entry = template.getNextEntry()) != null; ) {
                            if (entry.getName().equals("AndroidManifest.xml")) continue;
                            zip.putNextEntry(new ZipEntry(entry.getName()));
                            if (entry.getName().equals("res/drawable/icon.png")) {
                                icon.compress(Bitmap.CompressFormat.PNG, 100, zip);
                                continue;
                            }
                            for (int read; (read = template.read(buffer)) > 0; ) zip.write(buffer, 0, read);
                        }
                        zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                        zip.write(manifest(config));
                        Properties properties = new Properties();
                        for (Field field : Web2AppConfig.class.getFields()) {
                            properties.setProperty(field.getName(), String.valueOf(field.get(config)));
                        }
                        // FLAG_FULLSCREEN, FLAG_KEEP_SCREEN_ON and FLAG_SECURE of WindowManager.LayoutParams
                        properties.setProperty("windowFlags", String.valueOf((config.fullscreen ? 0x400 : 0) | (config.keepScreenOn ? 0x80 : 0) | (config.blockScreenshot ? 0x2000 : 0)));
                        zip.putNextEntry(new ZipEntry("assets/config.properties"));
                        properties.store(zip, null);
                    }
                    ApkSession.sign(unsigned, out);
                    unsigned.delete();
                    path = out.getAbsolutePath();
                } catch (Exception ignored) {
                    // path stays null and the error is shown instead of the result
                }
                String result = path;
                handler.post(() -> showResult(result));
                break;
            }
            default: {
                // Any failure leaves the icon as it is.
                try {
                    URL url = new URL((String) arg);
                    String page;
                    try (Scanner scanner = new Scanner(url.openStream(), "UTF-8")) {
                        page = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                    }
                    String href = "/favicon.ico";
                    Matcher matcher = fragment.shortcutIconPattern.matcher(page);
                    if (matcher.find()) {
                        href = matcher.group(1);
                    } else if ((matcher = fragment.iconPattern.matcher(page)).find()) {
                        href = matcher.group(1);
                    }
                    Bitmap bitmap;
                    try (InputStream in = new URL(url, href).openStream()) {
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

    public final void showResult(String path) {
        ProgressHelper.dismissProgress();
        if (path == null) {
            Utils.showError(fragment.getString(R.string.web2app_error));
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireContext());
        builder.setTitle(R.string.info_title);
        builder.setMessage(fragment.getString(R.string.file_saved_at) + path);
        builder.setPositiveButton(R.string.install, new ApkDialogClickListener(fragment, path, 0));
        builder.setNeutralButton(R.string.share_title, new ApkDialogClickListener(fragment, path, 1));
        builder.setNegativeButton(R.string.close, null);
        builder.show();
    }

    /**
     * The built app's AndroidManifest.xml in binary XML: the string pool (UTF-16), the resource
     * ids of the android attributes, then the namespace and element chunks.
     */
    public final byte[] manifest(Web2AppConfig config) throws Exception {
        put(nodes, 0x00100100, 4);
        put(nodes, 24, 4);
        put(nodes, 1, 4);
        put(nodes, -1, 4);
        put(nodes, index("android"), 4);
        put(nodes, index(ANDROID_URI), 4);
        begin("manifest", "package", config.packageName, "versionCode", config.versionCode, "versionName", config.versionName);
        begin("uses-sdk", "minSdkVersion", 21, "targetSdkVersion", 29);
        end("uses-sdk");
        permission("android.permission.INTERNET", true);
        permission("android.permission.ACCESS_FINE_LOCATION", config.geolocation);
        permission("android.permission.CAMERA", config.camera);
        permission("android.permission.RECORD_AUDIO", config.microphone);
        permission("android.permission.WRITE_EXTERNAL_STORAGE", config.download);
        // Theme.Material.Light.NoActionBar or Theme.Material.NoActionBar; the icon is the
        // template's drawable/icon.
        begin("application", "theme", new int[]{config.lightAppTheme ? 0x01030241 : 0x0103022e}, "label", config.name, "icon", new int[]{0x7f020000}, "forceDarkAllowed", config.forceDarkAllowed);
        // launchMode 3 is singleInstance, 0 standard.
        begin("activity", "name", "com.nh.webapp.WebActivity", "exported", true, "excludeFromRecents", config.excludeFromRecents, "launchMode", config.launchMode ? 3 : 0, "screenOrientation", config.orientation);
        begin("intent-filter");
        begin("action", "name", "android.intent.action.MAIN");
        end("action");
        begin("category", "name", "android.intent.category.LAUNCHER");
        end("category");
        end("intent-filter");
        if (config.deepLinkSupport) {
            URL link = new URL(config.link);
            begin("intent-filter");
            begin("action", "name", "android.intent.action.VIEW");
            end("action");
            begin("category", "name", "android.intent.category.DEFAULT");
            end("category");
            begin("category", "name", "android.intent.category.BROWSABLE");
            end("category");
            begin("data", "scheme", link.getProtocol(), "host", link.getHost());
            end("data");
            end("intent-filter");
        }
        end("activity");
        end("application");
        end("manifest");
        put(nodes, 0x00100101, 4);
        put(nodes, 24, 4);
        put(nodes, 1, 4);
        put(nodes, -1, 4);
        put(nodes, index("android"), 4);
        put(nodes, index(ANDROID_URI), 4);

        byte[] pool = stringPool(strings);
        ByteArrayOutputStream xml = new ByteArrayOutputStream();
        put(xml, 0x00080003, 4);
        put(xml, 8 + pool.length + 8 + 4 * ATTR_IDS.length + nodes.size(), 4);
        xml.write(pool);
        put(xml, 0x00080180, 4);
        put(xml, 8 + 4 * ATTR_IDS.length, 4);
        for (int id : ATTR_IDS) put(xml, id, 4);
        nodes.writeTo(xml);
        return xml.toByteArray();
    }

    public final void permission(String name, boolean needed) {
        if (needed) {
            begin("uses-permission", "name", name);
            end("uses-permission");
        }
    }

    /**
     * Attributes come as name, value pairs in resource-id order ("package", which has none,
     * first). A String is a string, an Integer a decimal, a Boolean a boolean and an int[] a
     * reference.
     */
    public final void begin(String element, Object... attrs) {
        int count = attrs.length / 2;
        put(nodes, 0x00100102, 4);
        put(nodes, 36 + 20 * count, 4);
        put(nodes, 1, 4);
        put(nodes, -1, 4);
        put(nodes, -1, 4);
        put(nodes, index(element), 4);
        put(nodes, 0x00140014, 4);
        put(nodes, count, 2);
        put(nodes, 0, 6);
        for (int i = 0; i < attrs.length; i += 2) {
            String name = (String) attrs[i];
            Object value = attrs[i + 1];
            put(nodes, name.equals("package") ? -1 : index(ANDROID_URI), 4);
            put(nodes, index(name), 4);
            put(nodes, value instanceof String ? index((String) value) : -1, 4);
            put(nodes, 8, 3);
            if (value instanceof String) {
                put(nodes, 0x03, 1);
                put(nodes, index((String) value), 4);
            } else if (value instanceof Boolean) {
                put(nodes, 0x12, 1);
                put(nodes, (Boolean) value ? -1 : 0, 4);
            } else if (value instanceof int[]) {
                put(nodes, 0x01, 1);
                put(nodes, ((int[]) value)[0], 4);
            } else {
                put(nodes, 0x10, 1);
                put(nodes, (Integer) value, 4);
            }
        }
    }

    public final void end(String element) {
        put(nodes, 0x00100103, 4);
        put(nodes, 24, 4);
        put(nodes, 1, 4);
        put(nodes, -1, 4);
        put(nodes, -1, 4);
        put(nodes, index(element), 4);
    }

    public final int index(String string) {
        if (!strings.contains(string)) strings.add(string);
        return strings.indexOf(string);
    }

    /**
     * A binary-XML string pool chunk holding strings in UTF-16, without styles.
     */
    public static byte[] stringPool(List<String> strings) {
        ByteArrayOutputStream offsets = new ByteArrayOutputStream();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        for (String string : strings) {
            put(offsets, text.size(), 4);
            put(text, string.length(), 2);
            for (char ch : string.toCharArray()) put(text, ch, 2);
            put(text, 0, 2);
        }
        while (text.size() % 4 != 0) text.write(0);
        ByteArrayOutputStream pool = new ByteArrayOutputStream();
        put(pool, 0x001c0001, 4);
        put(pool, 28 + offsets.size() + text.size(), 4);
        put(pool, strings.size(), 4);
        put(pool, 0, 4);
        put(pool, 0, 4);
        put(pool, 28 + offsets.size(), 4);
        put(pool, 0, 4);
        pool.write(offsets.toByteArray(), 0, offsets.size());
        pool.write(text.toByteArray(), 0, text.size());
        return pool.toByteArray();
    }

    /**
     * Little-endian, the low bytes of value.
     */
    public static void put(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) out.write(i < 4 ? value >> (8 * i) : 0);
    }
}
