/*
 * Builds JavaScript calls for permission registration, permission checks and logical expressions,
 * runs them through the logicParser custom function of UIFlyCodeBizOperation, and turns each
 * result into a string. The static formIdNest stack is shared state: runScript resets it to the
 * given form id before running a script, and a null form id leaves it as it was.
 */
package com.ixrenix.apaas.engine.js.logicexpression;

import android.util.Log;

import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeBizOperation;

import java.util.List;
import java.util.Stack;

/**
 * 1. register permission to function;
 * 2. check permission of function;
 * 3. check permission of function list
 */
public class LogicalValuate {
    private static final String TAG = LogicalValuate.class.getSimpleName();
    static private final Object logicalLock = new Object();
    static public final Stack<String> formIdNest = new Stack();

    /**
     * 1. register permission to function;
     */
    static public void evaluateRegisterPermission2Function(List<String> functionIds) throws Exception {
        // For ids ["21", "22"] this builds permissionRegist("'function'", ["'21'","'22'"]), and
        // the script's result is not used.
        String expression = "permissionRegist(\"'function'\", " + buildUpValuate(functionIds) + ")";
        Log.d(TAG,expression);
        runScript(null, expression);
    }
    /**
     * 2. check permission of function;
     * @return "true"/"false", use {@link String}
     */
    static public String evaluateCheckPermissionOfFunction(String functionId) throws Exception {
        // This call is itself passed to evalLogicalExpression as an expression, so for id 7 the
        // script run is evalLogicalExpression("permissioncheck(\'function\', \'7\')"), where \' in
        // a double-quoted JS string is just '.
        String expression = "permissioncheck('function', '" + functionId + "')";
        CharSequence result = evalLogicalExpression(null,expression);
        return result.toString();
    }
    /**
     * 3. check permission of function list
     * @return "true"/"false", use {@link String}
     */
    static public String evaluateCheckPermissionOfFunction(List<String> functionIds) throws Exception {
        // Stops at the first id whose result is exactly "false". Any other result counts as
        // passing, and an empty list returns "true".
        for (String id : functionIds) {
            CharSequence result = evaluateCheckPermissionOfFunction(id);
            if (result.equals("false"))
                return "false";
        }
        return "true";
    }


    /**
     * @param formId null if not supported
     * 专门为逻辑表达式提供的调用js回调的方法，对逻辑表达式的回调方法进行单独的处理
     */
    static public String evalLogicalExpression(String formId, String expression) throws Exception {
        String ruleScript = "evalLogicalExpression(\"" + escapeJsString(expression) + "\")";
        String result = runScript(formId, ruleScript);
        Log.d(TAG, ruleScript + "---> result : " + result);
        return result;
    }

    static public String runScript(String formId, String ruleScript) throws Exception {
        // The stack is cleared before the push, so afterwards it holds just this form id.
        if (formId != null) {
            formIdNest.clear();
            formIdNest.push(formId);
        }

        Object rst = UIFlyCodeBizOperation.execLogicExpressCustomFunction("logicParser",ruleScript,null);

        String retValue = "";
        if (rst instanceof String) {
            retValue = (String) rst;
        } else {
            // A null result becomes "", and other non-string results become their toString.
            retValue = rst == null?"":rst.toString();
        }
        return retValue;
    }

    /**
     * input : {"21221","2123"}
     * output : ["'21221'","'2123'"]
     */
    static private String buildUpValuate(List<String> value) {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        // An empty list gives "[]". Each id is escaped before quoting, so a"b becomes "'a\"b'".
        if (value.size() > 0) builder.append("\"'" + escapeJsString(value.get(0)) + "'\"");
        for (int i = 1; i < value.size(); ++i) {
            builder.append(",\"'" + escapeJsString(value.get(i)) + "'\"");
        }
        builder.append("]");
        String ret = builder.toString();
        return ret;
    }

    /**
     * Same escaping as the copy in LogicExpressionParser: backslash, both quote kinds, CR, LF,
     * U+2028 and U+2029 are escaped so the text fits inside a JS string literal.
     */
    static private String escapeJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '"': sb.append("\\\""); break;
                case '\'': sb.append("\\'"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case (char) 0x2028: sb.append("\\u2028"); break;
                case (char) 0x2029: sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    //just for test
    static private void testSample() {
    }

}
