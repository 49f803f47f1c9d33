package mne;

import Discord.Holder;
import bit.Work;
import dalsalix.WorkerTask;
import ochen.Runner;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Phaser;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

public final class PriorityMatcher implements Predicate, Runner {

    public final int threads;

    public PriorityMatcher() {
        // By default, uses one thread per processor, at most 32.
        this.threads = Math.min(32, Runtime.getRuntime().availableProcessors());
    }

    public PriorityMatcher(int threads) {
        this.threads = threads;
    }

    @Override
    public boolean test(Object o) {
        var l = ((Holder) o).getLobby();
        // A holder without a lobby counts as priority 0.
        var id     = l != null ? l.getPriority() : 0;
        if(threads == id) {
            return true;
        }
        return false;
    }

    // Starts one task per thread and waits until all of them have arrived.
    @Override
    public void run(Work work) {
        // With every thread busy and 4 tasks queued, CallerRunsPolicy runs the task on the calling
        // thread, so execute can block.
        final var pool = new ThreadPoolExecutor(threads, threads, 0, TimeUnit.MILLISECONDS,
                                                new ArrayBlockingQueue<>(4),
                                                new ThreadPoolExecutor.CallerRunsPolicy());
        // Starts with one party for the caller. Each task registers before it is queued, so the
        // caller waits for all of them.
        final var exit = new Phaser(1);

        for (int i = 0; i < threads; i++) {
            final var t = new WorkerTask(work, 3, exit);
            exit.register();
            pool.execute(t);
        }
        exit.arriveAndAwaitAdvance();
        // Interrupts any tasks still running once the wait ends.
        pool.shutdownNow();
    }
}
