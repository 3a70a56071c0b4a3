/*
 * Starts TaskEvents or plain Runnables on AsyncTask's shared thread pool, so they run in parallel
 * rather than on the serial default executor.
 */
package net.quarora.apaas.lbs.concurrent;

import android.os.AsyncTask;
import android.os.Looper;

public class TaskExecutor {

    public static <Params, Progress, Result> void execute(TaskEvent<Params, Progress, Result> event, Params[] params) {
        // Throws unless called on the main thread, where AsyncTask must be created and executed.
        checkThread();
        ExecutorAsyncTask<Params, Progress, Result> asyncTask = new ExecutorAsyncTask<>(event);
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    public static void execute(Runnable runnable) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(runnable);
    }

    private static void checkThread() {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new RuntimeException("Cannot call this method on non-UI thread.");
        }
    }
}
