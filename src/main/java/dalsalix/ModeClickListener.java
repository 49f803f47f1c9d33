package dalsalix;

import android.view.View;

public final class ModeClickListener implements View.OnClickListener {
    public final StartProcessingTask processor;
    public final PackageRenameFragment owner;
    public final int kind;

    public ModeClickListener(PackageRenameFragment owner, StartProcessingTask processor, int choice) {
        kind = choice;
        this.owner = owner;
        this.processor = processor;
    }

    @Override
    public final void onClick(View view) {
        // Kind 0 selects mode 1, a preview. Any other kind selects mode 2, which renames files on
        // disk. Both notify the processor.
        switch (kind) {
            case 0 -> {
                owner.mode = 1;
                processor.process();
            }
            default -> {
                owner.mode = 2;
                processor.process();
            }
        }
    }
}
