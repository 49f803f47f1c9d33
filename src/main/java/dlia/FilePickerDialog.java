/*
 * Shows a modal file or folder chooser built on an AlertDialog whose custom title shows the
 * current path. open or selectOption creates and shows the dialog, then listDirectory fills the
 * ListView with a ".." row, the sorted first listing and the pattern-filtered files. Row taps go
 * to News.ItemClickListener, Select goes to News.DialogClickHandler, and DialogShowListener wires
 * Create once the dialog is shown. listDirectory keeps currentDir, entries and the adapter in
 * step, and resolve turns a row name back into a File under currentDir, so a directory must be
 * listed before resolve is used.
 */
package dlia;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.DialogTitle;

import com.nh.aex.R;
import com.nh.aex.Utils;

import java.io.File;
import java.util.Arrays;
import java.util.regex.Pattern;

public final class FilePickerDialog {
	public final AlertDialog.Builder builder;
	/**
	 * Stays null until setFilter compiles one.
	 */
	public Pattern pattern = null;
	public final ListView listView;
	public AlertDialog dialog;
	public final News.SortComparator sorter = new News.SortComparator(5);
	/**
	 * Rebuilt on each successful listDirectory; index 0 is ".." whenever the listed directory has
	 * a parent.
	 */
	public FileEntry[] entries;
	public File initialDir;
	public File currentDir;
	/**
	 * Set only by setFilter; when true, the Select button is left enabled without a pick.
	 */
	public boolean folderOnly;
	public boolean showCreateButton;
	public FileEntry selectedEntry;
	public FileListAdapter adapter;
	public boolean folderSelectable;
	/**
	 * Records the last value passed to selectOption, including values that open nothing.
	 */
	public int selectedOption;

	public final Context context;
	public final DialogTitle titleView;
	public FileSelectionListener listener;
	/**
	 * The file or folder tapped last; the Select button hands it to the listener.
	 */
	public File current;

	public FilePickerDialog(Context context) {
		this.context = context;
		Utils.ensureInit();

		builder = new AlertDialog.Builder(context);
		listView = new ListView(context);
		listView.setOnItemClickListener(new News.ItemClickListener(1, this));
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		RelativeLayout layout = new RelativeLayout(context);
		// The list area is at least 80% of screen height, e.g. 1600 px on a 2000 px tall display.
		layout.setMinimumHeight((int) (context.getResources().getDisplayMetrics().heightPixels * 0.8f));
		layout.addView(listView);

		builder.setView(layout);

		// The neutral button gets no listener here; DialogShowListener sets one on the shown
		// button, which replaces the dialog's own handler for it.
		builder.setPositiveButton(R.string.select, new News.DialogClickHandler(7, this));
		builder.setNegativeButton(R.string.cancel, null);
		builder.setNeutralButton(R.string.create, null);

		// -1 and -2 are the MATCH_PARENT and WRAP_CONTENT constants, so the title row fills the
		// width and wraps its height.
		LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(
			-1, -2
		);
		LinearLayout titleLayout = new LinearLayout(context);
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		titleLayout.setLayoutParams(titleLayoutParams);
		titleLayout.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		titleLayout.setPadding(48, 36, 48, 0);

		titleView = new DialogTitle(context, null, android.R.attr.windowTitleStyle);
		// The title shares the row's layout params, which now get a weight
		titleLayoutParams.weight = 1;
		titleView.setLayoutParams(titleLayoutParams);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setSingleLine(true);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		titleView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
		titleLayout.addView(titleView);

		// The SD-card button is added only when an external root is found and the device is not on
		// API level 29.
		if (tools.ZipUtils.getExternalRoot() != null && Build.VERSION.SDK_INT != 29) {
			LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
				-2, -2
			);
			buttonLayoutParams.weight = 0;

			ImageButton sdIconButton = new ImageButton(context);
			sdIconButton.setImageResource(R.drawable.outline_sd_card_24);
			sdIconButton.setLayoutParams(buttonLayoutParams);
			sdIconButton.setOnClickListener(new PickerButtonListener(this, 0));
			titleLayout.addView(sdIconButton);
		}

		builder.setCustomTitle(titleLayout);
	}

	public final void selectOption(int option) {
		selectedOption = option;
		// Shifted by one, so option 1 opens default_path, option 3 convert_path and option 8
		// install_path; any other value opens nothing. A missing preference gives "", which open
		// treats as the external storage root.
		switch (option - 1) {
			case 0:
				open(Utils.prefs.getString("default_path", ""));
				break;
			case 1:
				open(Utils.getSavePath());
				break;
			case 2:
				open(Utils.prefs.getString("convert_path", ""));
				break;
			case 3:
				open(Utils.prefs.getString("clone_path", ""));
				break;
			case 4:
				open(Utils.prefs.getString("split_path", ""));
				break;
			case 5:
				open(Utils.prefs.getString("web2app_path", ""));
				break;
			case 6:
				open(Utils.prefs.getString("rename_path", ""));
				break;
			case 7:
				open(Utils.prefs.getString("install_path", ""));
				break;
		}
	}

	/**
	 * Needs currentDir from a prior listDirectory; ".." gives null when currentDir has no parent.
	 */
	public final File resolve(String name) {
		if (name.equals("..")) {
			return this.currentDir.getParentFile();
		}
		return new File(this.currentDir, name);
	}

	/**
	 * Each call builds and shows a fresh dialog. The neutral button shows only when showCreateButton is
	 * set. Select stays disabled until an entry is picked, unless in folder-only mode.
	 */
	public final void open(String path) {
		// Each call builds a new dialog from the same builder and replaces the dialog field.
		dialog = builder.create();
		dialog.setOnShowListener(new DialogShowListener(0, this));
		// Showing comes first because getButton returns buttons only once the dialog has been
		// created.
		dialog.show();

		if (!showCreateButton) {
			dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setVisibility(View.GONE);
		}
		if (!folderOnly) {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
		}
		if (path != null && !path.isEmpty()) {
			File directory = new File(path);
			if (!directory.exists()) {
				// If mkdirs fails, listDirectory finds no directory and leaves the list as it was.
				directory.mkdirs();
			}
			listDirectory(directory);
		} else {
			listDirectory(Environment.getExternalStorageDirectory());
		}
	}

	/**
	 * The filter regex also acts as a flag: any regex containing "folder" switches to
	 * folder-only mode.
	 */
	public final void setFilter(String regex) {
		// An invalid regex throws PatternSyntaxException here, before folderOnly is changed.
		pattern = Pattern.compile(regex);
		folderOnly = regex.contains("folder");
	}

	public final void listDirectory(File directory) {
		// Going above the storage root closes the picker
		if (directory.getAbsolutePath().equals(Environment.getExternalStorageDirectory().getParentFile().getAbsolutePath())) {
			dialog.dismiss();
			return;
		}
		// A pick from the previous directory is cleared and, outside folder-only mode, Select is
		// disabled again; the null check covers a call before open.
		selectedEntry = null;
		if (this.dialog != null && !folderOnly) {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
		}
		if (directory.exists()) {
			// File.listFiles returns null when the path is not a readable directory; then nothing
			// below runs, and currentDir, entries and the adapter keep their previous values.
			File[] directories = directory.listFiles(new dalsalix.ApkFileFilter(2));
			File[] files = directory.listFiles(new PatternFileFilter(this));
			if (directories != null && files != null) {
				currentDir = directory;
				int entryIndex = 0;
				// One extra slot is kept for "..": e.g. 3 directories and 5 files in a folder with
				// a parent give 9 entries, ".." at 0, directories at 1 to 3 and files at 4 to 8.
				entries = directory.getParentFile() != null ?
						new FileEntry[directories.length + files.length + 1] :
						new FileEntry[directories.length + files.length];
				if (directory.getParentFile() != null) {
					entries[entryIndex++] = new FileEntry("..");
				}
				// Both groups use the shared sorter but stay separate, so the first listing always
				// comes before the second.
				Arrays.sort(directories, sorter);
				Arrays.sort(files, sorter);
				for (File subDir : directories) {
					entries[entryIndex++] = new FileEntry(subDir.getName());
				}
				for (File file : files) {
					entries[entryIndex++] = new FileEntry(file.getName());
				}
				String currentPath = currentDir.getPath();
				titleView.setText(currentPath);
				// A new adapter is set on every listing rather than updating the old one.
				adapter = new FileListAdapter(this, context, entries);
				listView.setAdapter(adapter);
			}
		}
	}
}
