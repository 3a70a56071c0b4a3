/*
 * Base for script-exposed objects: it keeps the callback given at construction and fetches the
 * current operation from it on each call.
 */
package com.ixrenix.apaas.engine.uiflycode.injectobject;

import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeObjectCallback;

public class UIFlyCodeObject<T> {

    UIFlyCodeObjectCallback callback;

    public UIFlyCodeObject(UIFlyCodeObjectCallback cb) {
        this.callback = cb;
    }

    public UIFlyCodeObjectCallback getCallback() {
        return callback;
    }

    /**
     * Unchecked cast: if T does not match, ClassCastException surfaces where the caller uses the
     * result.
     */
    @SuppressWarnings("unchecked")
    public T getOperation() {
        return (T) callback.peekOperation();
    }
}
