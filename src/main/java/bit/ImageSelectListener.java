/*
 * Puts the picked image file, decoded at full size from its absolute path, into the Web2App
 * fragment's icon view and marks that view as selected.
 */
package bit;

import android.graphics.BitmapFactory;

import dalsalix.Web2AppFragment;
import dlia.FileSelectionListener;

import java.io.File;
import java.util.ArrayList;

/**
 * Picker listener of the Web2App icon. Kind 2 shows the picked image in the fragment's icon view,
 * which Web2AppTask reads back, and marks it as chosen so no icon is fetched over it.
 */
public final class ImageSelectListener implements FileSelectionListener {
	public final int kind;
	public final Web2AppFragment fragment;

	public ImageSelectListener(int kind, Web2AppFragment fragment) {
		this.kind = kind;
		this.fragment = fragment;
	}

	@Override
	public final void onFileSelected(File file) {
		fragment.iconView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
		fragment.iconView.setSelected(true);
	}

	@Override
	public final void onHistoryChanged(ArrayList history) {
	}
}
