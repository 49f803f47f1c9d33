/*
 * Renders each entry of a FilePickerDialog as a row with an icon and a name, highlighting the
 * marked entries. Views are reused through an ItemViews holder stored in the view tag. Each row
 * reads its name and highlight flag from dialog.entries by position, so that array has to match
 * the items the adapter was built with.
 */
package dlia;

import android.content.Context;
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

import androidx.appcompat.content.res.AppCompatResources;

/**
 * {@link ArrayAdapter} списка файлов в {@link FilePickerDialog}.
 */
public final class FileListAdapter extends ArrayAdapter {

    public final FilePickerDialog dialog;

    public FileListAdapter(FilePickerDialog dialog, Context context, FileEntry[] items) {
        super(context, R.layout.item_file, items);

        this.dialog = dialog;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViews viewHolder;
        // Сохраняем пересоздание view
        if (convertView == null) {
            viewHolder = new ItemViews();

            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_file, parent, false);

            viewHolder.root = (LinearLayout) convertView.findViewById(R.id.base);
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.text);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ItemViews) convertView.getTag();
        }
        // The highlight color depends on the theme preference: one color for "1", which is also
        // the default, and another for any other value. Clearing the background otherwise stops a
        // reused view from keeping an old highlight.
        if (dialog.entries[position].highlighted) {
            String theme = Utils.prefs.getString("theme", "1");
            viewHolder.root.setBackgroundColor(Color.parseColor(theme.equals("1") ? "#254986" : "#88B4FD"));
        } else {
            viewHolder.root.setBackground(null);
        }

        viewHolder.titleView.setText(dialog.entries[position].name);

        // isFile is false both for folders and for paths that do not exist, so both show the
        // folder icon.
        File file = dialog.resolve(dialog.entries[position].name);
        int iconRes = file.isFile() ? R.drawable.baseline_insert_drive_file_24 : R.drawable.baseline_folder_24;

        viewHolder.iconView.setImageDrawable(AppCompatResources.getDrawable(dialog.context, iconRes));

        return convertView;
    }

}
