/*
 * Runs fragment.loadApps each time the user pulls the list down.
 */
package News;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull to refresh reloads the app list.
 */
public final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final AppsFragment fragment;

    public RefreshListener(AppsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        fragment.loadApps();
    }
}
