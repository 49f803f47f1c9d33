/*
 * Builds the clone dialog once an APK is picked. The package name and label are read from the
 * file, the field is prefilled from that name, and OK hands the fields to CloneClickListener.
 * History changes are ignored.
 */
package actions;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import apk.ApkFileInfo;

import com.nh.aex.R;
import com.nh.aex.Utils;

import dlia.FileSelectionListener;
import tasks.CloneClickListener;

import java.io.File;
import java.util.ArrayList;

/**
 * Picker listener of a tool screen. Kind 1 asks for the clone's package name and whether to
 * install it, then starts the clone.
 */
public final class FragmentFileHandler implements FileSelectionListener {
	public final int kind;
	public final Fragment fragment;

	public FragmentFileHandler(int kind, Fragment fragment) {
		this.kind = kind;
		this.fragment = fragment;
	}

	@Override
	public final void onFileSelected(File file) {
		// ApkFileInfo supplies both the prefilled package name and the label passed on to the
		// clone.
		ApkFileInfo info = ApkFileInfo.fromPath(file.getAbsolutePath());
		LinearLayout layout = new LinearLayout(fragment.requireContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(Utils.dialogPadding(), 0, Utils.dialogPadding(), 0);
		EditText input = new EditText(fragment.requireContext());
		input.setHint(R.string.clone_package_hint);
		// Example: a picked APK with package com.example.app prefills com.example.app.clone, which
		// the user may edit before OK.
		input.setText(info.packageName + ".clone");
		CheckBox checkBox = new CheckBox(fragment.requireContext());
		checkBox.setText(R.string.auto_install);
		layout.addView(input);
		layout.addView(checkBox);
		AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireContext());
		builder.setTitle(R.string.main_clone);
		builder.setView(layout);
		// The listener gets the EditText and CheckBox themselves, not their values, so it can read
		// what they hold when OK is tapped.
		builder.setPositiveButton(R.string.ok, new CloneClickListener(fragment.requireActivity(), checkBox, file.getAbsolutePath(), info.label, input));
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}

	@Override
	public final void onHistoryChanged(ArrayList history) {
	}
}
