/*
 * Base class for background work run through ExecutorAsyncTask: subclasses supply doInBackground,
 * onPreExecute and onPostExecute, and may override the no-op progress and cancel hooks.
 */
package net.quarora.apaas.lbs.concurrent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class TaskEvent<Params, Progress, Result> {
    /**
     * One observer is added for each ExecutorAsyncTask built around this event.
     */
    private List<CancelObserver> observers = new ArrayList();

    public TaskEvent() {
    }

    public abstract Result doInBackground(Params[] params);

    public void onProgressUpdate(Progress[] values) {

    }

    public abstract void onPreExecute();

    public abstract void onPostExecute(Result result);

    public void onCancelled(Result result) {

    }

    /**
     * Notifies every attached observer in attach order; with none attached, nothing is cancelled.
     */
    public final void cancel(boolean mayInterruptIfRunning) {
        Iterator iterator = this.observers.iterator();

        while(iterator.hasNext()) {
            CancelObserver observer = (CancelObserver)iterator.next();
            observer.onCancelled(mayInterruptIfRunning);
        }
    }

    public void attach(CancelObserver observer) {
        this.observers.add(observer);
    }

    public void detach(CancelObserver observer) {
        this.observers.remove(observer);
    }
}
