package com.ixrenix.enginesdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The engine's application context, its worker pool and the main-thread poster.
 */
public final class EngineContext {
    public static final ExecutorService sExecutor = Executors.newCachedThreadPool();
    private static final EngineContext INSTANCE = new EngineContext();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;

    public static EngineContext getInstance() {
        return INSTANCE;
    }

    public static void execute(Runnable runnable) {
        sExecutor.execute(runnable);
    }

    public void init(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
