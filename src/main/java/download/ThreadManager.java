/*
 * Lazily creates one cached thread pool shared by every caller; the method is synchronized so two
 * concurrent first calls cannot each create a pool.
 */
package download;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The pool that downloads run on.
 */
public class ThreadManager {

    private static ExecutorService threadPool;

    public static synchronized ExecutorService getThreadPool() {
        if (threadPool == null) {
            threadPool = Executors.newCachedThreadPool();
        }
        return threadPool;
    }
}
