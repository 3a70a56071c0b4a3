/*
 * Runs a NanoWSD WebSocket server on a given port for an inspector client and reports its events
 * to FCInspectorWSServerCallback. Outgoing messages go into a blocking queue that one lazily
 * started background thread drains, sending each over the most recently opened socket. start must
 * run before clients can connect. suspend and resume toggle a shared flag: while it is set, the
 * current socket is closed with GoingAway, new connections are closed on open and incoming
 * messages are ignored.
 */
package com.ixrenix.wsserver;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoWSD;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

public class FCInspectorWSServer {
    private NanoWSD wsServer;
    /**
     * Holds only the latest connection, since each handshake replaces it; volatile so the sender
     * thread sees the replacement.
     */
    private volatile FCInspectorWebSocket webSocket;
    private LinkedBlockingQueue<String> sendBlockQueue = new LinkedBlockingQueue<>();
    private volatile Thread sendThread = null;
    private FCInspectorWSServerCallback callback;

    private volatile boolean isSuspend = false;

    public FCInspectorWSServer(int port, FCInspectorWSServerCallback callback) {
        this.callback = callback;
        wsServer = new NanoWSD(port) {
            @Override
            protected WebSocket openWebSocket(IHTTPSession session) {
                webSocket = new FCInspectorWebSocket(session);
                return webSocket;
            }
        };
    }

    private void sendPayload(String message) {
        // Read once into a local so a concurrent replacement cannot change it between the null
        // check and send; with no client the message is dropped and send errors are swallowed.
        FCInspectorWebSocket socket = webSocket;
        if (socket == null) {
            return;
        }
        try {
            socket.send(message);
        } catch (IOException ex) {

        }
    }

    public void sendMessage(String message) {
        // Double-checked locking starts the sender thread once; it loops forever, blocking in take
        // while the queue is empty.
        if (sendThread == null) {
            synchronized (this) {
                if (sendThread == null) {
                    sendThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            while (true) {
                                try {
                                    String message = sendBlockQueue.take();
                                    if (message != null) {
                                        sendPayload(message);
                                    }
                                } catch (InterruptedException e) {

                                }
                            }
                        }
                    });
                    sendThread.start();
                }
            }
        }

        // The queue is unbounded, so offer always succeeds, even while suspended or with no client
        // connected.
        sendBlockQueue.offer(message);
    }

    public void start() {
        // A second start only clears the suspend flag and does not report start again.
        if (wsServer.wasStarted()) {
            resume();
            return;
        }

        try {
            wsServer.start(-1);

            resume();

            // Reported only after the server has bound and started; an IOException from start
            // skips both resume and the callback.
            callback.fcInspectorWSServerStart();
        } catch (IOException ex) {

        }
    }

    /**
     * Repeated calls do nothing until resume; pending messages are discarded, and the close runs
     * on its own thread so the caller does not wait for it.
     */
    public void suspend() {
        if (isSuspend) {
            return;
        }

        isSuspend = true;

        sendBlockQueue.clear();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (webSocket == null) {
                        return;
                    }

                    webSocket.close(NanoWSD.WebSocketFrame.CloseCode.GoingAway,
                            "FCInspectorIsSuspend", false);
                } catch (IOException ex) {

                }
            }
        }).start();
    }

    public void resume() {
        isSuspend = false;
    }

    private class FCInspectorWebSocket extends NanoWSD.WebSocket {

        FCInspectorWebSocket(NanoHTTPD.IHTTPSession handshakeRequest) {
            super(handshakeRequest);
        }

        @Override
        protected void onOpen() {
            // A client connecting while suspended is closed at once, and the opened callback is
            // not fired for it.
            if (isSuspend) {
                try {
                    this.close(NanoWSD.WebSocketFrame.CloseCode.GoingAway,
                            "FCInspectorIsSuspend", false);
                } catch (IOException ex) {

                }
                return;
            }

            callback.fcInspectorWSServerOpened();
        }

        @Override
        protected void onClose(NanoWSD.WebSocketFrame.CloseCode code, String reason,
                               boolean initiatedByRemote) {
            // Fires for every close, whether the remote side or a suspend closed the socket.
            callback.fcInspectorWSServerClosed();
        }

        @Override
        protected void onMessage(NanoWSD.WebSocketFrame message) {
            // While suspended, incoming frames are dropped without reaching the callback.
            if (isSuspend) {
                return;
            }

            String textPayload = message.getTextPayload();
            callback.fcInspectorWSServerReceivedMessage(textPayload);
        }

        @Override
        protected void onPong(NanoWSD.WebSocketFrame pong) {

        }

        @Override
        protected void onException(IOException exception) {
            callback.fcInspectorWSServerHadError(exception);
        }
    }
}
