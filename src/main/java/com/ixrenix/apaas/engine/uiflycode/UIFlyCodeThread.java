/*
 * Runs UI fly-code operations on the main thread through Dispatcher.mainIfNeed, keeping a static
 * stack of nested operations so currentOperation returns the innermost one. Any exception from an
 * operation is cached instead of thrown, and the completion callback given to start fires only
 * once the operation is neither on the stack nor escaped. escapeOperation marks the current
 * operation as pending and hands back an EscapeThread whose callback later re-enters it on the
 * main thread. A re-entry that ends with the operation no longer running delivers the result or
 * the cached exception.
 */
package com.ixrenix.apaas.engine.uiflycode;

import com.ixrenix.apaas.utils.CompletionCallback;
import com.ixrenix.apaas.utils.Dispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class UIFlyCodeThread {

    private static Stack<UIFlyCodeOperation> operations = new Stack<>();
    private static List<UIFlyCodeOperation> escapeOperations = new ArrayList<>();
    private static Map<UIFlyCodeOperation, Exception> expCache = new LinkedHashMap<>();
    private static Map<UIFlyCodeOperation, CompletionCallback<Object>> completionCallbacks = new HashMap<>();

    private static void enterAndStart(UIFlyCodeOperation operation, final UIFlyCodeThreadCallback uiFlyCodeThreadCallback, CompletionCallback<Object> completionCallback) {
        try {
            // Only the first callback for an operation is kept, and re-entries pass null, so the
            // callback given at start is the one reported.
            if (completionCallback != null && !completionCallbacks.containsKey(operation)) {
                completionCallbacks.put(operation, completionCallback);
            }
            operations.push(operation);
            // After an earlier pass failed, the body is skipped, but the finally block still pops
            // and can report the cached exception.
            if (expCache.get(operation) != null) {
                return;
            }
            uiFlyCodeThreadCallback.run(operation);
        } catch (Exception exp) {
            expCache.put(operation, exp);
        } finally {
            // For example, if the body calls escapeOperation, this pop leaves the operation
            // escaped, so nothing is reported until the re-entry finishes.
            operations.pop();
            // Only report completion once the operation is neither on the stack nor escaped
            if (!operationIsRunning(operation)) {
                CompletionCallback<Object> completionCallback1 = completionCallbacks.remove(operation);
                if (completionCallback1 != null) {
                    Exception exception = expCache.remove(operation);
                    if (exception == null) {
                        completionCallback1.successHandler(uiFlyCodeThreadCallback.getResult());
                    } else {
                        completionCallback1.failHandler(exception);
                    }
                }
            }
        }
    }

    private static boolean operationIsRunning(UIFlyCodeOperation operation) {
        if (escapeOperations.contains(operation)) {
            return true;
        }
        return operations.contains(operation);
    }

    public static UIFlyCodeOperation currentOperation() {
        // Throws EmptyStackException when no operation is on the stack.
        return operations.peek();
    }

    static void start(final UIFlyCodeOperation operation, final UIFlyCodeThreadCallback uiFlyCodeThreadCallback, CompletionCallback<Object> completionCallback) {
        Dispatcher.Companion.mainIfNeed(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                enterAndStart(operation, uiFlyCodeThreadCallback, completionCallback);
                return null;
            }
        });
    }

    public static EscapeThread escapeOperation() {
        UIFlyCodeOperation currentOperation = currentOperation();
        escapeOperations.add(currentOperation);
        return new EscapeThread(currentOperation, new EscapeThread.Callback() {
            @Override
            public void reenterUIFlyCodeThread(final UIFlyCodeOperation operation, final UIFlyCodeThreadCallback uiFlyCodeThreadCallback) {
                Dispatcher.Companion.mainIfNeed(new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        // Removing the operation first lets the finally block in enterAndStart see
                        // it as finished, unless the body escapes again.
                        escapeOperations.remove(operation);
                        enterAndStart(operation, uiFlyCodeThreadCallback, null);
                        return null;
                    }
                });
            }
        });
    }

}
