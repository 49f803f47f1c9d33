/*
 * Provides one lazily built shared holder: getInstance uses double-checked locking on the volatile
 * instance field, so only the first caller through the synchronized block constructs it. That
 * instance is built with kind 0, whose lock field is a nested kind-1 holder, and kind 1 creates a
 * four-thread fixed pool.
 */
package executor;

import java.util.concurrent.Executors;

public final class ExecutorHolder extends apk.ApkUtils {
    public static volatile ExecutorHolder instance = null;
    // Kind 1 keeps a plain lock object here, any other kind keeps a kind-1 delegate.
    public final Object lock;

    public ExecutorHolder(int kind) {
        switch (kind) {
            case 1:
                this.lock = new Object();
                Executors.newFixedThreadPool(4, new crazy.ScrollThreadFactory());
                return;
            default:
                this.lock = new ExecutorHolder(1);
        }
    }

    public static ExecutorHolder getInstance() {
        ExecutorHolder localInstance = instance;
        if (localInstance == null) {
            synchronized (ExecutorHolder.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new ExecutorHolder(0);
                }
            }
        }
        return localInstance;
    }
}
