/*
 * Starts MainActivity the way the launcher does, using ToolsTest's storage and start helpers. It
 * then checks the Home screen shown at start, and what happens when a storage permission result
 * arrives with nothing in it.
 */
package com.nh.aex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ui.ListState;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
   @Test
   public void launcherStartShowsHome() throws Exception {
      // ToolsTest is used here as a plain helper object, so files() must be called by hand to make
      // a fresh card before start() grants storage access and builds the activity.
      ToolsTest tools = new ToolsTest();
      tools.files();
      MainActivity activity = tools.start();
      // The activity reports screen 1 while Home is shown; the checks below confirm the Home
      // fragment, its list and the bars around it.
      assertEquals(1, activity.currentScreen);
      assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Home") instanceof ListState);
      assertTrue(activity.listState.mainList.isVisible());
      assertEquals(View.VISIBLE, activity.bottomNavigation.getVisibility());
      assertEquals(activity.findViewById(R.id.toolbar).getVisibility(), View.VISIBLE);
      // The menu is made after Home is shown and still takes Home's items.
      assertTrue(activity.menu.findItem(R.id.search).isVisible());
      assertFalse(activity.menu.findItem(R.id.clear_logs).isVisible());
   }

   @Test
   public void interruptedPermissionRequestCountsAsDenied() throws Exception {
      ToolsTest tools = new ToolsTest();
      tools.files();
      MainActivity activity = tools.start();
      // Empty permission and result arrays are what Android delivers when a request is cut short.
      // With no grant in them, the activity must answer with the memory permission message dialog.
      activity.onRequestPermissionsResult(0, new String[0], new int[0]);
      ToolsTest.idle();
      assertEquals(activity.getString(R.string.memory_permission_message), ToolsTest.text(ToolsTest.dialog(), android.R.id.message));
   }
}
