/*
 * Builds the tools screen, made of a hint line and a grid of six tool entries. Each entry is
 * paired with a click handler that either opens a file picker through ToolClickListener or
 * switches screens through MainMenuClickListener. The view is inflated once and reused for the
 * fragment's lifetime.
 */
package dalsalix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nh.aex.R;
import com.nh.aex.Utils;

import java.util.ArrayList;

import News.MixedArrayAdapter;

public class ToolsFragment extends Fragment {
    public View root;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached view keeps the grid and its handlers from being rebuilt each time
        // the fragment's view is requested again.
        if (root != null) {
            return root;
        }

        root = inflater.inflate(R.layout.tools_fragment, null);
        TextView textView = root.findViewById(R.id.long_click_warn);
        // The hint shows until this preference is set to true; its default is false.
        if (Utils.prefs.getBoolean("long_click_warn_seen", false)) {
            textView.setVisibility(View.GONE);
        }

        GridView gridView = root.findViewById(R.id.tools_fragment);
        ArrayList<ToolItem> list = new ArrayList<>();
        list.add(new ToolItem(getString(R.string.main_convert), R.drawable.ic_tools_convert, getString(R.string.tools_convert_description), new ToolClickListener(this, 0)));
        list.add(new ToolItem(getString(R.string.main_clone), R.drawable.ic_tools_clone, getString(R.string.tools_clone_description), new ToolClickListener(this, 1)));
        list.add(new ToolItem(getString(R.string.main_web2app), R.drawable.ic_tools_web2app, getString(R.string.tools_web2app_description), new MainMenuClickListener(1)));
        list.add(new ToolItem(getString(R.string.main_split), R.drawable.ic_tools_split, getString(R.string.tools_split_description), new ToolClickListener(this, 2)));
        list.add(new ToolItem(getString(R.string.main_prf), R.drawable.ic_tools_rename, getString(R.string.tools_prf_description), new MainMenuClickListener(2)));
        // Mode 3 has no case of its own in ToolClickListener, so it falls to that class's default
        // branch, the install picker.
        list.add(new ToolItem(getString(R.string.main_install), R.drawable.ic_tools_install, getString(R.string.tools_install_description), new ToolClickListener(this, 3)));

        gridView.setAdapter(new MixedArrayAdapter(requireContext(), 0, list, 1));
        return root;
    }
}
