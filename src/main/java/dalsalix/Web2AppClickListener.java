/*
 * Handles two clicks on the web-app screen, chosen by the type fixed at construction. Type 0 opens
 * an image picker whose result goes to an ImageSelectListener built with 2 and the fragment. Any
 * other type shows the light-theme tooltip as a toast.
 */
package dalsalix;

import android.view.View;

import com.nh.aex.R;
import com.nh.aex.Utils;

import dlia.FilePickerDialog;

public final class Web2AppClickListener
        implements
            View.OnClickListener {
    public final int type;
    public final Web2AppFragment owner;

    public Web2AppClickListener(Web2AppFragment fragment, int type) {
        this.type = type;
        this.owner = fragment;
    }

    @Override
    public final void onClick(View view) {
        int type = this.type;
        Web2AppFragment fragment = this.owner;
        switch (type) {
            case 0:
                final FilePickerDialog filePickerDialog =
                        new FilePickerDialog(
                                fragment.requireActivity());
                filePickerDialog.listener =
                        new bit
                                .ImageSelectListener(
                                        2,
                                        fragment);
                // Only names ending in png, jpg, jpeg or webp are listed. The match is case
                // sensitive, so photo.PNG is not listed.
                filePickerDialog.setFilter(
                        ".*\\.(png|jpg|jpeg|webp)$");
                filePickerDialog
                        .selectOption(6);
                return;
            default:
                Utils.showToast(fragment.getString(
                        R.string
                                .web2app_lightAppTheme_tooltip));
                return;
        }
    }
}
