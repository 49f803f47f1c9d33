/*
 * Uncaught-exception handler that dismisses any open progress dialog, writes the throwable's stack
 * trace with Utils.writeLog, then passes the crash on to the handler it wraps.
 */
package calvarix;

import android.util.Log;

import com.nh.aex.Utils;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    public final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(Thread.UncaughtExceptionHandler defaultHandler){
        this.defaultHandler = defaultHandler;
    }

    @Override
    public final void uncaughtException(Thread t, Throwable e) {
        try {
            ProgressHelper.dismissProgress();
            String stackTrace = Log.getStackTraceString(e);
            Utils.writeLog(stackTrace);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        } finally {
            // This sits in finally, so the wrapped handler still gets the crash when dismissing or
            // logging throws; a null wrapped handler skips this step.
            if (defaultHandler != null) defaultHandler.uncaughtException(t, e);
        }
    }

}
