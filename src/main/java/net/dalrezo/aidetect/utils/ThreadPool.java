/*
 * Holds one shared task executor, created on the first call to getInstant and reused after that.
 * execute hands a task to a ThreadPoolExecutor. clear empties the shared queue, which holds the
 * tasks still waiting for a thread.
 */
package net.dalrezo.aidetect.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPool {

    private LinkedBlockingQueue<Runnable> queue;
    private ThreadPoolExecutor threadPoolExecutor = null;

    /**
     * Set on the first getInstant call; there is no locking around the null check.
     */
    private static ThreadPool pool;
    private ThreadPool(){
        if(queue == null){
            queue = new LinkedBlockingQueue<>();
        }

        if(threadPoolExecutor == null){
            // The queue has no capacity limit, so it never fills, and the executor only adds
            // threads past the core size when its queue is full. Tasks beyond three running ones
            // wait in the queue instead.
            threadPoolExecutor = new ThreadPoolExecutor(3, 30, 0,
                    TimeUnit.MILLISECONDS, queue);
        }
    }

    public static ThreadPool getInstant(){
        if(pool == null){
            pool = new ThreadPool();
        }

        return pool;
    }

    public void execute(Runnable runnable){
        if(threadPoolExecutor != null){
            threadPoolExecutor.execute(runnable);
        }
    }

    /**
     * Drops only tasks that have not started yet; tasks already running on a thread carry on.
     */
    public void clear(){
        if(queue != null){
            queue.clear();
        }
    }

}
