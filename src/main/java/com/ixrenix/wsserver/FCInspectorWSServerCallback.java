package com.ixrenix.wsserver;

/**
 * Receives events from FCInspectorWSServer: server start, client open and close, incoming text,
 * errors.
 */
public interface FCInspectorWSServerCallback {

    void fcInspectorWSServerStart();

    void fcInspectorWSServerOpened();

    void fcInspectorWSServerReceivedMessage(String message);

    void fcInspectorWSServerClosed();

    void fcInspectorWSServerHadError(Exception exceptionMessage);
}
