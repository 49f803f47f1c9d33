package com.nh.aex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ui.ListState;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
   @Test
   public void launcherStartShowsHome() {
      Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
      MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(1, activity.currentScreen);
      assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Home") instanceof ListState);
      assertTrue(activity.listState.mainList.isVisible());
      assertEquals(View.VISIBLE, activity.bottomNavigation.getVisibility());
      assertEquals(activity.findViewById(R.id.toolbar).getVisibility(), View.VISIBLE);
   }
}
