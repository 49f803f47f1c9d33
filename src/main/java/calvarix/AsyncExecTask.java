package calvarix;

import android.os.Handler;
import android.os.Looper;

import dalsalix.BackgroundTask;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Класс, который обеспечивает выполнение задачи в фоновом потоке.
 * После завершения задачи результат передается на UI-поток для обновления интерфейса.
 * Используется ExecutorService для выполнения фоновой задачи.
 */

public abstract class AsyncExecTask {

    /**
     * Raw Future set by execute; ExecRunnable reads it and stores get() into result.
     */
    public Future future;
    public Object result;
    /**
     * Bound to the main looper, so everything posted here runs on the UI thread whatever thread
     * posts it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public ExecutorService executor;

    // Метод для запуска выполнения в фоновом потоке
    public final void execute(Object param) {
        // Each call creates a new single-thread executor and overwrites the fields of any previous
        // run.
        this.executor = Executors.newSingleThreadExecutor();
        onPreExecute(); // Выполняется перед запуском фоновой задачи
        try {
            // Формируем Callable, который выполнит фоновую задачу (не блокируя UI-поток)
            Callable<Object> backgroundTask = () -> doInBackground(param);
            // The waiter must be submitted after future is set; on one thread it starts only once
            // doInBackground has finished.
            future = executor.submit(backgroundTask);
            // После завершения, передаем результат обратно на UI-поток
            executor.submit(new ExecRunnable(this, 0));
        } finally {
            // shutdown() still runs both queued tasks; it only rejects further submissions.
            if (executor != null) executor.shutdown(); // Завершаем ExecutorService
        }
    }

    // Метод, вызываемый перед запуском фоновой задачи
    public void onPreExecute() {
        // Переопределяйте этот метод для действий перед стартом фоновой задачи
    }

    // Метод, который выполняет фоновую работу
    public abstract Object doInBackground(Object param);

    // Метод, вызываемый на UI-потоке после завершения фоновой задачи
    public abstract void onPostExecute(Object result);

    // Метод для обновления прогресса
    public void onProgress(Object progressData) {
        // Переопределяйте этот метод для обновления UI прогрессом выполнения задачи
    }


    //AtomicBoolean — это класс, который позволяет потокобезопасно работать с логическим значением (true/false).
    // Он обеспечивает корректное изменение значения даже в случае параллельного выполнения кода в разных потоках
    public final AtomicBoolean cancelled = new AtomicBoolean(false);

    // Метод для безопасного отображения сообщений
    public final void showMessage(String message) {
        if (cancelled.get()) return;  // Если задача отменена, ничего не делаем

        // Отправляем сообщение на основной UI-поток
        handler.post(new BackgroundTask(this, 6, message));
    }

    public void onError(Exception e) {
    }

}
