/*
 * Recognises a logic expression by its le:, fly: or le:fly: prefix, strips the prefix with
 * getValuateString, and sends the rest to UIFlyCodeBizOperation along with the caller's
 * EngineUIFlyCodeOperation2. Scripts marked le: are escaped and wrapped in a call to
 * evalLogicalExpression. Scripts marked fly: or le:fly: run directly as UI script, with a return
 * added when none is present. Results come back as strings with null turned into "", and
 * executeConditionExpression2 reads them as booleans.
 */
package com.ixrenix.apaas.engine.js.logicexpression;

import android.text.TextUtils;

import com.ixrenix.apaas.engine.js.flyuicode.EngineUIFlyCodeOperation2;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeBizOperation;

import java.util.HashMap;
import java.util.Map;

/**
 * 解析并执行以 le:、fly: 或 le:fly: 打头的逻辑表达式。
 */
public class LogicExpressionParser {
    private static final String TAG = "LogicExpressionParser";
    public static final String Tag_LE = "le:";
    public static final String Tag_FLY = "fly:";
    public static final String Tag_LE_FLY = "le:fly:";
    public static final String SCRIPT_KEY = "expression";
    public static final String LOGIC_KEY = "logic";

    /**
     * @param operation     EngineUIFlyCodeOperation2
     * @param stringPattern 包含目标逻辑表达式的字符串
     * @return 计算出的值。
     * @throws Exception 包含了解析时出现的异常。
     */
    public static String parser2(EngineUIFlyCodeOperation2 operation, String stringPattern) throws Exception {
        // Empty or null input gives "", and text without a recognised prefix is returned
        // untouched, so plain values can pass through the same call.
        if (TextUtils.isEmpty(stringPattern)) {
            return "";
        }
        if (!isLogicExpression(stringPattern)) {
            return stringPattern;
        }
        String returnValue = valuateExpression2(operation, stringPattern);
        return returnValue;
    }

    /**
     * Returns null for empty input or when conversion or execution throws. Otherwise the
     * expression is rewritten by DateConvertToMomentJSUtil and run through the DateParser custom
     * function, and a null result gives "".
     */
    public static String parseAndValuateExpression(String pStringPattern) {
        if(TextUtils.isEmpty(pStringPattern)) return null;
        try{
            String script = DateConvertToMomentJSUtil.Companion.parseLocalExpressionToMomentJS(pStringPattern);

            Object rst = UIFlyCodeBizOperation.execLogicExpressCustomFunction("DateParser",script,null);

            String retValue = "";
            if (rst instanceof String) {
                retValue = (String) rst;
            } else {
                retValue = rst == null?"":rst.toString();
            }

            return retValue;
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    private static String valuateExpression2(EngineUIFlyCodeOperation2 operation, String expression) throws Exception {
        Map result = getValuateString(expression);
        if (result.containsKey(LOGIC_KEY) && result.get(LOGIC_KEY) != null && result.get(LOGIC_KEY).equals(Tag_LE)) {
            //逻辑表达式，以le:打头。
            Object returnValue = UIFlyCodeBizOperation.execLogicExpress(operation,"logicParser", "evalLogicalExpression(\"" + escapeJsString((String) result.get(SCRIPT_KEY)) + "\")",null);

            String retValue = "";
            if (returnValue instanceof String) {
                retValue = (String) returnValue;
            } else {
                retValue = returnValue == null?"":returnValue.toString();
            }
            return retValue;
        } else if ((result.containsKey(LOGIC_KEY) && result.get(LOGIC_KEY) != null && result.get(LOGIC_KEY).equals(Tag_FLY)) || (result.containsKey(LOGIC_KEY) && result.get(LOGIC_KEY) != null && result.get(LOGIC_KEY).equals(Tag_LE_FLY))) {
            //UI脚本，缺少 return 时补上
            String script = (String) result.get(SCRIPT_KEY);
            // Example: "fly:a+b" runs as "return a+b", while "le:fly:return x" runs as it is. The
            // check looks for "return " anywhere in the script, including inside string literals.
            String scriptText = "return ";
            if (script.contains(scriptText)) {
                scriptText = "";
            }
            scriptText += script;

            Object returnValue = UIFlyCodeBizOperation.execUIFlyCodeLogicExpress(operation, "",scriptText,null);

            String retValue = "";
            if (returnValue instanceof String) {
                retValue = (String) returnValue;
            } else {
                retValue = returnValue == null?"":returnValue.toString();
            }
            return retValue;
        } else {
            return expression;
        }
    }

    public static boolean executeConditionExpression2(EngineUIFlyCodeOperation2 operation, String pattern) {
        try{
            boolean retVal = false;

            String result = parser2(operation, pattern);

            // Only the exact strings "true" and "1" count as true; "TRUE", "yes" or any exception
            // all give false.
            if(result.equals("true") || result.equals("1")) {
                retVal = true;
            }
            return retVal;
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    public static Map getValuateString(String expression) {
        Map result = new HashMap();
        // le:fly: must be tested before le:, because "le:fly:x" also starts with "le:" and would
        // otherwise yield the script "fly:x". Input with no prefix yields an empty map.
        if (isLeFlyLogicExpression(expression)) {
            String pureScript = expression.substring(Tag_LE_FLY.length());
            result.put(LOGIC_KEY, Tag_LE_FLY);
            result.put(SCRIPT_KEY, pureScript);
        } else if (isLeLogicExpression(expression)) {
            String pureScript = expression.substring(Tag_LE.length());
            result.put(LOGIC_KEY, Tag_LE);
            result.put(SCRIPT_KEY, pureScript);
        } else if (isFlyLogicExpression(expression)) {
            String pureScript = expression.substring(Tag_FLY.length());
            result.put(LOGIC_KEY, Tag_FLY);
            result.put(SCRIPT_KEY, pureScript);
        }

        return result;
    }

    public static boolean isLogicExpression(String text) {
        // le:fly: needs no test of its own here, since it also starts with le:.
        return text.startsWith(Tag_LE) || text.startsWith(Tag_FLY);
    }

    private static boolean isLeLogicExpression(String text) {
        return text.startsWith(Tag_LE);
    }

    public static boolean isFlyLogicExpression(String text) {
        return text.startsWith(Tag_FLY);
    }

    public static boolean isLeFlyLogicExpression(String text) {
        return text.startsWith(Tag_LE_FLY);
    }

    /**
     * String.valueOf turns null into "null". Line and paragraph separators are escaped like \n and
     * \r so the text stays inside one literal, and a"b becomes a\"b.
     */
    private static String escapeJsString(String value) {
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

}
