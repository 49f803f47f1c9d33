/*
 * Hands an APK file to another app through a FileProvider URI whose authority is the package name
 * plus ".provider". The (Context, path) constructor selects mode 0, which opens the file with
 * ACTION_VIEW. The (path, Context) constructor selects mode 1, which offers the file through a
 * share chooser with ACTION_SEND.
 */
package ieta;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.nh.aex.R;

import java.io.File;

public final class IntentClickListener implements DialogInterface.OnClickListener {
   public final int mode;
    public final Context context;
    public final String path;
    public IntentClickListener(Context context, String path) {
       this.mode = 0;
       this.context = context;
       this.path = path;
    }

    public IntentClickListener(String path, Context context) {
       this.mode = 1;
       this.path = path;
       this.context = context;
    }
   @Override
   public final void onClick(DialogInterface dialog, int which) {
      switch (this.mode) {
         case 0: {
            // FileProvider throws IllegalArgumentException when the file lies outside the paths
            // configured for this authority.
            Uri uri = FileProvider.getUriForFile(this.context, this.context.getPackageName() + ".provider", new File(this.path));
            Intent intent = new Intent("android.intent.action.VIEW", uri);
           intent.setDataAndType(uri, "application/vnd.android.package-archive");
           // The read grant lets the receiving app open the content URI.
           intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
           context.startActivity(intent);
           return;
         }

         default: {
            File file = new File(this.path);
            Intent shareIntent = new Intent("android.intent.action.SEND");
            shareIntent.setType("application/vnd.android.package-archive");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The URI travels in EXTRA_STREAM rather than as intent data, which is the form
            // ACTION_SEND expects.
            shareIntent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(
                    context, context.getPackageName() + ".provider", file));
            this.context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_title)));
         }
      }
   }
}
