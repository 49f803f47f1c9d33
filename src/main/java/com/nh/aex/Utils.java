/*
 * Static state and helpers shared by every screen: the current Context, the preferences, the
 * export folder, per-key input history, hashing and size formatting, log writing, and dialogs and
 * toasts. Most helpers read context or prefs at call time, so context must be set and ensureInit
 * run before them. The save path is cached until reloadSavePath.
 */
package com.nh.aex;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import News.SortComparator;

/**
 * Static helpers every screen calls. context is the current activity and prefs its default
 * shared preferences; MainActivity sets both in onCreate.
 */
public final class Utils {
   /**
    * Every helper reads this at call time, so dialogs and toasts go to whichever context was set
    * last.
    */
   public static final AtomicReference<Context> context = new AtomicReference<>();
   public static SharedPreferences prefs;
   public static final ArrayList<Object> pending = new ArrayList<>();
   public static boolean forceStop;
   public static int errorColor = Color.argb(160, 238, 57, 57);
   /**
    * Cached by getSavePath; a changed save_path preference takes effect only after reloadSavePath.
    */
   private static String savePath;

   public static void ensureInit() {
      // prefs is created once; later calls only make sure the save folder exists.
      if (prefs == null) {
         prefs = PreferenceManager.getDefaultSharedPreferences(context.get());
      }
      new File(getSavePath()).mkdirs();
   }

   /**
    * apply writes to disk in the background, while readers of prefs see the new value at once.
    */
   public static void setPermissionGranted(boolean granted) {
      prefs.edit().putBoolean("write_granted", granted).apply();
   }

   // Output folder of every export, also the folder of the ".logs" file.
   public static String getSavePath() {
      if (savePath == null) {
         reloadSavePath();
      }
      return savePath;
   }

   public static void reloadSavePath() {
      // The default is a folder named after the app in the external storage root.
      String def = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.get().getString(R.string.app_name);
      savePath = prefs.getString("save_path", def);
   }

   public static String getWorkDir() {
      // The app's internal files folder.
      return context.get().getFilesDir().getAbsolutePath();
   }

   public static PackageManager getPackageManager() {
      return context.get().getPackageManager();
   }

   // History entries are stored as "time:text" in the set key + "_suggestions", newest first.
   public static ArrayList<String> loadHistory(String key) {
      ArrayList<String> list = new ArrayList<>(prefs.getStringSet(key + "_suggestions", new HashSet<>()));
      Collections.sort(list, new SortComparator(1));
      return list;
   }

   public static ArrayList<String> getStoredValues(String key) {
      ArrayList<String> values = new ArrayList<>();
      for (String entry : loadHistory(key)) {
         // Only the time prefix up to the first colon is cut, so a value holding ':' stays whole:
         // "1700:a:b" gives "a:b".
         values.add(entry.substring(entry.indexOf(':') + 1));
      }
      return values;
   }

   public static void saveHistory(String key, String value) {
      // Entries with the same value are dropped first, so each value is stored once with its
      // newest time.
      Set<String> set = new HashSet<>();
      for (String entry : loadHistory(key)) {
         if (!entry.substring(entry.indexOf(':') + 1).equals(value)) {
            set.add(entry);
         }
      }
      // Example: saving "x" when "5:x" and "6:y" exist keeps "6:y" and adds the current time with
      // ":x".
      set.add(System.currentTimeMillis() + ":" + value);
      prefs.edit().putStringSet(key + "_suggestions", set).apply();
   }

   public static String[] buildArgs(String output, String convert, String merge, String sign, String format, String[] inputs) {
      // Five fixed slots come first, then the inputs: two inputs give a seven-element array.
      String[] args = new String[5 + inputs.length];
      args[0] = output;
      args[1] = convert;
      args[2] = merge;
      args[3] = sign;
      args[4] = format;
      System.arraycopy(inputs, 0, args, 5, inputs.length);
      return args;
   }

   public static void copyFile(String src, String dst) {
      try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
         byte[] buffer = new byte[65536];
         int n;
         while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
         }
      } catch (IOException e) {
         // Failures are written to the log instead of thrown, so the method returns normally
         // either way.
         writeLog(e.toString());
      }
   }

   public static String digest(byte[] data, String alg, boolean lowerCase, boolean noColons) {
      try {
         // Names like SHA256 become SHA-256 for MessageDigest; MD5 passes unchanged.
         byte[] hash = MessageDigest.getInstance(alg.replace("SHA", "SHA-")).digest(data);
         StringBuilder sb = new StringBuilder();
         for (byte b : hash) {
            // Colons go only between bytes: two bytes give "AB:CD", or "abcd" with lowerCase and
            // noColons.
            if (sb.length() > 0 && !noColons) {
               sb.append(':');
            }
            sb.append(String.format(lowerCase ? "%02x" : "%02X", b));
         }
         return sb.toString();
      } catch (Exception e) {
         // On failure the exception text comes back in place of the hash, so callers always get a
         // string.
         return e.toString();
      }
   }

   public static String toHex(int value) {
      return Integer.toHexString(value);
   }

   public static String formatPrincipal(Principal principal) {
      // Each comma starts a new line: "CN=a, O=b" shows as two lines, the second starting with a
      // space.
      return principal.getName().replace(",", "\n");
   }

   public static String formatSize(long bytes) {
      if (bytes < 1024) {
         return bytes + " B";
      }
      // unit is the highest set bit's index divided by 10: 1536 has bit 10 highest, unit 1, shown
      // as "1.5 KB"; 1048576 gives unit 2, "1.0 MB"; Locale.US keeps the decimal point.
      int unit = (63 - Long.numberOfLeadingZeros(bytes)) / 10;
      return String.format(Locale.US, "%.1f %sB", bytes / (double) (1L << (unit * 10)), "KMGTPE".charAt(unit - 1));
   }

   public static String formatName(String label) {
      // Only the first character is upper-cased; an empty label is returned as is.
      return label.isEmpty() ? label : Character.toUpperCase(label.charAt(0)) + label.substring(1);
   }

   public static Bitmap toBitmap(Drawable drawable) {
      // A BitmapDrawable's own bitmap is returned, not a copy.
      if (drawable instanceof BitmapDrawable) {
         return ((BitmapDrawable) drawable).getBitmap();
      }
      // Drawables with no intrinsic size report -1, and max with 1 keeps the bitmap at least 1x1.
      Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
      drawable.draw(canvas);
      return bitmap;
   }

   // For an archive, apkPath is set as the source so the icon comes from that file.
   public static BitmapDrawable loadIcon(Context ctx, ApplicationInfo info, String apkPath) {
      if (apkPath != null) {
         // Both source fields are set on the passed info, which is changed in place.
         info.sourceDir = apkPath;
         info.publicSourceDir = apkPath;
      }
      return new BitmapDrawable(ctx.getResources(), toBitmap(info.loadIcon(ctx.getPackageManager())));
   }

   public static String getWebViewVersion() {
      PackageInfo info = android.webkit.WebView.getCurrentWebViewPackage();
      return info != null ? info.versionName : "";
   }

   public static int dialogPadding() {
      // 24 dp in pixels: density 2.0 gives 48.
      return (int) (24 * context.get().getResources().getDisplayMetrics().density);
   }

   public static int resolveColor(int attr) {
      TypedValue value = new TypedValue();
      context.get().getTheme().resolveAttribute(attr, value, true);
      // data holds the resolved value, a color int for a color attribute; for an attribute that
      // does not resolve it stays 0.
      return value.data;
   }

   public static boolean wrapLines() {
      return prefs.getBoolean("wrap_lines", false);
   }

   public static boolean isEnabled() {
      // Defaults to true when the key is absent.
      return prefs.getBoolean("log_actions", true);
   }

   public static void logEvent(String event) {
      // Passes straight through to writeLog.
      writeLog(event);
   }

   // Appends to the ".logs" file in the save folder, which the Logs screen shows.
   public static void writeLog(String text) {
      // FileWriter with true appends and creates the file when missing, but not its folder, which
      // ensureInit makes.
      try (FileWriter writer = new FileWriter(getSavePath() + "/.logs", true)) {
         // Each record is the current date, the text and a blank line.
         writer.write(new java.util.Date() + "\n" + text + "\n\n");
      } catch (IOException ignored) {
      }
   }

   public static void copyText(String text) {
      Context ctx = context.get();
      ((ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, text));
      showToast(ctx.getString(R.string.copied));
   }

   public static void showToast(String text) {
      Toast.makeText(context.get(), text, Toast.LENGTH_SHORT).show();
   }

   public static void showMessage(String text) {
      new AlertDialog.Builder(context.get()).setMessage(text).setPositiveButton(R.string.ok, null).show();
   }

   public static void showError(String text) {
      // Every error shown here gets the installer error title.
      new AlertDialog.Builder(context.get()).setTitle(R.string.installer_error).setMessage(text).setPositiveButton(R.string.ok, null).show();
   }

   // With success and a launchable packageName, the dialog offers to start it.
   public static void showLaunchDialog(String title, String message, String packageName, boolean success) {
      Context ctx = context.get();
      AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setTitle(title).setMessage(message).setNegativeButton(R.string.close, null);
      // getLaunchIntentForPackage gives null for a package without a launcher activity, which
      // leaves only the Close button.
      Intent launch = success ? getPackageManager().getLaunchIntentForPackage(packageName) : null;
      if (launch != null) {
         builder.setPositiveButton(R.string.app_launch, (dialog, which) -> ctx.startActivity(launch));
      }
      // The dialog is skipped when the context is a finishing activity; any other context shows
      // it.
      if (!(ctx instanceof Activity) || !((Activity) ctx).isFinishing()) {
         builder.show();
      }
   }
}
