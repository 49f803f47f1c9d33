/*
 * Runs the app's single main screen: it applies the saved language and theme, swaps the fragment
 * in the main container as the bottom navigation or a launch intent picks a screen, and drives the
 * toolbar menu for search, app sorting and log clearing. The screen number in currentScreen is
 * shared by showScreen, updateMenu and the menu handlers, and menu-dependent work waits until
 * onCreateOptionsMenu stores the menu. Storage access is requested in onCreate and rechecked in
 * onRequestPermissionsResult and onResume, with a blocking dialog while it is missing. Launches
 * through the PacketRenaming or InstallApk components jump straight to a screen and start delayed
 * background work.
 */
package com.nh.aex;

import Discord.ContentWrapper;

import TorroZa.Dispatcher;

import News.ActionReceiver;
import News.AppsFragment;
import News.CompatUtils;
import News.DialogClickHandler;
import News.MainMenuClickListener;
import News.PreferencesChangeListener;
import ui.ActivityTask;
import ui.BackCallback;
import ui.ListState;
import ui.MainTask;
import ui.NavigationListener;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import dalsalix.PackageRenameFragment;
import dalsalix.ToolsFragment;
import dalsalix.Web2AppFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import tasks.Shared;
import tasks.TaskRunnable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import obvivia.LogsFragment;
import obvivia.SettingsFragment;

import calvarix.CrashHandler;
import calvarix.ProgressHelper;

public class MainActivity extends AppCompatActivity {
   /**
    * Set to the running activity in onCreate.
    */
   public static MainActivity instance;
   public SearchView searchView;
   public Menu menu;
   public BottomNavigationView bottomNavigation;
   public FragmentManager fragmentManager;
   /**
    * Screen number used by showScreen: 1 home list, 2 tools, 3 settings, 4 logs, 5 web2app, 6
    * rename.
    */
   public int currentScreen;
   public long timestamp;
   /**
    * Each fragment is built once with the activity and reused every time its screen is shown.
    */
   public final ListState listState;
   public final Web2AppFragment web2AppFragment;
   public final SettingsFragment settingsFragment;
   public final PackageRenameFragment renameFragment;
   public final LogsFragment logsFragment;
   public final ToolsFragment toolsFragment;
   public ActionBar supportBar;
   public ActionReceiver receiver;
   // Held here: preferences keep their listeners only weakly.
   public PreferencesChangeListener prefsListener;
   /**
    * Kept so showPermissionDialog builds the dialog only once.
    */
   public AlertDialog permissionDialog;

   public MainActivity() {
      this.listState = new ListState();
      this.toolsFragment = new ToolsFragment();
      this.renameFragment = new PackageRenameFragment();
      this.logsFragment = new LogsFragment();
      this.web2AppFragment = new Web2AppFragment();
      this.settingsFragment = new SettingsFragment();
   }

   /**
    * Click handler shared by text views: the link view opens its text as a URL, the signature view
    * asks for signatures unless its text already holds the check string, and any other view copies
    * its text.
    */
   public void TextClicked(View view) {
      if (view.getId() == R.id.app_link) {
         this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(((TextView)view).getText().toString())));
      } else if (view.getId() == R.id.app_signature) {
         if (!((TextView)view).getText().toString().contains(this.getString(R.string.app_check))) {
            try {
               this.listState.appsFragment.showSignatures();
            } catch (IOException e) {
               // A failure to read signatures is swallowed, so the click does nothing visible.
               e.fillInStackTrace();
            }
         }
      } else {
         Utils.copyText(((TextView)view).getText().toString());
      }

   }

   @Override
   public final void attachBaseContext(Context newBase) {
      AtomicReference contextRef = Utils.context;
      // With no saved choice the interface language is Russian.
      String lang = PreferenceManager.getDefaultSharedPreferences(newBase).getString("language", "ru");
      Locale locale = new Locale(lang);

      Configuration configuration = newBase.getResources().getConfiguration();
      Configuration localized = new Configuration(configuration);
      // On API 24 the locale goes in as a locale list and becomes the process default list; other
      // levels set one locale and the default Locale.
      if (Build.VERSION.SDK_INT == 24) {
         CompatUtils.doNothing();
         LocaleList localeList = CompatUtils.toLocaleList(new Locale[]{locale});
         LocaleList.setDefault(localeList);
         localized.setLocales(localeList);
         localized.setLayoutDirection(locale);
      } else {
         localized.setLocale(locale);
         localized.setLayoutDirection(localized.locale);
         Locale.setDefault(locale);
      }

      // The activity's resources come from this localized context, so strings follow the saved
      // language rather than the system one.
      super.attachBaseContext(newBase.createConfigurationContext(localized));
   }

   /**
    * Swaps the main container to the screen numbered item, sets the title, hides the bottom bar on
    * the web2app and rename screens, and records item in currentScreen.
    */
   public final void showScreen(int item) {
      this.bottomNavigation.setVisibility(View.VISIBLE);
      Fragment fragment;
      // Cases are shifted by one: item 6 gives case 5, the rename fragment with a hidden bottom
      // bar, while item 1 and any unlisted value fall to the home list.
      switch (item - 1) {
         case 1:
            this.supportBar.setTitle(R.string.app_name);
            fragment = this.toolsFragment;
            break;
         case 2:
            this.supportBar.setTitle(R.string.app_name);
            fragment = this.settingsFragment;
            break;
         case 3:
            this.supportBar.setTitle(R.string.logs_title);
            fragment = this.logsFragment;
            break;
         case 4:
            this.bottomNavigation.setVisibility(View.GONE);
            this.supportBar.setTitle(R.string.main_web2app);
            fragment = this.web2AppFragment;
            break;
         case 5:
            this.supportBar.setTitle(R.string.main_prf);
            this.bottomNavigation.setVisibility(View.GONE);
            fragment = this.renameFragment;
            break;
         default:
            this.supportBar.setTitle(R.string.app_name);
            fragment = this.listState;
      }

      // currentScreen still holds the screen being left, so leaving home clears the list filter
      // and closes the search box.
      if (this.currentScreen == 1) {
         AppsFragment mainList = this.listState.mainList;
         if (mainList != null) {
            mainList.adapter.filter("");
         }

         if (!this.searchView.isIconified()) {
            // With text in it, setIconified(true) only clears the text; the empty field then collapses.
            this.searchView.setQuery("", false);
            this.searchView.setIconified(true);
         }
      }

      this.updateMenu(item);

      String tag;
      switch (item) {
         case 1:
            tag = "Home";
            break;
         case 2:
            tag = "Tools";
            break;
         case 3:
            tag = "Settings";
            break;
         case 4:
            tag = "Logs";
            break;
         case 5:
            tag = "Web2App";
            break;
         case 6:
            tag = "Rename";
            break;
         // An item outside 1 to 6 throws a NullPointerException before any transaction is made.
         default:
            throw null;
      }

      // Every switch goes on the back stack, so the back key walks back through earlier screens.
      this.fragmentManager.beginTransaction().setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out, 0, 0)
              .replace(R.id.main_fragment, fragment, tag).addToBackStack(null).commit();
      this.currentScreen = item;
   }

   // Also run when the menu is made, which comes after the first screen is shown.
   public final void updateMenu(int item) {
      // Home shows every menu item except clear logs and the web2app hint, logs shows only clear
      // logs, web2app shows only its hint, and other screens hide all items.
      if (item == 1) {
         this.toggleMenuItems(true, R.id.clear_logs, R.id.web2app_tooltip);
      } else if (item == 4) {
         this.toggleMenuItems(false, R.id.clear_logs);
      } else if (item == 5) {
         this.toggleMenuItems(false, R.id.web2app_tooltip);
      } else {
         // Resource ids are never 0, so no item is exempted and all are hidden.
         this.toggleMenuItems(false, 0);
      }
   }

   /**
    * Each menu item gets visibility show, and items whose id appears in ids get the opposite;
    * nothing happens before the menu exists.
    */
   public final void toggleMenuItems(boolean show, int... ids) {
      if (this.menu != null) {
         for(int i = 0; i < this.menu.size(); ++i) {
            MenuItem item = this.menu.getItem(i);
            item.setVisible(show);
            int count = ids.length;

            for(int j = 0; j < count; ++j) {
               int id = ids[j];
               if (item.getItemId() == id) {
                  item.setVisible(!show);
               }
            }
         }
      }

   }

   /**
    * Run once storage access is confirmed: clears the second list's filter, resets the list
    * buttons, and loads the main list only if it has not loaded yet and the saved write_granted
    * flag is true.
    */
   public final void onStorageGranted() {
      ListState listState = this.listState;
      AppsFragment extraList = listState.extraList;
      if (extraList != null) {
         extraList.adapter.filter("");
      }

      listState.updateButtons(false);
      AppsFragment fragment = listState.mainList;
      if (fragment != null) {
         int fragmentState = fragment.loadedApps;
         boolean writeAccessGranted = Utils.prefs.getBoolean("write_granted", false);
         if (fragmentState == 0 && writeAccessGranted) {
            fragment.loadApps();
         }
      }

   }

   @Override
   public final void onAttachedToWindow() {
      super.onAttachedToWindow();
      // The insets listener is set and then insets are requested at once, so it runs for the
      // current window without waiting for a layout change.
      View decorView = this.getWindow().getDecorView();
      Dispatcher insetsListener = new Dispatcher(1);
      decorView.setOnApplyWindowInsetsListener(insetsListener);
      this.getWindow().getDecorView().requestApplyInsets();
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      try {
         super.onCreate(savedInstanceState);

         instance = this;
         // The shared context must be set first, since the preferences below are read through it.
         Utils.context.set(this);
         Utils.prefs = PreferenceManager.getDefaultSharedPreferences((Context) Utils.context.get());
         Utils.prefs.registerOnSharedPreferenceChangeListener(this.prefsListener = new PreferencesChangeListener());
         Utils.pending.clear();
         Utils.ensureInit();
         boolean darkMode = Utils.prefs.getString("theme", "1").equals("1");
         // Theme "1", also the default, is the dark theme; it is set before setContentView so the
         // inflated views use it.
         this.setTheme(darkMode ? R.style.AppTheme : R.style.AppTheme_Light);
         this.setContentView(R.layout.main_activity);
         this.fragmentManager = this.getSupportFragmentManager();
         this.getOnBackPressedDispatcher().addCallback(this, new BackCallback(this));
         Toolbar toolbar = (Toolbar)this.findViewById(R.id.toolbar);
         toolbar.setPopupTheme(darkMode ? R.style.ThemeOverlay_AppCompat : R.style.ThemeOverlay_AppCompat_Light);
         this.setSupportActionBar(toolbar);
         supportBar = this.getSupportActionBar();
         toolbar.setOnClickListener(new MainMenuClickListener(this,  1));
         bottomNavigation = ((BottomNavigationView)this.findViewById(R.id.bottom_navigation));
         bottomNavigation.setOnItemSelectedListener(new NavigationListener(this));
         // Selecting home here goes through the navigation listener like a user tap.
         bottomNavigation.setSelectedItemId(R.id.home);
         // Without a saved grant the explanation dialog comes first; otherwise the permission is
         // checked and requested again if the system no longer holds it.
         if (!Utils.prefs.getBoolean("write_granted", false)) {
            this.showPermissionDialog();
         } else {
            this.requestStoragePermission();
         }

         this.receiver = new ActionReceiver(0, this);
         IntentFilter filter = new IntentFilter();
         filter.addAction("android.intent.action.PACKAGE_REMOVED");
         filter.addAction("android.intent.action.PACKAGE_ADDED");
         filter.addAction("android.intent.action.PACKAGE_CHANGED");
         // Package broadcasts carry a package: URI, so the filter needs this scheme to match them.
         filter.addDataScheme("package");
         this.registerReceiver(this.receiver, filter);
         Handler mainHandler = new Handler();
         Intent intent = this.getIntent();
         String intentClassName = intent.getComponent().getClassName();
         handleIntent: {
            // The launching component's class name tells which entry point started the activity.
            if (intentClassName.endsWith("PacketRenaming")) {
               ClipData data = intent.getClipData();
               List<File> apkFiles = new ArrayList<>();
               AtomicReference<File> directory = new AtomicReference<>();

               // A directory as the first shared item ends the scan and is used alone; later
               // directories and files other than .apk or .apks are skipped.
               for(int i = 0; i < data.getItemCount(); ++i) {
                  Uri uri = intent.getClipData().getItemAt(i).getUri();
                  if (uri != null) {
                     File file = new File(uri.getPath());
                     if (i > 0 && file.isDirectory()) {
                        continue;
                     }

                     if (i == 0 && file.isDirectory()) {
                        directory.set(file);
                        break;
                     } else if (file.getName().endsWith(".apk") || file.getName().endsWith(".apks")) {
                        apkFiles.add(file);
                     }
                  }
               }

               if (directory.get() != null || !apkFiles.isEmpty()) {
                  // currentScreen is set before showScreen, so the home-list reset in showScreen
                  // is skipped.
                  this.currentScreen = 6;
                  this.bottomNavigation.setSelectedItemId(R.id.tools);
                  this.showScreen(6);
                  // The rename work is posted a second later, giving the rename screen time to
                  // attach.
                  mainHandler.postDelayed(new MainTask(this, directory, apkFiles, 1), 1000L);
                  break handleIntent;
               }
            } else if (intentClassName.endsWith("InstallApk")) {
               ProgressHelper.showProgress(this);
               ProgressHelper.setMessage(this.getString(R.string.installer_processing));
               Uri uri = intent.getData();
               if (uri != null) {
                  this.currentScreen = 2;
                  this.bottomNavigation.setSelectedItemId(R.id.tools);
                  this.showScreen(2);
                  mainHandler.postDelayed(new ActivityTask(0, this), 1000L);
                  // A single-thread executor runs the install task off the main thread; shutdown
                  // lets that task finish and then ends the thread.
                  ExecutorService executor = Executors.newSingleThreadExecutor();
                  executor.submit(new MainTask(this, uri, mainHandler, 0));
                  executor.shutdown();
               }
               // Both launch paths leave the block here and skip the default startup task below.
               break handleIntent;
            }

            Shared.activity = this;
            Shared.executor.execute(new TaskRunnable(1));
         }

         // A checkSelfPermission result of 0 means granted.
         Utils.forceStop = ContextCompat.checkSelfPermission(this, "android.permission.FORCE_STOP_PACKAGES") == 0;
         // The crash handler wraps the previous default handler.
         Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(Thread.getDefaultUncaughtExceptionHandler()));
      } catch (Throwable throwable) {
         // Any failure during creation is rethrown unchanged, including checked exceptions.
         throw sneakyThrow(throwable);
      }
   }

   @Override
   public final boolean onCreateOptionsMenu(Menu menu) {  //toolbar
      MenuInflater inflater = this.getMenuInflater();
      // Saved so toggleMenuItems can act; until now it returns without doing anything.
      this.menu = menu;
      inflater.inflate(R.menu.main_menu, this.menu);
      SearchManager manager = (SearchManager)this.getSystemService("search");
      this.searchView = (SearchView)menu.findItem(R.id.search).getActionView();
      this.searchView.setSearchableInfo(manager.getSearchableInfo(this.getComponentName()));
      // Integer.MAX_VALUE lets the expanded search field take the full toolbar width.
      this.searchView.setMaxWidth(Integer.MAX_VALUE);
      this.searchView.setQueryHint(this.getString(R.string.search_hint));
      this.searchView.setOnQueryTextListener(new ContentWrapper(2, this));
      this.searchView.setOnSearchClickListener(new MainMenuClickListener( this,  0));
      this.searchView.setOnCloseListener(new NavigationListener(this));
      MenuItem appsSortMethod;
      try {
         // The sort method is stored as the menu item id written as text; a value that does not
         // parse also takes the fallback.
         int methodId = Integer.parseInt(Utils.prefs.getString("filter_method", String.valueOf(R.id.filter_install)));
         appsSortMethod = menu.findItem(methodId);
         // An id from an older build matches no item; the NullPointerException takes the fallback.
         appsSortMethod.getItemId();
      } catch (Exception e) {
         appsSortMethod = menu.findItem(R.id.filter_install);
         // The fallback rewrites the preference so the next start finds a valid id.
         Utils.prefs.edit().putString("filter_method", String.valueOf(R.id.filter_install)).apply();
      }

      appsSortMethod.setChecked(true);
      // Reverse sorting is on unless turned off.
      boolean reverseSorting = Utils.prefs.getBoolean("filter_reverse", true);
      menu.findItem(R.id.filter_reverse).setChecked(reverseSorting);
      // Applies item visibility for whichever screen was shown before the menu existed.
      this.updateMenu(this.currentScreen);
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   public final void onDestroy() {
      super.onDestroy();
      if (this.receiver != null) {
         this.unregisterReceiver(this.receiver);
      }

   }

   @Override
   public final boolean onOptionsItemSelected(MenuItem item) {
      int itemId = item.getItemId();
      ListState listState = this.listState;
      boolean reverse = false;
      // The four sort items are checked and saved as the new method; the other items toggle
      // reverse order, clear the log, or show the web2app hint.
      if (itemId != R.id.filter_name && itemId != R.id.filter_package && itemId != R.id.filter_size && itemId != R.id.filter_install) {
         if (itemId == R.id.filter_reverse) {
            // The new state is the opposite of the current check mark, saved, and the list
            // reloaded in that order.
            reverse = !item.isChecked();
            item.setChecked(reverse);
            Utils.prefs.edit().putBoolean("filter_reverse", reverse).apply();
            listState.mainList.loadApps();
         } else if (itemId == R.id.clear_logs) {
            // The log lives in a hidden file under the save path; the text view is emptied only
            // when the logs screen is open.
            File file =  new File(Utils.getSavePath() + "/.logs");
            if (file.exists()) {
               file.delete();
            }

            if (this.currentScreen == 4) {
               this.logsFragment.logsView.setText("");
            }
         } else if (itemId == R.id.web2app_tooltip) {
            Utils.showMessage(this.getString(R.string.web2app_tooltip));
         }
      } else {
         item.setChecked(true);
         int filteringMethod = item.getItemId();
         Utils.prefs.edit().putString("filter_method", String.valueOf(filteringMethod)).apply();
         listState.mainList.loadApps();
      }

      return super.onOptionsItemSelected(item);
   }

   @Override
   public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      // Request code 0 is the one used by requestStoragePermission.
      // An interrupted request delivers empty arrays and counts as denied.
      if (requestCode == 0) {
         // A result of 0 means the permission was granted.
         boolean granted = grantResults.length > 0 && grantResults[0] == 0;
         Utils.setPermissionGranted(granted);
         if (!granted) {
            this.showPermissionDialog();
         } else {
            this.onStorageGranted();
         }
      }

      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
   }

   @Override
   public final void onResume() {
      super.onResume();
      // From API 30 all-files access is granted on a settings page outside the app, so each return
      // to the activity rechecks it.
      if (Build.VERSION.SDK_INT >= 30) {
         boolean granted = Environment.isExternalStorageManager();
         Utils.setPermissionGranted(granted);
         if (!granted) {
            this.showPermissionDialog();
         } else {
            this.onStorageGranted();
         }
      }

   }

   /**
    * The dialog cannot be dismissed by back or outside taps, leaving the grant button as the way
    * out; once created, later calls leave it as is.
    */
   public final void showPermissionDialog() {
      if (this.permissionDialog == null) {
         AlertDialog.Builder builder = new AlertDialog.Builder(this);
         builder.setCancelable(false);
         builder.setTitle(R.string.warning_title);
         builder.setMessage(R.string.memory_permission_message);
         builder.setPositiveButton(R.string.grant_button, new DialogClickHandler(2, this));
         this.permissionDialog = builder.show();
      }

   }

   @Override
   public final void recreate() {
      super.recreate();
      // Selection goes back to home after the activity is recreated.
      this.bottomNavigation.setSelectedItemId(R.id.home);
   }

   public final void requestStoragePermission() {
      int sdk = Build.VERSION.SDK_INT;
      // API 30 and later open the all-files-access settings page for this package, and the result
      // is picked up in onResume; API 23 to 29 ask at runtime with request code 0.
      if (sdk >= 30) {
         if (!Environment.isExternalStorageManager()) {
            Locale locale = Locale.ENGLISH;
            Uri uri = Uri.parse("package:" + this.getApplicationContext().getPackageName());
            this.startActivity(new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", uri));
            return;
         }
      } else if (sdk >= 23 && ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
         ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 0);
         return;
      }

      // Reached only when access is already held or the device is below API 23, where storage
      // access needs no runtime request.
      Utils.setPermissionGranted(true);
   }

   // Rethrows a checked exception without declaring it
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
