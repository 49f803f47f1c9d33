/*
 * Broadcast receiver that acts by kind: kind 0 casts target to MainActivity and reloads its apps
 * fragment's list, and any other kind calls onReceived on target as a ReceiverCallback.
 */
package News;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nh.aex.MainActivity;

final public class ActionReceiver extends BroadcastReceiver {
    public final int kind;
    public final Object target;

    public ActionReceiver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 0:
                AppsFragment fragment = ((MainActivity) target).listState.appsFragment;
                // A null fragment means there is no list to reload, so the broadcast is ignored.
                if (fragment != null) {
                    fragment.loadApps();
                }
                break;
            default:
                ((pozheltela.ReceiverCallback) target).onReceived();
                break;
        }

    }
}
