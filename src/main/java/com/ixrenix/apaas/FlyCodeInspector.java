/*
 * Links a debugger connected over a WebSocket server to the native inspector through one lazily
 * created instance. Messages from the socket are queued and dispatched to native code on the main
 * thread. Socket opens connect the native inspector and wake anyone in waitForDebugger, while
 * closes or errors disconnect it on the main thread. The static sendMessage and
 * getInspectorMessage take the instance as Object and forward to it.
 */
package com.ixrenix.apaas;

import android.os.Handler;
import android.os.Looper;

import com.ixrenix.wsserver.FCInspectorWSServer;
import com.ixrenix.wsserver.FCInspectorWSServerCallback;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class FlyCodeInspector {
    private static FlyCodeInspector inspector = null;

    private FCInspectorWSServer wsServer;
    private long address = 0;

    private class Callback implements FCInspectorWSServerCallback {
        public void fcInspectorWSServerStart() {

        }

        public void fcInspectorWSServerOpened() {
            callbackConnectInspector();
        }

        public void fcInspectorWSServerClosed() {
            callbackDisconnectInspector();
        }

        public void fcInspectorWSServerReceivedMessage(String message) {
            callbackReceivedMessage(message);
        }

        /**
         * Errors are treated like a closed connection.
         */
        public void fcInspectorWSServerHadError(Exception ex) {
            ex.printStackTrace();
            callbackDisconnectInspector();
        }
    }

    private FlyCodeInspector() {
        address = this.bridgeNew(this);
    }

    public void start() {
        if (wsServer == null) {
            // The first start creates and starts the server; later starts resume the same server.
            this.wsServer = new FCInspectorWSServer(10086, new Callback());
            wsServer.start();
            return;
        }

        wsServer.resume();
    }

    public void stop() {
        // The server is only suspended, so a later start resumes it.
        wsServer.suspend();
        this.bridgeDisconnectInspector(address);
    }

    private static void sendMessage(Object instance, String text) {
        FlyCodeInspector inspector = (FlyCodeInspector)instance;
        inspector.sendMessage(text);
    }

    private static String getInspectorMessage(Object instance) {
        FlyCodeInspector inspector = (FlyCodeInspector)instance;
        return inspector.getInspectorMessage();
    }

    private native long bridgeNew(Object instance);

    private native void bridgeDisconnectInspector(long address);

    private final  native void bridgeConnectInspector(long address);

    private final native void bridgeDispatchMessage(long address, String message);

    private native void bridgeScheduleBreak(long address);

    private final Object debugBrkLock = new Object();
    /**
     * With waiting on, blocks up to 30 seconds (1000 * 30 ms) for a connection notify; timeout,
     * notify and interrupt alike then mark ready and run the queued break messages.
     */
    public void waitForDebugger(boolean waitForDebugger) {

        if (waitForDebugger) {
            synchronized (debugBrkLock) {
                try {
                    debugBrkLock.wait(1000 * 30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    readyToProcessMessages.set(true);
                    processDebugBreak();
                }
            }
        } else {
            readyToProcessMessages.set(true);
        }
    }

    /**
     * Pending messages are dispatched before the break is scheduled.
     */
    private void processDebugBreak() {

        processDebugBreakMessages();
        bridgeScheduleBreak(address);
    }

    private void processDebugBreakMessages() {
        String message;
        while (!pendingInspectorMessages.isEmpty()) {
            message = pendingInspectorMessages.poll();
            bridgeDispatchMessage(address, message);
        }
    }

    private void callbackConnectInspector() {

        // The native connect happens before waiters wake, so waitForDebugger resumes with the
        // inspector connected.
        bridgeConnectInspector(address);
        synchronized (debugBrkLock) {
            debugBrkLock.notifyAll();
        }
    }

    private void callbackDisconnectInspector() {

        // Disconnect is posted to the main looper instead of running on the callback's thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                bridgeDisconnectInspector(address);
            }
        });
    }

    private AtomicBoolean readyToProcessMessages = new AtomicBoolean(false);

    private LinkedBlockingQueue<String> inspectorMessages = new LinkedBlockingQueue<>();

    private LinkedBlockingQueue<String> pendingInspectorMessages = new LinkedBlockingQueue<>();
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private void callbackReceivedMessage(final String message) {
        inspectorMessages.offer(message);

        // Each message posts a runnable to the front of the main queue, but each runnable drains
        // the whole queue, so later runnables can find it empty.
        mainHandler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                String showMessage = inspectorMessages.poll();
                while (showMessage != null) {
                    bridgeDispatchMessage(address, showMessage);
                    showMessage = inspectorMessages.poll();
                }
            }
        });
    }

    private void sendMessage(String text) {
        wsServer.sendMessage(text);
    }

    private String getInspectorMessage() {
        String text = null;
        try {
            // Blocks until a message arrives and returns null if interrupted; it takes from the
            // same queue the main-thread drain empties, so each message reaches only one of them.
            text = inspectorMessages.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return text;
    }

    public static FlyCodeInspector shareInstance() {
        // Checked again under the lock so only one instance, and one native registration, is
        // created.
        if (inspector == null) {
            synchronized (FlyCodeInspector.class) {
                if (inspector != null) {
                    return inspector;
                }
                inspector = new FlyCodeInspector();
            }
        }
        return inspector;
    }
}
