/*
 * Shows the contents of the .logs file in the save folder in a text view. The inflated view is
 * kept in rootView and returned again when the fragment's view is recreated. The file is reread on
 * every creation, so newer entries appear.
 */
package obvivia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nh.aex.R;
import com.nh.aex.Utils;

import java.io.FileInputStream;

public class LogsFragment extends Fragment {

   public View rootView;
   public TextView logsView;

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      if (rootView != null) {
         loadLogs();
         return rootView;
      }
      rootView = inflater.inflate(R.layout.logs_fragment, null);
      logsView = (TextView) rootView.findViewById(R.id.logs_data);
      loadLogs();
      return rootView;
   }

   public final void loadLogs() {
      try {
         FileInputStream input = new FileInputStream(Utils.getSavePath() + "/.logs");
         // The buffer is sized from available() and filled by a single read. Any exception, such
         // as a missing file, is swallowed and leaves the current text unchanged.
         int size = input.available();
         byte[] buffer = new byte[size];
         input.read(buffer, 0, size);
         input.close();
         logsView.setText(new String(buffer));
      } catch (Exception ignored) {}
   }
}
