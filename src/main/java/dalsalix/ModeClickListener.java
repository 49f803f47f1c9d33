package dalsalix;

import android.view.View;

public final class ModeClickListener implements View.OnClickListener {
    public final RenameModeDialog dialog;
    public final RenameFragment owner;
    public final int kind;

    public ModeClickListener(RenameFragment owner, RenameModeDialog dialog, int i) {
        kind = i;
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Kind 0 selects mode 1, a preview. Any other kind selects mode 2, which renames files on
        // disk. Both notify the dialog.
        switch (kind) {
            case 0 -> {
                owner.mode = 1;
                dialog.onModeSelected();
            }
            default -> {
                owner.mode = 2;
                dialog.onModeSelected();
            }
        }
    }
}
