/*
 * Abstract service whose component LocaleDelegate queries for metadata; DEFAULT_FLAGS seeds those
 * query flags.
 */
package symedor;

import android.app.Service;

public abstract class AutoStoreService extends Service {
    public static final int DEFAULT_FLAGS = 0;
}
