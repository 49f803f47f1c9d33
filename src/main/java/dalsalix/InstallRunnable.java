package dalsalix;

import com.nh.aex.MainActivity;

import java.io.File;

/**
 * Mode 0 opens the file in the running MainActivity's app list, which offers to convert it.
 */
public final class InstallRunnable implements Runnable {
    public final File file;
    public final int mode; // 0 - open path in the main activity

    public InstallRunnable(File file, int mode) {
        this.file = file;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: MainActivity.instance.listState.mainList.showConvertDialog(file.getAbsolutePath()); break;
        }
    }
}
