package crazy;

import java.util.concurrent.ThreadFactory;

public final class ScrollThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable runnable) {
        // Each runnable gets its own thread; no name or priority is set here.
        return new Thread(runnable);
    }
}
