/*
 * One step of AsyncExecTask's completion, chosen by mode. Mode 0 runs on the task's executor,
 * waits on the background future and posts mode 1 with the result, or mode 2 when cancelled, to
 * the main-thread handler. Mode 1 calls onPostExecute, and any other mode does nothing.
 */
package calvarix;

import android.os.Handler;
import android.util.Log;

import dalsalix.BackgroundTask;

import java.util.concurrent.ExecutionException;

public final class ExecRunnable implements Runnable {

    public final int mode;
    public final AsyncExecTask task;

    public ExecRunnable(AsyncExecTask task, int mode) {
        this.mode = mode;
        this.task = task;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0 -> {
                Handler handler = task.handler;
                try {
                    // Блокируемся на future
                    if (!task.cancelled.get()) {
                        // The executor has a single thread and runs mode 0 after the background
                        // Callable, so get() returns as soon as that Callable has finished.
                        task.result = task.future.get();
                        // Когда future завершился, передаем результат на UI-поток
                        handler.post(new ExecRunnable(task, 1));
                    } else {
                        handler.post(new ExecRunnable(task, 2));
                    }
                } catch (InterruptedException | ExecutionException e) {
                    Log.e("AsyncExecTask", "Exception occurred while trying to get result", e);
                    // A throw from doInBackground arrives wrapped in an ExecutionException.
                    handler.post(new BackgroundTask(task, 7, e)); // Передаем исключение на UI поток
                }
            }
            // Вызываем onPostExecute на основном потоке
            case 1 -> task.onPostExecute(task.result);
            // Задача отменена: результат не передаётся
            default -> {
            }
        }
    }
}
