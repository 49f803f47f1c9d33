package dalsalix;

import android.view.View;

public final class ModeClickListener implements View.OnClickListener {
    public final StartProcessingTask dialog;
    public final PackageRenameFragment owner;
    public final int kind;

    public ModeClickListener(PackageRenameFragment owner, StartProcessingTask dialog, int i) {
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
                dialog.process();
            }
            default -> {
                owner.mode = 2;
                dialog.process();
            }
        }
    }
}
