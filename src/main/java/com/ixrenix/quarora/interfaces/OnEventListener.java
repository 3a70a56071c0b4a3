package com.ixrenix.quarora.interfaces;

/**
 * Generic callback carrying an event object together with a string code.
 */
public interface OnEventListener<T> {
    void onEvent(T event, String code);
}
