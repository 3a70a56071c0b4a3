/*
 * Exposes system services to fly-code scripts. Each annotated method forwards to the
 * SystemOperation returned by the inherited getOperation, first turning FCValue or Object[]
 * arguments into plain strings and lists. The asynchronous calls (OSS URL lookup, sound, speech)
 * capture the current fly-code thread with UIFlyCodeThread.escapeOperation before the work starts.
 * When the native callback fires, they call reenterUIFlyCodeThread so the script's completion
 * function runs back on that thread. downloadFiles runs its own downloads instead: a latch and a
 * waiter thread collect each URL's result in a concurrent map.
 */
package com.ixrenix.apaas.engine.uiflycode.injectobject;

import android.text.TextUtils;

import com.ixrenix.apaas.FCValue;
import com.ixrenix.apaas.FlyCodeAnnotation;
import com.ixrenix.apaas.engine.uiflycode.EscapeThread;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeObjectCallback;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeOperation;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeThread;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeThreadCallback;
import com.ixrenix.apaas.engine.uiflycode.operation.SystemOperation;
import com.ixrenix.apaas.lbs.OutFileDownCallBack;
import com.ixrenix.apaas.lbs.OutFileDownloader;
import com.ixrenix.apaas.utils.PathConstant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

@FlyCodeAnnotation(name = "SystemImp")
public class SystemImp extends UIFlyCodeObject<SystemOperation> {
    /**
     * The callback is kept by the superclass and queried on every getOperation call, so each
     * bridged method works on whatever operation the callback currently exposes.
     */
    public SystemImp(UIFlyCodeObjectCallback callback) {
        super(callback);
    }

    @FlyCodeAnnotation(name = "getUser")
    public Map getUser() {
        return getOperation().getUser();
    }

    @FlyCodeAnnotation(name = "tenant")
    public Map tenant() {
        return getOperation().tenant();
    }

    @FlyCodeAnnotation(name = "context")
    public Map context() {
        return getOperation().context();
    }

    @FlyCodeAnnotation(name = "getUniqueId")
    public String getUniqueId() {
        return getOperation().getUniversalUniqueId();
    }

    @FlyCodeAnnotation(name = "getDate")
    public String getDate() {
        return getOperation().getTrueTime();
    }

    @FlyCodeAnnotation(name = "getFunctionCodes")
    public Object[] getFunctionCodes() {
        // The operation's collection is turned into an array so the script receives an Object[].
        return getOperation().getFunctionCodes().toArray();
    }

    @FlyCodeAnnotation(name = "functionCheck")
    public Boolean functionCheck(Object[] codeList) {
        // Null or empty input answers false without consulting the operation; otherwise each
        // element is reduced to its toString text before the check.
        if (codeList == null || codeList.length == 0) return false;
        List<String> codes = new ArrayList<>();
        for (Object string : codeList) {
            codes.add(string.toString());
        }
        return getOperation().functionCheck(codes);
    }

    @FlyCodeAnnotation(name = "console")
    public void console(Object value) {
        getOperation().console(value);
    }

    @FlyCodeAnnotation(name = "ideLog")
    public void ideLog(FCValue level, boolean isShowConsole, FCValue msg) {
        // tip is the message text only when msg is a non-empty string; any other message kind
        // gives an empty string.
        String tip = msg.isStringValue() && !TextUtils.isEmpty(msg.toStringValue()) ? msg.toStringValue() : "";
        toAny(level, isShowConsole);
    }

    /**
     * Numbers become the text of their double value, so 3 becomes "3.0"; strings pass through
     * unchanged; arrays and every other kind give an empty string.
     */
    private String toAny(FCValue value, boolean isShowConsole) {
        if (value.isNumberValue()) {
            return String.valueOf(value.toDoubleValue());
        } else if (value.isStringValue()) {
            return value.toStringValue();
        } else if (value.isArrayValue()) {
            return "";
        } else {
            return "";
        }
    }

    @FlyCodeAnnotation(name = "navinfo")
    public Object[] navinfo(FCValue name) {
        // The name is read as text, and the list the operation returns is handed back to the
        // script as an array.
        var fileName = name.toStringValue();
        var re = getOperation().navinfo(fileName);
        return re.toArray();
    }

    @FlyCodeAnnotation(name = "makePhoneCall")
    public void makePhoneCall(FCValue phoneNumber) {
        var number = phoneNumber.toStringValue();
        getOperation().makePhoneCall(number);
    }

    @FlyCodeAnnotation(name = "getOssFileUrl")
    public void getOssFileUrl(FCValue name, FCValue url, FCValue callback, FCValue completion) {
        var fileName = name != null ? name.toStringValue() : "";
        var dir = url != null ? url.toStringValue() : "";
        // Captured while still inside the script call, so the completion can later be run back on
        // this fly-code thread.
        var thread = UIFlyCodeThread.escapeOperation();
        getOperation().getOssFileUrl("", dir, fileName, s -> {
            thread.reenterUIFlyCodeThread(new UIFlyCodeThreadCallback() {
                @Override
                public void run(UIFlyCodeOperation operation) throws Exception {
                    if (completion != null && completion.isFunctionValue()) {
                        // The completion receives the single string the operation produced.
                        completion.callFunction(new Object[]{s});
                    }
                }
            });
            // The callback type expects a return value, so the lambda returns null.
            return null;
        });
    }

    @FlyCodeAnnotation(name = "isFirstLoginOfToday")
    public boolean isFirstLoginOfToday() {
        return getOperation().isFirstLoginOfToday();
    }

    @FlyCodeAnnotation(name = "downloadFiles")
    public void downloadFiles(Object[] urls, FCValue callback, FCValue completionErr, FCValue completion) {
        // With null or no URLs the method returns at once, and neither callback nor completion is
        // ever called.
        if (urls == null || urls.length == 0) return;
        var thread = UIFlyCodeThread.escapeOperation();
        // 将 Object[] 转换为 List<String>
        List<String> urlList = new ArrayList<>();
        for (Object o : urls) {
            urlList.add(o.toString());
        }
        // Concurrent map because download callbacks write into it while the waiter thread later
        // reads it. Keys are URLs, so a repeated URL keeps only the last result, while the latch
        // still counts it twice.
        ConcurrentHashMap<String, Object> result = new ConcurrentHashMap<>();

        // One count per URL: three URLs need three countDown calls before the waiter thread
        // proceeds.
        CountDownLatch downloadLatch = new CountDownLatch(urlList.size());
        // The wait runs on its own thread so the calling script thread is not blocked until the
        // downloads finish.
        new Thread(() -> {
            try {
                downloadLatch.await();
                thread.reenterUIFlyCodeThread(new UIFlyCodeThreadCallback() {
                    @Override
                    public void run(UIFlyCodeOperation operation) throws Exception {
                        if (callback != null && callback.isFunctionValue()) {
                            HashMap<String, Object> data = new HashMap<>();
                            // The script gets a map whose "data" entry maps each URL to either an
                            // imageInfo map or an error map.
                            data.put("data", result);
                            callback.callFunction(new Object[]{data});
                        }
                        if (completion != null && completion.isFunctionValue()) {
                            // Completion runs after callback and always gets an empty string.
                            completion.callFunction(new Object[]{""});
                        }

                    }
                });
            } catch (InterruptedException e) {
                e.printStackTrace();
                // On interruption, neither callback nor completion is called.
                Thread.currentThread().interrupt(); // 恢复中断状态
            }
        }).start();

        // 下载文件
        for (var url : urlList) {
            // A random UUID name keeps downloads into the shared image directory from overwriting
            // each other; every file gets a .jpg extension.
            String fileName = UUID.randomUUID().toString() + ".jpg";
            String filePath = PathConstant.IMAGEPATH;
            OutFileDownloader.Companion.download(url, fileName, filePath, new OutFileDownCallBack() {
                @Override
                public void callback(int i) {
                    try {
                        // Only status 1 counts as success; any other value is stored as a failure
                        // entry.
                        if (i == 1) {
                            Map<String, Object> stringObjectMap = new HashMap<>();
                            stringObjectMap.put("source", fileName);
                            stringObjectMap.put("datetime", String.valueOf(System.currentTimeMillis()));
                            stringObjectMap.put("storage", "storage");
                            List<Map<String, Object>> imageList = new ArrayList<>();
                            imageList.add(stringObjectMap);
                            Map<String, Object> imageMap = Collections.singletonMap("imageInfo", stringObjectMap);
                            // For example, the stored value is {"imageInfo": {"source":
                            // "<uuid>.jpg", "datetime": "<millis>", "storage": "storage"}}.
                            result.put(url, imageMap);
                        } else {
                            // 下载失败或出错
                            result.put(url, Collections.singletonMap("error", "文件下载失败"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        result.put(url, Collections.singletonMap("error", e.getMessage()));
                    } finally {
                        // 减少计数
                        downloadLatch.countDown();
                    }
                }
            });
        }
    }

    @FlyCodeAnnotation(name = "playSound")
    public void playSound(FCValue soundName, FCValue completion) {
        var name = soundName != null ? soundName.toStringValue() : "";
        var thread = UIFlyCodeThread.escapeOperation();
        // Same escape-and-reenter pattern as getOssFileUrl; the completion is called with no
        // arguments once the operation reports the sound finished.
        getOperation().playSound(name, () -> {
            thread.reenterUIFlyCodeThread(new UIFlyCodeThreadCallback() {
                @Override
                public void run(UIFlyCodeOperation operation) throws Exception {
                    if (completion != null && completion.isFunctionValue()) {
                        completion.callFunction(new Object[]{});
                    }
                }
            });
            return null;
        });
    }

    @FlyCodeAnnotation(name = "speak")
    public void speak(FCValue text, FCValue completion) {
        var string = text != null ? text.toStringValue() : "";
        var thread = UIFlyCodeThread.escapeOperation();
        // Follows the playSound pattern: a missing text becomes an empty string, and the
        // completion runs with no arguments on the captured thread.
        getOperation().speak(string, () -> {
            thread.reenterUIFlyCodeThread(new UIFlyCodeThreadCallback() {
                @Override
                public void run(UIFlyCodeOperation operation) throws Exception {
                    if (completion != null && completion.isFunctionValue()) {
                        completion.callFunction(new Object[]{});
                    }
                }
            });
            return null;
        });
    }

    @FlyCodeAnnotation(name = "stopAudio")
    public void stopAudio() {
        getOperation().stopAudio();
    }

}
