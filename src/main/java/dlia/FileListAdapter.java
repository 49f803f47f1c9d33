package dlia;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nh.aex.R;
import com.nh.aex.Utils;

import java.io.File;

import ieta.TintResources;
import symedor.PickerActivity;

/**
 * {@link ArrayAdapter} списка файлов в {@link FilePickerDialog}.
 */
public final class FileListAdapter extends ArrayAdapter {

    public final FilePickerDialog dialog;

    /**
     * super gets items, but getView reads dialog.entries, so both must hold the same listing in
     * the same order.
     */
    public FileListAdapter(FilePickerDialog dialog, PickerActivity mainActivity, FileEntry[] items) {
        super(mainActivity, R.layout.item_file, items);

        this.dialog = dialog;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileItemHolder viewHolder;
        // Сохраняем пересоздание view
        if (convertView == null) {
            viewHolder = new FileItemHolder();

            LayoutInflater mInflate = LayoutInflater.from(getContext());
            convertView = mInflate.inflate(R.layout.item_file, parent, false);

            viewHolder.base = (LinearLayout) convertView.findViewById(R.id.base);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.text = (TextView) convertView.findViewById(R.id.text);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FileItemHolder) convertView.getTag();
        }
        if (dialog.entries[position].highlighted) {
            String theme = Utils.prefs.getString("theme", "1");
            // Theme "1" gets one highlight colour, and any other value gets the other.
            viewHolder.base.setBackgroundColor(Color.parseColor(theme.equals("1") ? "#254986" : "#88B4FD"));
        } else {
            // Views are recycled, so the background has to be cleared explicitly for rows that are
            // not highlighted.
            viewHolder.base.setBackground(null);
        }

        viewHolder.text.setText(dialog.entries[position].name);

        File file = dialog.resolve((String) dialog.entries[position].name);
        // File.isFile is false for missing paths, so both directories and missing entries get the
        // folder icon.
        int iconRes = file.isFile() ? R.drawable.baseline_insert_drive_file_24 : R.drawable.baseline_folder_24;

        viewHolder.image.setImageDrawable(TintResources.getTintedDrawable(dialog.activity, iconRes));

        return convertView;
    }

}
