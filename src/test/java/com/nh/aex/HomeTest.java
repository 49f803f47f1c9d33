/*
 * Tests the Home list of MainActivity under Robolectric on three user packages with distinct
 * labels, sizes and modification times, plus one system package. Static helpers build and install
 * PackageInfo records through the shadow package manager; DetailsTest reuses packageInfo, install
 * and card. Each test starts the activity through home, which waits for the first load, then
 * drives storage access, sorting, search, reloads, selection, the about dialog or bottom
 * navigation. Results are read back through labels and the fragment's fields.
 */
package com.nh.aex;

import static com.nh.aex.ToolsTest.await;
import static com.nh.aex.ToolsTest.dialog;
import static com.nh.aex.ToolsTest.idle;
import static com.nh.aex.ToolsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import News.AppsFragment;
import dlia.AppInfo;

/** The Home screen's jobs from MainActivity's start, on three installed packages. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
   /**
    * Supplies the per-test storage root and starts the activity.
    */
   ToolsTest tools = new ToolsTest();

   /** Installs a package whose source file holds size bytes and was modified at modified. */
   static File install(File dir, String pkg, String label, int size, long modified) throws IOException {
      File apk = new File(dir, pkg + ".apk");
      java.nio.file.Files.write(apk.toPath(), new byte[size]);
      apk.setLastModified(modified);
      install(packageInfo(pkg, label, apk));
      return apk;
   }

   /**
    * Both source paths name the same file; the library and data directories sit next to it so the
    * details dialog has paths to show.
    */
   static PackageInfo packageInfo(String pkg, String label, File apk) {
      PackageInfo info = new PackageInfo();
      info.packageName = pkg;
      info.versionName = "1.0";
      info.applicationInfo = new ApplicationInfo();
      info.applicationInfo.packageName = pkg;
      info.applicationInfo.nonLocalizedLabel = label;
      info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
      info.applicationInfo.nativeLibraryDir = apk.getParent() + "/lib";
      info.applicationInfo.dataDir = apk.getParent() + "/data";
      info.applicationInfo.enabled = true;
      return info;
   }

   static void install(PackageInfo info) {
      shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
   }

   @Before
   public void packages() throws IOException {
      tools.files();
      // Labels, packages, sizes and times are crossed so every sort gives a different order. By
      // name Alpha, beta, gamma; by package org.a, org.b, org.c gives gamma, beta, Alpha; by size
      // 100, 200, 300 gives Alpha, gamma, beta; newest first beta, gamma, Alpha.
      install(tools.root, "org.b", "beta", 300, 3_000_000L);
      install(tools.root, "org.c", "Alpha", 100, 1_000_000L);
      install(tools.root, "org.a", "gamma", 200, 2_000_000L);
      // Shares org.a's file but carries FLAG_SYSTEM, so it stays out of the three Home cards and
      // is the first card of the system tab.
      PackageInfo system = packageInfo("org.s", "system", new File(tools.root, "org.a.apk"));
      system.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
      install(system);
   }

   /**
    * Starts the activity and returns once its first load has finished.
    */
   MainActivity home() throws InterruptedException {
      MainActivity activity = tools.start();
      await(() -> !loaded(activity).loading);
      return activity;
   }

   /**
    * The fragment behind the Home list; its adapter, loading flag and selection count are what the
    * tests read.
    */
   static AppsFragment loaded(MainActivity activity) {
      return activity.listState.mainList;
   }

   /** Labels of the shown cards (the app's own package, which has no source file, is not listed). */
   static List<String> labels(MainActivity activity) {
      List<String> labels = new ArrayList<>();
      for (Object app : loaded(activity).adapter.items) {
         labels.add(((AppInfo) app).label);
      }
      return labels;
   }

   /**
    * A list that was never measured has no children, so it is measured and laid out at 480 by 800
    * to bind the visible holders before one is looked up by position.
    */
   static View card(MainActivity activity, int position) {
      RecyclerView list = loaded(activity).appList;
      list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
      list.layout(0, 0, 480, 800);
      return list.findViewHolderForAdapterPosition(position).itemView;
   }

   /**
    * A sort item reloads the list, so the caller waits for the load before reading labels.
    */
   void sort(MainActivity activity, int id) throws InterruptedException {
      activity.menu.performIdentifierAction(id, 0);
      await(() -> !loaded(activity).loading);
   }

   /**
    * Sets the all-files-access app op for this process's uid and the app's package to mode.
    */
   static void storageAccess(int mode) {
      android.app.Application app = RuntimeEnvironment.getApplication();
      shadowOf((android.app.AppOpsManager) app.getSystemService(android.content.Context.APP_OPS_SERVICE)).setMode(
            android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(), app.getPackageName(), mode);
   }

   @Test
   public void permissionGrantRequestsAccessThenLoads() throws Exception {
      android.app.Application app = RuntimeEnvironment.getApplication();
      // Ties this uid to the app's package so the app-op mode set next is the one the app reads.
      shadowOf(app.getPackageManager()).setPackagesForUid(android.os.Process.myUid(), app.getPackageName());
      storageAccess(android.app.AppOpsManager.MODE_IGNORED);
      org.robolectric.android.controller.ActivityController<MainActivity> controller =
            Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
      MainActivity activity = controller.get();
      idle();
      assertEquals(activity.getString(R.string.memory_permission_message), text(dialog(), android.R.id.message));
      ToolsTest.click(dialog(), DialogInterface.BUTTON_POSITIVE);
      // The positive button sends the user to the all-files-access settings screen.
      assertEquals("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", shadowOf(activity).getNextStartedActivity().getAction());
      // Nothing loads while access is denied.
      assertTrue(loaded(activity).adapter.items.isEmpty());
      storageAccess(android.app.AppOpsManager.MODE_ALLOWED);
      // Coming back from settings is simulated by a pause and resume, after which the list loads.
      controller.pause().resume();
      await(() -> labels(activity).size() == 3);
      assertTrue(Utils.prefs.getBoolean("write_granted", false));
   }

   @Test
   public void installedAppsLoadIntoCards() throws Exception {
      MainActivity activity = home();
      AppsFragment page = loaded(activity);
      assertEquals(3, labels(activity).size());
      assertEquals(View.VISIBLE, page.appList.getVisibility());
      assertEquals(View.GONE, page.loadAppsPage.getVisibility());
      // When every app is loaded the info line shows the total as both counts.
      assertEquals(String.format(activity.getString(R.string.load_info_text), page.totalApps, page.totalApps), page.loadInfo.getText().toString());
      View card = card(activity, 0);
      assertEquals(((AppInfo) page.adapter.items.get(0)).packageName, ((android.widget.TextView) card.findViewById(R.id.app_pkg)).getText().toString());
      // pull to refresh reloads and finds a newly installed package
      install(tools.root, "org.d", "delta", 50, 4_000_000L);
      // There is no swipe gesture here, so the refreshing flag is set and the listener held in the
      // layout's private field is called directly.
      page.swipeRefresh.setRefreshing(true);
      ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) org.robolectric.util.ReflectionHelpers.getField(page.swipeRefresh, "mListener")).onRefresh();
      await(() -> labels(activity).size() == 4);
      // The spinner is turned off once the reload ends.
      assertFalse(page.swipeRefresh.isRefreshing());
      // the system apps tab loads its page when first shown
      ((com.google.android.material.tabs.TabLayout) activity.findViewById(R.id.home_tabs)).getTabAt(1).select();
      await(() -> activity.listState.appsFragment == activity.listState.extraList && !activity.listState.extraList.loading);
      assertEquals("system", ((AppInfo) activity.listState.extraList.adapter.items.get(0)).label);
   }

   @Test
   public void sortMenuOrdersTheList() throws Exception {
      MainActivity activity = home();
      // install date (the default), reversed by default: newest first
      assertEquals(List.of("beta", "gamma", "Alpha"), labels(activity));
      sort(activity, R.id.filter_reverse);
      // Toggling reverse stores it; the stored false then holds for every later sort in this test.
      assertFalse(Utils.prefs.getBoolean("filter_reverse", true));
      assertEquals(List.of("Alpha", "gamma", "beta"), labels(activity));
      sort(activity, R.id.filter_name);
      // The chosen sort is stored as the menu item id in string form.
      assertEquals(String.valueOf(R.id.filter_name), Utils.prefs.getString("filter_method", ""));
      assertEquals(List.of("Alpha", "beta", "gamma"), labels(activity));
      sort(activity, R.id.filter_package);
      assertEquals(List.of("gamma", "beta", "Alpha"), labels(activity));
      sort(activity, R.id.filter_size);
      assertEquals(List.of("Alpha", "gamma", "beta"), labels(activity));
   }

   @Test
   public void staleSortIdFallsBackToInstallDate() throws Exception {
      // An id that matches no menu item.
      android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString("filter_method", "12345").commit();
      MainActivity activity = home();
      // The install date item is checked and its id replaces the stale value.
      assertTrue(activity.menu.findItem(R.id.filter_install).isChecked());
      assertEquals(String.valueOf(R.id.filter_install), Utils.prefs.getString("filter_method", ""));
   }

   @Test
   public void searchFiltersByNameAndEmptySearchShowsAll() throws Exception {
      MainActivity activity = home();
      View search = activity.findViewById(androidx.appcompat.R.id.search_button);
      search.performClick();
      // only the search field stays in the toolbar
      assertFalse(activity.menu.findItem(R.id.sort).isVisible());
      // Matching ignores case, so "AL" finds Alpha.
      activity.searchView.setQuery("AL", false);
      assertEquals(List.of("Alpha"), labels(activity));
      // the package name does not match
      activity.searchView.setQuery("org.b", false);
      assertEquals(List.of(), labels(activity));
      activity.searchView.setQuery("", false);
      assertEquals(3, labels(activity).size());
      // closing the empty field brings back the Home menu
      activity.findViewById(androidx.appcompat.R.id.search_close_btn).performClick();
      assertTrue(activity.searchView.isIconified());
      assertTrue(activity.menu.findItem(R.id.sort).isVisible());
      // The clear logs item stays hidden on Home, since it belongs to the Logs screen.
      assertFalse(activity.menu.findItem(R.id.clear_logs).isVisible());
      search.performClick();
      activity.searchView.setQuery("gam", false);
      // leaving Home resets the list and collapses the search
      activity.bottomNavigation.setSelectedItemId(R.id.tools);
      idle();
      assertTrue(activity.searchView.isIconified());
      assertEquals(3, labels(activity).size());
   }

   @Test
   public void reloadDuringASearchRefreshesTheFullList() throws Exception {
      MainActivity activity = home();
      activity.findViewById(androidx.appcompat.R.id.search_button).performClick();
      activity.searchView.setQuery("gam", false);
      install(tools.root, "org.d", "delta", 50, 4_000_000L);
      // The broadcast triggers a reload while the "gam" query is active.
      activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.d")));
      await(() -> !loaded(activity).loading && labels(activity).size() == 4);
      // Clearing the query shows delta, so the reload rebuilt the full list, not only the filtered
      // one.
      activity.searchView.setQuery("", false);
      assertTrue(labels(activity).contains("delta"));
   }

   @Test
   public void longClickSelectsAndTheButtonsActOnTheSelection() throws Exception {
      MainActivity activity = home();
      AppsFragment page = loaded(activity);
      // Starts a selection with the card at position 1.
      card(activity, 1).performLongClick();
      assertEquals(View.VISIBLE, activity.listState.buttons.getVisibility());
      assertEquals(String.format(activity.getString(R.string.toolbar_title_selected), 1), activity.supportBar.getTitle().toString());
      // a click while selecting toggles another app instead of opening its details
      card(activity, 2).performClick();
      assertEquals(2, page.selectedCount);
      // Positions 1 and 2 are selected, so invert leaves only position 0.
      activity.findViewById(R.id.selection_invert).performClick();
      assertEquals(1, page.selectedCount);
      assertTrue(((AppInfo) page.adapter.items.get(0)).selected);
      assertFalse(((AppInfo) page.adapter.items.get(1)).selected);
      activity.findViewById(R.id.selection_all).performClick();
      assertEquals(3, page.selectedCount);
      assertEquals(String.format(activity.getString(R.string.toolbar_title_selected), 3), activity.supportBar.getTitle().toString());
      activity.findViewById(R.id.selection_clear).performClick();
      assertEquals(0, page.selectedCount);
      assertEquals(View.GONE, activity.listState.buttons.getVisibility());
      assertEquals(activity.getString(R.string.app_name), activity.supportBar.getTitle().toString());
   }

   @Test
   public void reloadEndsTheSelection() throws Exception {
      MainActivity activity = home();
      AppsFragment page = loaded(activity);
      card(activity, 0).performLongClick();
      // Any sort reloads the list, which ends the selection started just before.
      sort(activity, R.id.filter_name);
      // the reloaded items are unselected, so a click opens the details again
      assertEquals(0, page.selectedCount);
      assertEquals(View.GONE, activity.listState.buttons.getVisibility());
      assertEquals(activity.getString(R.string.app_name), activity.supportBar.getTitle().toString());
   }

   @Test
   public void toolbarClickShowsAbout() throws Exception {
      MainActivity activity = home();
      activity.findViewById(R.id.toolbar).performClick();
      idle();
      assertEquals(activity.getString(R.string.about_title), text(dialog(), androidx.appcompat.R.id.alertTitle));
   }

   @Test
   public void bottomNavigationSwitchesScreensAndBackReturns() throws Exception {
      MainActivity activity = home();
      // Each item maps to the fragment tag at the same index; the screens are numbered 2 to 4,
      // with Home as 1.
      int[] items = {R.id.tools, R.id.settings, R.id.logs};
      String[] tags = {"Tools", "Settings", "Logs"};
      for (int i = 0; i < items.length; i++) {
         activity.bottomNavigation.setSelectedItemId(items[i]);
         idle();
         assertEquals(i + 2, activity.currentScreen);
         assertTrue(activity.getSupportFragmentManager().findFragmentByTag(tags[i]).isVisible());
      }
      // Back from Logs goes straight to Home, not to the screen shown before it.
      activity.getOnBackPressedDispatcher().onBackPressed();
      idle();
      assertEquals(1, activity.currentScreen);
      assertTrue(activity.listState.isVisible());
      // back on Home with a selection clears it first, then closes the app
      card(activity, 0).performLongClick();
      activity.getOnBackPressedDispatcher().onBackPressed();
      assertEquals(0, loaded(activity).selectedCount);
      assertFalse(activity.isFinishing());
      activity.getOnBackPressedDispatcher().onBackPressed();
      assertTrue(activity.isFinishing());
   }
}
