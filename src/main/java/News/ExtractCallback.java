/*
 * Called with the user's choice as an Integer. Unless the choice is 1, it starts AppTask kind 1
 * with arguments built from path and the app's source paths.
 */
package News;

import com.nh.aex.Utils;

import function.OptionCallback;

/**
 * Extracts the current app's APK to path once the option is known: 0 replaces, 2 saves a copy, and
 * 1 skips.
 */
public final class ExtractCallback implements OptionCallback {
    public final AppsFragment fragment;
    public final String path;

    public ExtractCallback(AppsFragment fragment, String path) {
        this.fragment = fragment;
        this.path = path;
    }

    @Override
    public final void accept(Object option) {
        // option must be an Integer; any other type throws ClassCastException here.
        if ((Integer) option != 1) {
            new AppTask(fragment, 1).execute(Utils.buildArgs(path, "false", "false", "false",
                    String.valueOf(option), fragment.appInfo.sourcePaths));
        }
    }
}
