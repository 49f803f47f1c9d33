/*
 * Keeps a list of queued Invocation calls alongside lists of channels, and reports whether any
 * call or channel entry is still waiting.
 */
package dispatch;

import java.util.ArrayList;

import invocation.Invocation;
import invocation.Invoker;

public final class CallQueue {
    /**
     * Each element is cast to Channel by hasPending.
     */
    public final ArrayList items = new ArrayList();
    public final ArrayList waiters = new ArrayList();
    public final ArrayList pending = new ArrayList();
    public final ArrayList calls = new ArrayList();
    public boolean active;

    public static void addCall(CallQueue args, Invoker value, Object[] obj) {
        // Appends rather than inserts, so calls keep the order they were added.
        args.calls.add(new Invocation(value, obj));
    }

    // True when a call is queued here or any channel in items still holds queued entries.
    public static boolean hasPending(CallQueue value) {
        // A queued call answers true at once; channels are scanned only when calls is empty,
        // stopping at the first nonempty one.
        if (value.calls.isEmpty()) {
            ArrayList items = value.items;
            int size = items.size();
            for (int i = 0; i < size; i++) {
                if (!((Channel) items.get(i)).queued.isEmpty()) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }
}
