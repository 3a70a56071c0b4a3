package com.ixrenix.jiyansdk.utils;

/** Result of an SDK call: the value, or the exception when it failed. */
public interface CompletionCallback {
    <T> void handler(T t, JiYanException e);
}
