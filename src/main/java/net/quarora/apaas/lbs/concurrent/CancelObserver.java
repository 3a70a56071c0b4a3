/*
 * Callback run by TaskEvent.cancel so that a registered task can cancel itself.
 */
package net.quarora.apaas.lbs.concurrent;

public abstract class CancelObserver {
    public abstract void onCancelled(boolean mayInterruptIfRunning);
}
