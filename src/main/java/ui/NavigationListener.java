/*
 * Translates bottom navigation picks into MainActivity screen numbers and restores menu items when
 * the search field closes.
 */
package ui;

import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;

import com.google.android.material.navigation.NavigationBarView;
import com.nh.aex.MainActivity;
import com.nh.aex.R;

/**
 * Bottom navigation items switch screens; closing the search field brings back the menu of the
 * home screen.
 */
public final class NavigationListener implements NavigationBarView.OnItemSelectedListener, SearchView.OnCloseListener {
   public final MainActivity activity;

   public NavigationListener(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public boolean onNavigationItemSelected(MenuItem item) {
      int id = item.getItemId();
      // Tools, settings and logs map to 2, 3 and 4; any other item, home included, shows screen 1.
      activity.showScreen(id == R.id.tools ? 2 : id == R.id.settings ? 3 : id == R.id.logs ? 4 : 1);
      return true;
   }

   @Override
   public boolean onClose() {
      activity.toggleMenuItems(true, R.id.clear_logs, R.id.web2app_tooltip);
      // Returning false lets SearchView carry out its own close handling as well.
      return false;
   }
}
