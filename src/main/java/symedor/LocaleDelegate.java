/*
 * Abstract base for delegates with lifecycle, title and view-attachment hooks, plus static state
 * shared by every instance. Registered delegates are held through weak references in
 * activeDelegates, which removeDelegate edits only while holding activeDelegatesLock. A boolean
 * read once from the metadata of the AutoStoreService component is cached in
 * autoStoreLocalesCache, and the later calls return that cached value.
 */
package symedor;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

import mir.ObjectSet;
import mir.ObjectSetIterator;
import zashlo.LocaleSet;

public abstract class LocaleDelegate {

    public static final int UNSPECIFIED_MODE = -100;

    // Weak references to the registered delegates
    public static final ObjectSet activeDelegates = new ObjectSet();

    // Lock to guard activeDelegates
    public static final Object activeDelegatesLock = new Object();

    public static LocaleSet appLocales = null;
    public static LocaleSet requestedLocales = null;
    public static Boolean autoStoreLocalesCache = null;

    public static final Object appLocalesLock = new Object();
    public static final SharedHolder sharedHolder =  new SharedHolder(new HolderSource());
    public static boolean localesInitialized = false;

    public abstract void onCreate();

    public abstract void onDestroy();

    public abstract void onStart();

    public abstract boolean hasFeature(int feature);

    public abstract void setLevel(int level);



    public abstract void setTitle(CharSequence title);

    public abstract void invalidate();


    public abstract void attachView(View view);

    public abstract void attachContent(View view, ViewGroup.LayoutParams params);





    /**
     * Walks the whole set under the lock, dropping every entry that refers to the given delegate
     * as well as any whose referent has been collected, so repeated registrations of the same
     * delegate all go.
     */
    public static void removeDelegate(LocaleDelegateImpl delegate) {
        synchronized (LocaleDelegate.activeDelegatesLock) {
            ObjectSetIterator iterator = new ObjectSetIterator(activeDelegates);

            while(iterator.hasNext()) {
                WeakReference next = (WeakReference) iterator.next();
                LocaleDelegate get = (LocaleDelegate) next.get();
                // drop the given delegate and references that were already cleared
                if (get == delegate || get == null) {
                    iterator.remove();
                }
            }

        }
    }


    /**
     * The first call asks PackageManager for the service info and caches the outcome; every path
     * through the try sets the cache, so the unboxing on return never sees null.
     */
    public static boolean readAutoStoreMetadata(Context context) {
        if (LocaleDelegate.autoStoreLocalesCache == null) {
            try {
                int flags = AutoStoreService.DEFAULT_FLAGS;
                // 640 is 512 plus GET_META_DATA (128), the same bits the newer branch builds from
                // metadataFlag.
                if (Build.VERSION.SDK_INT >= 24) {
                    flags |= ServiceFlags.metadataFlag() | PackageManager.GET_META_DATA;
                } else {
                    // GET_META_DATA combined with 0x200
                    flags |= 640;
                }
                Bundle metaData = context.getPackageManager().getServiceInfo(new ComponentName(context, AutoStoreService.class), flags).metaData;
                if (metaData != null) {
                    autoStoreLocalesCache = metaData.getBoolean("autoStoreLocales");
                } else {
                    // A service declared without metadata stores no locales.
                    autoStoreLocalesCache = false;
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.d("AppCompatDelegate", "Checking for metadata for AppLocalesMetadataHolderService : Service not found");
                autoStoreLocalesCache = false;
            }
        }
        // Later calls skip the lookup, even if the package's metadata has since changed.
        return autoStoreLocalesCache;
    }

}
