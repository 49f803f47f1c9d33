/*
 * Screen for renaming package files by a name template. onCreateView builds the form once, fills
 * the pattern, find and replace fields from preferences and per-field history popups, and wires
 * the buttons to small listener objects that hold this fragment. The selection handlers fill
 * selectedFiles and pathView. A single StartProcessingTask, given the find, replace,
 * space-replacement and regex inputs, serves both the preview and the rename buttons.
 */
package dalsalix;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Pair;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import dlia.HistoryItem;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.nh.aex.R;
import com.nh.aex.Utils;

import dlia.HistoryPopup;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PackageRenameFragment extends Fragment {
	public final ArrayList<File> selectedFiles = new ArrayList<>();
	public final ArrayList pendingFiles = new ArrayList<>();

	/**
	 * Matches {N} or {zN}, where group 1 is "z" or empty and group 2 holds the digits. So "{z12}"
	 * gives "z" and "12", and "{x1}" does not match.
	 */
	public final Pattern placeholderPattern = Pattern.compile("\\{(z|)(\\d+)\\}");

	public final RenameCallbacks callbacks = new RenameCallbacks(this);

	// Rename settings, written by StartProcessingTask and read by BackgroundTask kind 0.
	public String template;
	public String spaceReplacement;
	public Pair replacement;
	public boolean useRegex;
	public int mode; // 1 - preview, 2 - rename on disk
	public final List<File> items = new ArrayList<>();
	public final List results = new ArrayList();

	//view
	public TextView pathView;
	public EditText patternInput;
	public HistoryPopup patternPicker;
	public HistoryPopup findPicker;
	public HistoryPopup replacePicker;
	public View rootView;

	public SimpleDateFormat dateFormat;
	public int removedIndex;
	public String previousName;
	public String pendingText;
	public boolean accountFlag;
	public Pair selection;

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		// The view is built once and kept in rootView, so a later call returns the same widgets
		// with their current text and does not read preferences again.
		if (rootView != null) return rootView;

		if (Utils.isEnabled()) {
			Utils.logEvent("RENAME");
		}
		// The date pattern comes from the prf_data_template preference, defaulting to
		// yyyy-MM-dd_HH-mm-ss; a malformed stored pattern makes the SimpleDateFormat constructor
		// throw here.
		dateFormat = new SimpleDateFormat(Utils.prefs.getString("prf_data_template", "yyyy-MM-dd_HH-mm-ss"), Locale.getDefault());

		rootView = inflater.inflate(R.layout.package_rename_fragment, null);
		pathView = rootView.findViewById(R.id.prf_path);
		var patternEdit = (TextInputLayout) rootView.findViewById(R.id.prf_pattern);
		patternInput = patternEdit.getEditText();
		patternInput.setText(Utils.prefs.getString("prf_pattern", "{P}{S}"));
		var patternMenuButton = (ImageButton) rootView.findViewById(R.id.prf_pattern_dropdown);
		ArrayList<HistoryItem> patternList = new ArrayList<>();
		for (String pattern : Utils.getStoredValues("pattern")) {
			patternList.add(new HistoryItem(pattern));
		}
		patternPicker = new HistoryPopup(requireContext(), patternList, "pattern");
		patternPicker.listener = new RenameCallbacks(this);
		patternMenuButton.setOnClickListener(new ActionClickListener(this, 2));


		((Button) rootView.findViewById(R.id.prf_brackets)).setOnClickListener(new ActionClickListener(this, 3));

		var findEdit = (TextInputLayout) rootView.findViewById(R.id.prf_find);
		var findInput = findEdit.getEditText();
		var findMenuButton = (ImageButton) rootView.findViewById(R.id.prf_find_dropdown);
		ArrayList<HistoryItem> findList = new ArrayList<>();
		for (String find : Utils.getStoredValues("find")) {
			findList.add(new HistoryItem(find));
		}
		findPicker = new HistoryPopup(requireContext(), findList, "find");
		findPicker.listener = new EditTextSetter(findInput, 0);
		findMenuButton.setOnClickListener(new EditClickListener(this, findInput, 1));

		var replaceEdit = (TextInputLayout) rootView.findViewById(R.id.prf_replace);
		var replaceInput = replaceEdit.getEditText();
		var replaceMenuButton = (ImageButton) rootView.findViewById(R.id.prf_replace_dropdown);
		ArrayList<HistoryItem> replaceList = new ArrayList<>();
		for (String replace : Utils.getStoredValues("replace")) {
			replaceList.add(new HistoryItem(replace));
		}
		replacePicker = new HistoryPopup(requireContext(), replaceList, "replace");
		replacePicker.listener = new EditTextSetter(replaceInput, 1);
		replaceMenuButton.setOnClickListener(new EditClickListener(this, replaceInput, 0));

		// One watcher instance is shared by all three inputs, so it sees edits to any of them and
		// also holds the find and replace fields.
		TextWatcher textWatcher = new ColonFilterWatcher(this, findInput, replaceInput);
		patternInput.addTextChangedListener(textWatcher);
		findInput.addTextChangedListener(textWatcher);
		replaceInput.addTextChangedListener(textWatcher);

		var regexBox = (CheckBox) rootView.findViewById(R.id.prf_regex);
		var replaceSpacesEdit = (TextInputLayout) rootView.findViewById(R.id.prf_replace_spaces);
		var replaceSpaces = replaceSpacesEdit.getEditText();

		((Button) rootView.findViewById(R.id.prf_select_folder)).setOnClickListener(new ActionClickListener(this, 0));
		((Button) rootView.findViewById(R.id.prf_select_file)).setOnClickListener(new ActionClickListener(this, 1));

		TextView textView = (TextView) rootView.findViewById(R.id.prf_description);
		SpannableStringBuilder description = new SpannableStringBuilder();
		description.append(requireContext().getString(R.string.prf_description_root));
		// Only the first %...% segment is handled, and the matcher's indices still refer to the
		// text before any deletion. For "a %xy% b", start is 2 and end is 6. Removing index 2
		// moves the closing % to 4, which is end - 2. Removing that leaves "a xy b", and the
		// DateTemplateSpan covers 2 to 4, the text xy.
		Matcher part = Pattern.compile("%.+?%").matcher(description);
		if (part.find()) {
			description.delete(part.start(), part.start() + 1);
			description.delete(part.end() - 2, part.end() - 1);
			description.setSpan(new DateTemplateSpan(this), part.start(), part.end() - 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}

		// Bolds each {word} token that starts the text or a line; the match also takes in the
		// preceding newline.
		part = Pattern.compile("(^|\n)\\{\\w+\\}").matcher(description);
		while (part.find()) {
			description.setSpan(new StyleSpan(Typeface.BOLD), part.start(), part.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}

		// Group 1 runs from after a colon and one whitespace character to the end of that line,
		// because . does not match a newline; that text is shown at 90 percent size.
		part = Pattern.compile(":\\s(.+)").matcher(description);
		while (part.find()) {
			description.setSpan(new RelativeSizeSpan(0.9f), part.start(1), part.end(1), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		textView.setText(description);
		// Needed for clickable spans in the description to respond to taps.
		textView.setMovementMethod(LinkMovementMethod.getInstance());

		((Button) rootView.findViewById(R.id.prf_cancel)).setOnClickListener(new MainMenuClickListener(0));
		// Both buttons share this one task object, and only the 0 or 1 passed to ModeClickListener
		// tells them apart.
		final StartProcessingTask clickHandler = new StartProcessingTask(this, replaceSpaces, findInput, replaceInput, regexBox);
		((Button) rootView.findViewById(R.id.prf_preview)).setOnClickListener(new ModeClickListener(this, clickHandler, 0));
		((Button) rootView.findViewById(R.id.prf_rename)).setOnClickListener(new ModeClickListener(this, clickHandler, 1));

		return rootView;
	}

	/**
	 * Any earlier selection is dropped first, so the list stays empty until a dialog answer is
	 * handled. Both answers receive the same folder and differ only in the 0 or 1 passed to
	 * ApkScanClickListener.
	 */
	public final void askRecursiveScan(final File folder) {
		selectedFiles.clear();
		var builder = new AlertDialog.Builder(requireContext());
		builder.setTitle(R.string.prf_scan_folder_recursive);
		builder.setPositiveButton(R.string.yes, new ApkScanClickListener(this, folder, 0));
		builder.setNegativeButton(R.string.no, new ApkScanClickListener(this, folder, 1));
		builder.show();
	}

}
