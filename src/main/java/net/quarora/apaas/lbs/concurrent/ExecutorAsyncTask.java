/*
 * Adapts an AsyncTask to a TaskEvent. Every AsyncTask lifecycle callback is forwarded to the
 * event, and the constructor attaches a CancelObserver so that calling cancel on the event cancels
 * this task.
 */
package net.quarora.apaas.lbs.concurrent;

import android.os.AsyncTask;

public class ExecutorAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>{

    private TaskEvent<Params, Progress, Result> taskEvent;

    public ExecutorAsyncTask(TaskEvent<Params, Progress, Result> taskEvent) {
        this.taskEvent = taskEvent;
        // Without this observer, TaskEvent.cancel would reach no task; once cancelled, AsyncTask
        // calls onCancelled instead of onPostExecute.
        this.taskEvent.attach(new CancelObserver() {
            @Override
            public void onCancelled(boolean mayInterruptIfRunning) {
                ExecutorAsyncTask.this.cancel(mayInterruptIfRunning);
            }
        });
    }

    @Override
    protected void onPreExecute() {
        this.taskEvent.onPreExecute();
    }

    @Override
    protected Result doInBackground(Params[] params) {
        return taskEvent.doInBackground(params);
    }

    @Override
    protected void onProgressUpdate(Progress[] values) {
        this.taskEvent.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Result result) {
        taskEvent.onPostExecute(result);
    }

    @Override
    protected void onCancelled(Result result) {
        this.taskEvent.onCancelled(result);
    }
}
