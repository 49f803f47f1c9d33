/*
 * Handles back for MainActivity by reading currentScreen and the home page's selection, then
 * clearing the selection, switching the bottom navigation item or finishing the activity.
 */
package ui;

import androidx.activity.OnBackPressedCallback;

import com.nh.aex.MainActivity;
import com.nh.aex.R;

import News.AppsFragment;

/**
 * Back first clears a selection, then leaves Web2App and Rename for Tools, the other screens for
 * Home, and Home closes the app.
 */
public final class BackCallback extends OnBackPressedCallback {
   public final MainActivity activity;

   public BackCallback(MainActivity activity) {
      // Passing true enables the callback from creation, so back is always intercepted.
      super(true);
      this.activity = activity;
   }

   @Override
   public void handleOnBackPressed() {
      AppsFragment page = activity.listState.appsFragment;
      int screen = activity.currentScreen;
      if (screen == 1 && page != null && page.selectedCount > 0) {
         page.clearSelection();
      } else if (screen == 5 || screen == 6) {
         // Visibility is restored before the item changes, so the bar is on screen when Tools
         // comes back.
         activity.bottomNavigation.setVisibility(android.view.View.VISIBLE);
         activity.bottomNavigation.setSelectedItemId(R.id.tools);
      } else if (screen != 1) {
         activity.bottomNavigation.setSelectedItemId(R.id.home);
      } else {
         activity.finish();
      }
   }
}
