package com.ixrenix.apaas.engine.newapproval.ui.todo;

public class RefreshTodoList {
    /**
     * Shared key string; senders and receivers must use this same value.
     */
    public static String observerKey = "RefreshTodoList";
}
