package ieta;

import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;

import java.util.concurrent.atomic.AtomicLong;

public final class RunnableTask implements Runnable {
   public final int mode;
   public final Object arg1;
   public final int arg2;
   public RunnableTask(Object arg1, int arg2, int mode) {
      this.mode = mode;
      this.arg1 = arg1;
      this.arg2 = arg2;
   }

   @Override
   public final void run() {
      //noinspection SwitchIntDef
      switch(mode) {
         case 0:
            // shows the progress as a percentage on the dialog's positive button
            AtomicLong progress = (AtomicLong)this.arg1;
            long total = (long)this.arg2;
            // The product is computed in long, so 100 times a large byte count does not overflow.
            // A progress of 50 with a total of 200 gives 25%. A total of 0 throws
            // ArithmeticException.
            int percentage = (int)((long)100 * progress.get() / total);
            ProgressDialogHolder.dialog.getButton(-1).setText(percentage + "%");
            break;
         case 1:
            SideSheetBehavior sh = (SideSheetBehavior)this.arg1;
            View costilnot = (View)sh.serdse.get();
            // When the reference returns null, no call is made.
            if (costilnot != null) sh.otzenky(costilnot, this.arg2, false);
            break;
         default:
            yzhacnaia.Timeline timeline = (yzhacnaia.Timeline)this.arg1;
            timeline.moveTo((int)this.arg2);
      }
   }
}
