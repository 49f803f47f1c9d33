/*
 * Switches the main activity's screen on click: mode 1 shows screen 5, mode 2 shows screen 6, and
 * any other mode shows screen 2.
 */
package dalsalix;

import android.view.View;

import com.nh.aex.MainActivity;

public final class MainMenuClickListener implements View.OnClickListener {
    public final int mode;

    public MainMenuClickListener(int mode) {
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 1: MainActivity.instance.showScreen(5); break;
            case 2: MainActivity.instance.showScreen(6); break;
            default: MainActivity.instance.showScreen(2);
        }
    }
}
