/*
 * Owns the script engine's lifecycle and runs scripts on it. openOperation starts the engine, sets
 * up the database inspector and injects the built-in host objects. It then loads the base scripts,
 * instantiates the registered extension classes, loads the registered scripts and clears
 * loadFuncCache. Each exec method wraps the script in a CodeInfo, loads its function shell once
 * per function name, and calls that global function with the scope map. The logic-expression paths
 * run on UIFlyCodeThread and wait on a semaphore, while execFlyCode and
 * execLogicExpressCustomFunction call the engine directly.
 */
package com.ixrenix.apaas.engine.uiflycode;

import android.content.Context;
import android.os.Looper;

import com.ixrenix.apaas.UIFlyCodeEngine;
import com.ixrenix.apaas.engine.js.flyuicode.EngineUIFlyCodeOperation2;
import com.ixrenix.apaas.engine.uiflycode.injectobject.ArrayColsImp;
import com.ixrenix.apaas.engine.uiflycode.injectobject.ArrayCtrlImp;
import com.ixrenix.apaas.engine.uiflycode.injectobject.ArrayRowsImp;
import com.ixrenix.apaas.engine.uiflycode.injectobject.CombinedCtrlImp;
import com.ixrenix.apaas.engine.uiflycode.injectobject.CtrlImp;
import com.ixrenix.apaas.engine.uiflycode.injectobject.DBImp;
import com.ixrenix.apaas.engine.uiflycode.injectobject.LocationImp;
import com.ixrenix.apaas.engine.uiflycode.injectobject.LogicParserImp;
import com.ixrenix.apaas.engine.uiflycode.injectobject.ModelImp;
import com.ixrenix.apaas.engine.uiflycode.injectobject.PageImp;
import com.ixrenix.apaas.engine.uiflycode.injectobject.PhotoCtrlImp;
import com.ixrenix.apaas.engine.uiflycode.injectobject.PickerCtrlImp;
import com.ixrenix.apaas.engine.uiflycode.injectobject.SQLiteDBImp;
import com.ixrenix.apaas.engine.uiflycode.injectobject.SessionImp;
import com.ixrenix.apaas.engine.uiflycode.injectobject.SystemImp;
import com.ixrenix.apaas.engine.uiflycode.injectobject.WebviewCtrlImp;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.utils.CompletionCallback;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;

/***
 * UIFlyCode 业务操作封装
 *
 * **/

class UIFlyCodeBizOperationInternal implements UIFlyCodeObjectCallback {

    /**
     * Class names instantiated on every openOperation. Duplicates are kept, so a name added twice
     * is injected twice.
     */
    private List<String> registerUIFlyCodeImps = new ArrayList<>();
    /**
     * Script name to source text; registering the same name again replaces the earlier text.
     */
    private Map<String, String> registerUIFlyCodeScript = new HashMap<>();
    /**
     * Function names whose shell has already been loaded into the current engine. It is cleared on
     * open and close so that a fresh engine loads each shell again on first use.
     */
    private Set<String> loadFuncCache = new HashSet<>();

    @Override
    public UIFlyCodeOperation peekOperation() {
        // Delegates to UIFlyCodeThread.currentOperation. Injected objects built with this callback
        // use it to reach the operation of the script now running.
        return UIFlyCodeThread.currentOperation();
    }

    /***
     * 注册UIFlyCodeImp 实现
     * 比较 flycode 各个任务都需要注册的扩展，这里可以统一注册
     *
     * @param cls : 自定义实现的class名字，其第一个构造函数接收 UIFlyCodeObjectCallback
     *
     * **/
    public void registerUIFlyCodeImp(String cls) {
        registerUIFlyCodeImps.add(cls);
    }

    /***
     * 注册flycode 脚本
     *
     * @param scriptName  脚本名
     * @param script  脚本内容
     *
     * **/
    public void registerUIFlyCodeScript(String scriptName, String script) {
        registerUIFlyCodeScript.put(scriptName, script);
    }


    void openOperation(boolean openInspector) {
        UIFlyCodeEngine.openEngine();
        if (openInspector) {
            UIFlyCodeEngine.openInspector();
        }

        // 打开数据库Inspector支持
        Context context = ApplicationContext.Companion.getContext();
        // The databases folder beside the app's files directory, which is where Android keeps
        // SQLite files by default.
        String dbParentPath = context.getFilesDir().getParentFile().getAbsolutePath() + "/databases";
        UIFlyCodeEngine.databaseInspector().initDatabaseInspector(context, dbParentPath);

        // 注入Session对象
        UIFlyCodeEngine.injectJSObject(new SessionImp());
        // 注入DB对象
        UIFlyCodeEngine.injectJSObject(new DBImp(this));
        // 注入Ctrl 对象
        UIFlyCodeEngine.injectJSObject(new CtrlImp(this));
        // 注入Page对象
        UIFlyCodeEngine.injectJSObject(new PageImp(this));
        // 注入Model对象
        UIFlyCodeEngine.injectJSObject(new ModelImp(this));
        // 注入Location对象
        UIFlyCodeEngine.injectJSObject(new LocationImp(this));
        // 注入System对象
        UIFlyCodeEngine.injectJSObject(new SystemImp(this));
        //注入CombinedCtrl对象
        UIFlyCodeEngine.injectJSObject(new CombinedCtrlImp(this));
        //注入PhotoCtrl 对象
        UIFlyCodeEngine.injectJSObject(new PhotoCtrlImp(this));
        UIFlyCodeEngine.injectJSObject(new WebviewCtrlImp(this));
        UIFlyCodeEngine.injectJSObject(new PickerCtrlImp(this));
        //注入ArrayCtrl 对象
        UIFlyCodeEngine.injectJSObject(new ArrayCtrlImp(this));

        //逻辑表达式UIFlyCode impl兼容
        //注入数据库对象
        UIFlyCodeEngine.injectJSObject(new SQLiteDBImp(this));
        // 注入集合rows行数据过滤功能
        UIFlyCodeEngine.injectJSObject(new ArrayRowsImp(this));
        // 注入集合cols 数据过滤功能
        UIFlyCodeEngine.injectJSObject(new ArrayColsImp(this));
        // 注入逻辑表达式
        UIFlyCodeEngine.injectJSObject(new LogicParserImp(this));

        // 加载 flycode 和 LogicExpression 脚本
        loadUIFlyCode();

        // 注册已经添加的 UIFlyCodeImp 实现
        for (String cls : registerUIFlyCodeImps) {
            try {
                Class clazz = Class.forName(cls);
                // Takes the first public constructor and passes this, so an extension should
                // declare exactly one public constructor taking UIFlyCodeObjectCallback.
                // getConstructors gives no defined order when there are several.
                Constructor constructor = clazz.getConstructors()[0];
                Object object = constructor.newInstance(this);
                UIFlyCodeEngine.injectJSObject(object);
            } catch (Exception exp) {
                // A missing class or an incompatible constructor is printed and skipped, and the
                // remaining extensions still load.
                exp.printStackTrace();
            }
        }

        // 注册已经添加的 UIFlyCode 脚本实现
        for (Map.Entry<String, String> entry : registerUIFlyCodeScript.entrySet()) {
            try {
                // Loaded after the base scripts, in HashMap order, which is unspecified. A failing
                // script is printed and the rest still load.
                UIFlyCodeEngine.loadScript(entry.getValue(), entry.getKey());
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }

        // Flycode 缓存清空
        loadFuncCache.clear();
    }

    void openInspector() {
        UIFlyCodeEngine.openInspector();
    }

    void closeOperation() {
        // The inspector is closed before the engine it attaches to.
        UIFlyCodeEngine.closeInspector();
        UIFlyCodeEngine.closeEngine();
        loadFuncCache.clear();
    }

    void closeInspector() {
        UIFlyCodeEngine.closeInspector();
    }

    /**
     * Loads four scripts in a fixed order under the names "0-flycode", "0-global", "0-LEcode" and
     * "0-MomentJs". A single try covers all of them, so an exception stops the remaining loads.
     */
    void loadUIFlyCode() {
        try {
            String flycode = UIFlyCodeScript.loadAssetsFlyCode();
            UIFlyCodeEngine.loadScript(flycode, "0-flycode");
            String global = UIFlyCodeScript.loadGlobalUIFlyCode();
            UIFlyCodeEngine.loadScript(global, "0-global");
            String logicExpCode = UIFlyCodeScript.loadLogicExpressionUIFlyCode();
            UIFlyCodeEngine.loadScript(logicExpCode, "0-LEcode");
            String momentCode = UIFlyCodeScript.loadAssetsMomentJS();
            UIFlyCodeEngine.loadScript(momentCode, "0-MomentJs");
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Runs on the caller's thread. The cache key is only the function name, so a later script that
     * yields the same function name reuses the shell loaded first. Any engine error is rethrown
     * wrapped in UIFlyCodeBusinessException.
     */
    private Object execCodeSegment(CodeInfo codeInfo, Map scope) throws Exception {
        String fileName = codeInfo.getFileName();
        String funcName = codeInfo.getFuncName();
        String script = codeInfo.getFuncShell();
        try {
            if (!loadFuncCache.contains(funcName)) {
                loadFuncCache.add(funcName);
                UIFlyCodeEngine.loadScript(script, fileName);
            }
            return UIFlyCodeEngine.callGlobalMethod(funcName, scope);
        } catch (Exception exp) {
            throw new UIFlyCodeBusinessException(exp);
        }
    }

    /**
     * Built as type LECF with no title, unlike the thread-based logic-expression paths.
     */
    Object execLogicExpressCustomFunction(final String name, final String script, final Map scope) throws Exception {
        CodeInfo codeInfo = new CodeInfo.Builder()
                .setTag(name)
                .setScript(script)
                .build(CodeInfo.Builder.Type.LECF);
        return this.execCodeSegment(codeInfo, scope);
    }

    Object execFlyCode(final String name, final String script, final Map scope) throws Exception {
        CodeInfo codeInfo = new CodeInfo.Builder()
                .setTag(name)
                .setScript(script)
                .build(CodeInfo.Builder.Type.FLYCODE);
        return this.execCodeSegment(codeInfo, scope);
    }

    /**
     * Starts the script on UIFlyCodeThread and waits for it to finish. The semaphore starts with
     * no permits, and each completion handler releases one. Off the main thread the call blocks
     * until success or failure. On the main thread it never waits, so if the script has not
     * finished yet the method returns "" at once.
     */
    private Object execCodeSync(final EngineUIFlyCodeOperation2 uiFlyCodeOperation, final CodeInfo codeInfo, final Map scope) throws Exception {
        final Semaphore semaphore = new Semaphore(0);
        // The "NoneResult" sentinel means no success has been recorded yet. One-element arrays let
        // the anonymous callbacks write back into this frame.
        final Object[] result = {"NoneResult"};
        final Exception[] exp = new Exception[1];
        UIFlyCodeThreadCallback callback = new UIFlyCodeThreadCallback() {
            @Override
            public void run(UIFlyCodeOperation operation) throws Exception {
                String fileName = codeInfo.getFileName();
                String funcName = codeInfo.getFuncName();
                String script = codeInfo.getFuncShell();
                if (!loadFuncCache.contains(funcName)) {
                    loadFuncCache.add(funcName);
                    UIFlyCodeEngine.loadScript(script, fileName);
                }
                Object v = UIFlyCodeEngine.callGlobalMethod(funcName, scope);
                setResult(v);
            }
        };
        CompletionCallback<Object> completion = new CompletionCallback<Object>(){
            @Override
            public void successHandler(Object r) {
                // A null script result is stored as "", so it cannot be confused with the
                // sentinel.
                result[0] = (r == null) ? "" : r;
                semaphore.release();
            }

            @Override
            public void failHandler(Exception e) {
                exp[0] = e;
                semaphore.release();
            }
        };
        UIFlyCodeThread.start(uiFlyCodeOperation, callback, completion);
        // Note: do not block the main thread.
        if (Looper.getMainLooper() != Looper.myLooper() && result[0].equals("NoneResult")) {
            semaphore.acquire();
        }
        if (exp[0] != null) {
            throw exp[0];
        }
        // A script that really returns the string "NoneResult" is also reported as "".
        return result[0].equals("NoneResult") ? "" : result[0];
    }

    /**
     * Type LE, titled from the operation; any failure, including one rethrown from the script
     * thread, is wrapped in UIFlyCodeBusinessException.
     */
    Object execLogicExpress(final EngineUIFlyCodeOperation2 uiFlyCodeOperation, final String name, final String script, final Map scope) throws Exception {
        CodeInfo codeInfo = new CodeInfo.Builder()
                .setTitle(uiFlyCodeOperation.getTitle())
                .setTag(name)
                .setScript(script)
                .build(CodeInfo.Builder.Type.LE);
        try {
            return this.execCodeSync(uiFlyCodeOperation, codeInfo, scope);
        } catch (Exception exp) {
            throw new UIFlyCodeBusinessException(exp);
        }
    }

    Object execUIFlyCodeLogicExpress(final EngineUIFlyCodeOperation2 uiFlyCodeOperation, final String name, final String script, final Map scope) throws Exception {
        CodeInfo codeInfo = new CodeInfo.Builder()
                .setTitle(uiFlyCodeOperation.getTitle())
                .setTag(name)
                .setScript(script)
                .build(CodeInfo.Builder.Type.UIFLYCODELE);
        try {
            return this.execCodeSync(uiFlyCodeOperation, codeInfo, scope);
        } catch (Exception exp) {
            throw new UIFlyCodeBusinessException(exp);
        }
    }

    /**
     * Asynchronous form of the same load-once-then-call sequence: UIFlyCodeThread.start runs the
     * callback and reports through callback without waiting.
     */
    private void execCode(UIFlyCodeOperation uiFlyCodeOperation, final CodeInfo codeInfo, final Map scope, final CompletionCallback<Object> callback) {
        UIFlyCodeThreadCallback uiFlyCodeThreadCallback = new UIFlyCodeThreadCallback() {
            @Override
            public void run(UIFlyCodeOperation operation) throws Exception {
                String fileName = codeInfo.getFileName();
                String funcName = codeInfo.getFuncName();
                String script = codeInfo.getFuncShell();
                if (!loadFuncCache.contains(funcName)) {
                    loadFuncCache.add(funcName);
                    UIFlyCodeEngine.loadScript(script, fileName);
                }
                Object v = UIFlyCodeEngine.callGlobalMethod(funcName, scope);
                setResult(v);
            }
        };
        UIFlyCodeThread.start(uiFlyCodeOperation, uiFlyCodeThreadCallback, callback);
    }

    /**
     * Success is forwarded unchanged, while failures reach the caller wrapped in
     * UIFlyCodeBusinessException.
     */
    void execUIFlyCode(UIFlyCodeOperation operation, final String name, final String script, final Map scope, final CompletionCallback<Object> callback) {
        CodeInfo codeInfo = new CodeInfo.Builder()
                .setTitle(operation.getTitle())
                .setTag(name)
                .setScript(script)
                .build(CodeInfo.Builder.Type.UIFLYCODE);
        this.execCode(operation, codeInfo, scope, new CompletionCallback<Object>() {
            @Override
            public void successHandler(Object result) {
                callback.successHandler(result);
            }

            @Override
            public void failHandler(Exception error) {
                callback.failHandler(new UIFlyCodeBusinessException(error));
            }
        });
    }
}
