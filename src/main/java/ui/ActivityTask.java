/*
 * Runnable that, for kind 0, closes the shared progress popup unless the activity is already
 * finishing; any other kind does nothing.
 */
package ui;

import com.nh.aex.MainActivity;

import calvarix.ProgressHelper;

/**
 * Posted once the screen an intent opened is shown: kind 0 takes down the progress popup shown
 * while the screen was switching.
 */
public final class ActivityTask implements Runnable {
   public final int kind;
   public final MainActivity activity;

   public ActivityTask(int kind, MainActivity activity) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public void run() {
      // The isFinishing check leaves the popup alone while the activity is being torn down.
      if (kind == 0 && !activity.isFinishing()) {
         ProgressHelper.dismissProgress();
      }
   }
}
