/*
 * Lazily created singleton around a ThreadPoolExecutor with one thread and an unbounded queue, so
 * tasks run one at a time in submission order.
 */
package net.dalrezo.aidetect.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SingleThreadPool {
    private static SingleThreadPool pool;
    private ThreadPoolExecutor threadPoolExecutor = null;
    private LinkedBlockingQueue<Runnable> queue;

    private SingleThreadPool() {
        if (queue == null) queue = new LinkedBlockingQueue<>();
        if (threadPoolExecutor == null)
            threadPoolExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, queue);
    }

    public static SingleThreadPool getInstant() {
        if (pool == null) pool = new SingleThreadPool();
        return pool;
    }

    public void execute(Runnable runnable) {
        // After destroy, this instance ignores new tasks; a later getInstant builds a fresh pool.
        if (threadPoolExecutor != null) threadPoolExecutor.execute(runnable);
    }

    public void clear() {
        // Removes only waiting tasks; the task already running continues.
        if (queue != null) queue.clear();
    }

    public void destroy() {
        if (threadPoolExecutor != null) {
            // shutdown lets the running task finish, but the queue is cleared right after, so
            // waiting tasks never run.
            threadPoolExecutor.shutdown();
            threadPoolExecutor = null;
        }
        if (queue != null) {
            queue.clear();
            queue = null;
        }
        if (pool != null) {
            pool = null;
        }
    }


}
