/*
 * Static helpers that wrap platform calls: comparing and building locale lists, standalone
 * capitalization for ICU date formats, the UTC time zone, legacy-mode HTML parsing, the default
 * format locale, and an executor shutdown that blocks until the executor finishes.
 * shutdownAndAwait calls shutdown and then waits in one-day rounds until termination. On the first
 * interrupt it escalates to shutdownNow and keeps waiting, then restores the thread's interrupt
 * flag at the end.
 */
package News;

import android.icu.text.DateFormat;
import android.icu.text.DisplayContext;
import android.icu.util.TimeZone;
import android.os.Build;
import android.os.LocaleList;
import android.text.Html;
import android.text.Spanned;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public abstract class CompatUtils {
    public static boolean localeListEquals(Object o, LocaleList localeList) {
        // equals is called on localeList, so localeList must not be null, while o may be any
        // object.
        return localeList.equals(o);
    }

    public static void applyStandaloneCapitalization(DateFormat dateFormat) {
        dateFormat.setContext(DisplayContext.CAPITALIZATION_FOR_STANDALONE);
    }

    public static void shutdownAndAwait(ExecutorService executorService) {
        // Above API level M the common ForkJoinPool is left alone; any other executor, or any
        // executor on M and below, is shut down and awaited.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M || executorService != ForkJoinPool.commonPool()) {
            if (executorService.isTerminated()) return;
            executorService.shutdown();
            boolean running = true, interrupted = false;
            while (running) {
                try {
                    // running stays true only when a one-day wait times out, so the loop ends only
                    // once the executor reports termination.
                    running = !executorService.awaitTermination(1L, TimeUnit.DAYS);
                } catch (InterruptedException e) {
                    // Only the first interrupt triggers shutdownNow; later interrupts just resume
                    // the wait.
                    if (!interrupted) {
                        executorService.shutdownNow();
                        interrupted = true;
                    }
                }
            }
            // The interrupt was swallowed inside the loop, so the flag is set again for the caller
            // to see.
            if (interrupted) Thread.currentThread().interrupt();
        }
    }

    public static TimeZone utcTimeZone() {
        return TimeZone.getTimeZone("UTC");
    }

    public static void doNothing() {
    }

    public static Spanned fromHtml(String message) {
        return Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY);
    }

    public static LocaleList toLocaleList(Locale[] locales) {
        return new LocaleList(locales);
    }

    public static Locale formatLocale() {
        return Locale.getDefault(Locale.Category.FORMAT);
    }
}
