package androidx.fragment.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment under the short names the pages use: igry() is the context, zashel() the activity,
 * povtoril(id) a string, and icpravite(inflater, container) builds the view.
 */
public class lanlenor_2 extends Fragment {
    public View icpravite(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return icpravite(inflater, container);
    }

    public final Context igry() {
        return requireContext();
    }

    public final FragmentActivity zashel() {
        return requireActivity();
    }

    public final String povtoril(int id) {
        return getString(id);
    }
}
