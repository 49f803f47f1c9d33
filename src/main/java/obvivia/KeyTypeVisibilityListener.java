/*
 * Shows or hides the input sections of the signing key dialog as the checked radio button in the
 * key type group changes. The button's position among the group's children picks the state, not
 * its id. Position 0 hides the keystore section, the pk8/PEM section and the divider. Position 1
 * shows the keystore section and the divider. Position 2 shows the pk8/PEM section and the
 * divider.
 */
package obvivia;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

public final class KeyTypeVisibilityListener implements RadioGroup.OnCheckedChangeListener {
    public final RadioGroup keyTypeGroup;
    public final LinearLayout keystoreLayout;
    public final LinearLayout pk8PemLayout;
    public final View dividerView;

    public KeyTypeVisibilityListener(RadioGroup keyTypeGroup, LinearLayout keystoreLayout, LinearLayout pk8PemSection, View dividerView) {
        this.keyTypeGroup = keyTypeGroup;
        this.keystoreLayout = keystoreLayout;
        pk8PemLayout = pk8PemSection;
        this.dividerView = dividerView;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        RadioGroup keyTypeGroup = this.keyTypeGroup;
        // When the group is cleared, checkedId is -1. Then findViewById returns null, indexOfChild
        // gives -1 and no case matches, so every visibility stays as it was.
        View checkedRadioButton = keyTypeGroup.findViewById(checkedId);
        // The index follows the child order in the layout, so adding any view before the radio
        // buttons would shift every case below.
        int checkedRadioButtonIndex = keyTypeGroup.indexOfChild(checkedRadioButton);
        switch (checkedRadioButtonIndex) {
        case 0: {
            keystoreLayout.setVisibility(View.GONE);
            pk8PemLayout.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
            break;
        }
        case 1: {
            keystoreLayout.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            pk8PemLayout.setVisibility(View.GONE);
            break;
        }
        case 2: {
            keystoreLayout.setVisibility(View.GONE);
            pk8PemLayout.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            break;
        }
        }
    }
}
