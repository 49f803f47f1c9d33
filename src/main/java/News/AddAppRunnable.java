/*
 * Runnable that adds one AppInfo to an AppsFragment by calling addAppItem when run; type is
 * stored, but both branches make that same call.
 */
package News;

import dlia.AppInfo;

public final class AddAppRunnable implements Runnable {
  public final int type;
  public final AppsFragment fragment;
  public final AppInfo appInfo;

  public AddAppRunnable(AppsFragment fragment, AppInfo appInfo, int type) {
    this.type = type;
    this.fragment = fragment;
    this.appInfo = appInfo;
  }

  @Override
  public final void run() {
    switch(this.type) {
      case 0:
        this.fragment.addAppItem(this.appInfo);
        break;
      default:
        this.fragment.addAppItem(this.appInfo);
    }
  }
}
