/*
 * Static entry point that delegates every call to one shared UIFlyCodeBizOperationInternal.
 * Registrations, the loaded-function cache and engine state are therefore process-wide. Extension
 * classes and scripts registered here only take effect in the next openOperation, so register
 * first, then open, then execute. execUIFlyCode reports through a callback. The logic-expression
 * calls wait for the script thread when called off the main thread, while execFlyCode and
 * execLogicExpressCustomFunction run on the caller's thread.
 */
package com.ixrenix.apaas.engine.uiflycode;

import com.ixrenix.apaas.engine.js.flyuicode.EngineUIFlyCodeOperation2;
import com.ixrenix.apaas.utils.CompletionCallback;

import java.util.Map;

/***
 * UIFlyCode 业务操作封装
 *
 * **/

public class UIFlyCodeBizOperation {

    /**
     * Created when the class loads and never replaced, so every static call shares its
     * registration lists and function cache.
     */
    private static UIFlyCodeBizOperationInternal operation = new UIFlyCodeBizOperationInternal();

    public static void registerUIFlyCodeImp(String cls) {
        operation.registerUIFlyCodeImp(cls);
    }

    public static void registerUIFlyCodeScript(String name, String script) {
        operation.registerUIFlyCodeScript(name, script);
    }

    public static void openOperation(boolean openInspector) {
        operation.openOperation(openInspector);
    }

    public static void closeOperation() {
        operation.closeOperation();
    }

    public static void openInspector() {
        operation.openInspector();
    }

    public static void closeInspector() {
        operation.closeInspector();
    }

    public static void loadUIFlyCode() {
        operation.loadUIFlyCode();
    }

    /**
     * Returns at once; the result or a UIFlyCodeBusinessException arrives later through callback.
     */
    public static void execUIFlyCode(UIFlyCodeOperation uiFlyCodeOperation, String name, String script, Map scope, final CompletionCallback<Object> callback) {
        operation.execUIFlyCode(uiFlyCodeOperation, name, script, scope, callback);
    }

    /**
     * 业务脚本表达式 执行
     *
     **/
    public static Object execUIFlyCodeLogicExpress(final EngineUIFlyCodeOperation2 uiFlyCodeOperation, final String name, final String script, final Map scope) throws Exception {
        return operation.execUIFlyCodeLogicExpress(uiFlyCodeOperation, name, script, scope);
    }

    /**
     * 业务脚本表达式 执行
     *
     * @deprecated  Please use execUIFlyCodeLogicExpress instead.
     **/
    @Deprecated
    public static Object execUIFlyCodeNoException2(final EngineUIFlyCodeOperation2 uiFlyCodeOperation, final String name, final String script, final Map scope) {
        // Any exception is printed and replaced by "", so callers cannot tell a failure from an
        // empty result.
        Object result;
        try {
            result = UIFlyCodeBizOperation.execUIFlyCodeLogicExpress(uiFlyCodeOperation, name, script, scope);
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    /**
     * 业务脚本表达式 执行
     *
     **/
    public static Object execLogicExpress(final EngineUIFlyCodeOperation2 uiFlyCodeOperation, final String name, final String script, final Map scope) throws Exception {
        return operation.execLogicExpress( uiFlyCodeOperation, name, script, scope);
    }

    /**
     * Runs on the calling thread rather than the script thread, and wraps engine errors in
     * UIFlyCodeBusinessException.
     */
    public static Object execFlyCode(final String name, final String script, final Map scope) throws Exception {
        return operation.execFlyCode(name, script, scope);
    }

    public static Object execLogicExpressCustomFunction(final String name, final String script, final Map scope) throws Exception {
        return operation.execLogicExpressCustomFunction(name, script, scope);
    }
}
