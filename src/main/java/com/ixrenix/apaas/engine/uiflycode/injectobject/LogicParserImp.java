/*
 * Answers callbacks from a logic-expression evaluator registered as "JsBridge". Page variables are
 * read through callback.peekOperation().getPageData. Named helper functions return their values
 * already wrapped as expression literals. EngineLEOperation supplies the current time, unique ids
 * and user fields.
 */
package com.ixrenix.apaas.engine.uiflycode.injectobject;

import com.ixrenix.apaas.FlyCodeAnnotation;
import com.ixrenix.apaas.engine.js.logicexpression.EngineLEOperation;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeObjectCallback;
import com.ixrenix.apaas.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 计算公式解析
 */
@FlyCodeAnnotation(name = "JsBridge")
public class LogicParserImp extends UIFlyCodeObject{

    private EngineLEOperation engineLEOperation = new EngineLEOperation();

    public LogicParserImp(UIFlyCodeObjectCallback callback) {
        super(callback);
    }

    @FlyCodeAnnotation(name = "getVariableValue")
    public String getVariableValue(String key){
        try {
            System.out.println("getVariableValue thread = "+Thread.currentThread().getName());
            String value = callback.peekOperation().getPageData(key).toString();
            System.out.println("getVariableValue key = " + key + " value = " + value);
            // Backslashes are escaped before quotes so that the backslashes added for quotes are
            // not doubled. For example, a"b becomes "a\"b". Any failure, including a null page
            // value, returns an empty quoted string.
            return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        } catch (Exception e) {
            return "\"\"";
        }
    }

    @FlyCodeAnnotation(name = "runJavaFunction")
    public Object runJavaFunction(String method) {
        return runJavaFunctionWithParams(method,null);
    }

    @FlyCodeAnnotation(name = "runJavaFunctionWithParams")
    public Object runJavaFunctionWithParams(String method, Object[] args){
        // Unknown method names return "". Most results are wrapped in single quotes to act as
        // string literals, while strlen and argument-less date or datetime return unquoted values.
        String result = "";
        switch (method) {
            case "getvar":
                return exec(args);
            case "strlen":
                if (args != null && args.length != 0) {
                    // Single quotes are stripped before counting, so 'abc' gives "3".
                    result = String.valueOf(args[0].toString().replace("'", "").length());
                }
                break;
            case "uniqueid":
                String uniq = String.valueOf(engineLEOperation.getUniversalUniqueId());
                return "'"+uniq+"'";
            case "day": {
                if (args != null && args.length == 1) {
                    // Adds the given number of days to the engine's millisecond time. For example,
                    // '2' moves it forward two days, and the result is returned as a quoted
                    // millisecond value.
                    String days = args[0].toString().replace("'", "");
                    Calendar c = Calendar.getInstance();
                    String now = engineLEOperation.getTrueTime();
                    c.setTimeInMillis(Long.parseLong(now));
                    c.add(Calendar.DATE, Integer.parseInt(days));
                    result = "'" + c.getTimeInMillis() + "'";
                }
            }
                break;
            case "date":
            case "datetime":
                try {
                    if (args == null) {
                        return engineLEOperation.getTrueTime();
                    }
                    if (args.length == 1) {
                        String format = args[0].toString().replace("'", "");
                        SimpleDateFormat data = new SimpleDateFormat(format);

                        Calendar c = Calendar.getInstance();
                        String now = engineLEOperation.getTrueTime();
                        c.setTimeInMillis(Long.parseLong(now));
                        return "'"+data.format(c.getTime())+"'";
                    } else if (args.length == 2) {
                        // With two arguments, the first is a timestamp in seconds, which is scaled
                        // by 1000, and the second is the format. Parse or format errors become a
                        // failure message string instead of propagating.
                        String format = args[1].toString().replace("'", "");
                        SimpleDateFormat data = new SimpleDateFormat(format);

                        Calendar c = Calendar.getInstance();
                        c.setTimeInMillis(Long.parseLong(args[0].toString())*1000);
                        return "'"+data.format(c.getTime())+"'";
                    }
                }catch (Exception e){
                    result = "逻辑表达式解析失败:"+e.toString();
                }
                break;
            case "user":
                if (args != null && args.length != 0) {
                    String objName = args[0].toString().replace("'", "");
                    String includeUserBlankValue = engineLEOperation.getUserInfoFieldValue(objName);
                    // A blank user field is returned as a single quoted space.
                    result = "'" + (StringUtil.isBlank(includeUserBlankValue) ? " " : includeUserBlankValue) + "'";
                }
                break;
        }
        return result;
    }

    public Object exec(Object[] args){
        if (args == null || args.length == 0) {
            return null;
        }
        // Only a String key is looked up. Any other first argument returns null.
        Object obj = args[0];
        if (obj instanceof String) {
            String pageDataKey = (String) obj;
            obj = callback.peekOperation().getPageData(pageDataKey);
            // Passing "number" as the second argument returns the raw page value. Otherwise the
            // value is returned through toString.
            if(args.length == 2 && "number".equals(args[1].toString())){
                return  obj;
            }else {
                return obj.toString();
            }
        }
        return null;
    }
}
