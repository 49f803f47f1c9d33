/*
 * Responds to a dialog button for the APK file at a stored path, with the type given at
 * construction deciding the action; the which argument is ignored. Type 0 opens the file with a
 * view intent carrying the package-archive MIME type, and any other type offers it through a share
 * chooser. Both wrap the file in a FileProvider content URI, grant the receiver read access, start
 * the intent from the fragment, and then call MainActivity.instance.showScreen(2).
 */
package dalsalix;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.nh.aex.MainActivity;
import com.nh.aex.R;

import java.io.File;

public final class ApkDialogClickListener
        implements
            DialogInterface
                    .OnClickListener {
    public final int type;
    public final Web2AppFragment owner;
    public final String path;

    public ApkDialogClickListener(Web2AppFragment fragment,
            String path, int type) {
        this.type = type;
        this.owner = fragment;
        this.path = path;
    }

    @Override
    public final void onClick(
            DialogInterface dialogInterface,
            int which) {
        int type = this.type;
        Web2AppFragment fragment = this.owner;
        String path = this.path;
        switch (type) {
            case 0:
                // The authority is the app's package name plus .provider, so it has to match the
                // provider declared for the app. getUriForFile throws IllegalArgumentException
                // when the file lies outside that provider's configured paths.
                Uri uri = FileProvider
                        .getUriForFile(
                                fragment.requireContext(),
                                fragment.requireContext()
                                        .getPackageName()
                                        + ".provider",
                                new File(path));
                Intent viewIntent =
                        new Intent(
                                "android.intent.action.VIEW",
                                uri);
                viewIntent.setDataAndType(
                        uri,
                        "application/vnd.android.package-archive");
                // Without this flag the receiving app could not read the content URI.
                viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                fragment.startActivity(viewIntent);
                MainActivity.instance
                        .showScreen(2);
                return;
            default:
                Intent intent =
                        new Intent(
                                "android.intent.action.SEND");
                // For a send intent the file goes in the stream extra rather than in the intent
                // data, and only the MIME type is set on the intent itself.
                File file = new File(path);
                intent.setType(
                        "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(
                        "android.intent.extra.STREAM",
                        FileProvider
                                .getUriForFile(
                                        fragment.requireContext(),
                                        fragment.requireContext()
                                                .getPackageName()
                                                + ".provider",
                                        file));
                // The chooser lets the user pick the receiving app on every share, titled with the
                // share_title string.
                fragment.startActivity(Intent
                        .createChooser(
                                intent,
                                fragment.getString(
                                        R.string
                                                .share_title)));
                MainActivity.instance
                        .showScreen(2);
                return;
        }
    }
}
