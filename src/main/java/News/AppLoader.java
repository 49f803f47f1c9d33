/*
 * Many loaders run at once and share lock, so the increment of loadedApps is guarded. Adding the
 * app to the list is posted to handler instead of being done on the worker.
 */
package News;

import android.content.pm.ApplicationInfo;
import android.os.Handler;

import dlia.AppInfo;

/**
 * Reads one installed app on a pool thread, counts it as loaded and hands it to the main thread.
 */
public final class AppLoader implements Runnable {
    public final AppsFragment fragment;
    public final Object lock;
    public final ApplicationInfo info;
    public final Handler handler;
    public final int kind;

    public AppLoader(AppsFragment fragment, Object lock, ApplicationInfo info, Handler handler, int kind) {
        this.fragment = fragment;
        this.lock = lock;
        this.info = info;
        this.handler = handler;
        this.kind = kind;
    }

    @Override
    public final void run() {
        AppInfo app = AppInfo.fromApplicationInfo(info);
        // An app that could not be read still counts, so the load reaches totalApps.
        synchronized (lock) {
            ++fragment.loadedApps;
        }
        // The post comes after the count, so loadedApps can include apps still waiting in the
        // handler's queue.
        handler.post(new AddAppRunnable(fragment, app, kind));
    }
}
