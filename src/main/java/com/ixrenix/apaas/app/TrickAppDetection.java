/*
 * Checks whether the app runs inside a virtualized or relocated environment, using the private
 * files path and the live process list. checkFileAddr examines the part of the files directory
 * that comes before the package name. It records the outcome in detectResult and reports
 * mismatches through Snoop. detectVirualAppByUid turns this process's uid from /proc/self/cgroup
 * into a ps user name. It then counts ps lines under that user whose process name has a /data/data
 * directory. The uid check gets its command output from exec, which pipes one command into sh and
 * reads back the output as text.
 */
package com.ixrenix.apaas.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;
import android.util.Log;

import com.google.gson.Gson;
import com.ixrenix.apaas.servicese.snoop.Snoop;
import com.ixrenix.apaas.servicese.snoop.SnoopBizContent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TrickAppDetection {
    private final static String TAG = TrickAppDetection.class.getSimpleName();
    /**
     * Log type attached to every SnoopBizContent sent from this class.
     */
    private static final String LogType = "app_env_status";

    /**
     * Text form of the last checkFileAddr outcome; it stays null until that method has run.
     */
    public static String detectResult;

    public interface DetectCallback {
        void doOnCallback(boolean result);
    }

    public static void checkCamera(Context context) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo defaultApp = context.getPackageManager().resolveActivity(intent, 0);
        if (defaultApp != null) {
            Map<String, String> map = new HashMap<>();
            map.put("default Camera", defaultApp.activityInfo.packageName);
        }
    }

    /**
     * Returns true only when the text before the package name in the files path is exactly
     * "/data/user/0/". Every other outcome, including an exception, returns false.
     */
    public static boolean checkFileAddr(Context context) {
        Map<String, String> map = new HashMap<>();
        Gson gson = new Gson();
        try {
            String pkgName = context.getPackageName();
            File files = context.getFilesDir();
            map.put("pkg name", pkgName);
            map.put("filePath", files.getAbsolutePath());
            // Example: "/data/user/0/com.a.b/files" split on "com.a.b" gives ["/data/user/0/",
            // "/files"], so split[0] is the prefix that gets compared.
            String[] split = files.getAbsolutePath().split(pkgName);
            if (split.length > 0) {
                if (split[0].equals("/data/user/0/")) {
                    map.put("result", "fit with filter");
                    detectResult = map.toString();
                    return true;
                } else {
                    // A prefix containing a dot suggests another package name sits in the path, so
                    // this case returns false at once. Any other mismatched prefix falls through
                    // to the shared return false below.
                    if (split[0].contains(".")) {
                        map.put("result", "error:something wrong");
                        // The content is built inside a lambda handed to Snoop, so gson serializes
                        // the map only when that lambda is invoked.
                        Snoop.Companion.logDelay(() -> {
                            return new SnoopBizContent(LogType, gson.toJson(map));
                        });
                        detectResult = map.toString();
                        return false;
                    } else {
                        map.put("result", "error:don't know what it is");
                        Snoop.Companion.logDelay(() -> {
                            return new SnoopBizContent(LogType, gson.toJson(map));
                        });
                    }
                }
            }
            detectResult = map.toString();
            Log.d(TAG, map.toString());
        } catch (Exception e) {
            // Any failure, for example getFilesDir returning null, stores the error text in
            // detectResult and in the map before logging it.
            detectResult = "error:can't get any info from this part,maybe exception: " + e.getMessage();
            map.put("result", detectResult);
            Snoop.Companion.logDelay(() -> {
                return new SnoopBizContent(LogType, gson.toJson(map));
            });
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns false when the uid cannot be parsed, when ps gives no output, or when fewer than two
     * matching process lines name an existing data directory.
     */
    public static boolean detectVirualAppByUid() {
        String uidStr = TrickAppDetection.getUidStrFormat();
        if (uidStr == null) {
            return false;
        }
        // 获取真正拥有uid前缀的进程， 如果这些进程名对应的包不存在，则这些进程可能为虚拟化出来的进程。
        String result = exec("ps");
        if (result != null && !result.isEmpty()) {
            String[] arr = result.split("\n");
            if (arr.length <= 0) {
                return false;
            }

            int count = 0;
            for (String line : arr) {
                // Quoting plus whitespace boundaries makes the user name match only as a whole
                // token, so "u0_a12" does not match "u0_a123".
                if (java.util.regex.Pattern.compile("(^|\\s)" + java.util.regex.Pattern.quote(uidStr) + "(\\s|$)").matcher(line).find()) {
                    // The last space-separated column is taken as the process name. A line with no
                    // space uses the whole line.
                    int index = line.lastIndexOf(" ");
                    if (index > 0) {
                        index++;
                    } else {
                        index = 0;
                    }
                    String packageName = line.substring(index);
                    String dataPath = String.format("/data/data/%s", packageName, Locale.CHINA);
                    File dir = new File(dataPath);
                    // An existing /data/data directory is treated as a sign that the name belongs
                    // to an installed package.
                    if (dir.exists()) {
                        count++;
                    }
                }
            }
            // The count rises once per matching line, not once per distinct package.
            if (count > 1) return true;
        }
        return false;
    }

    /**
     * Example: cgroup text "uid_10123/pid_456" gives "10123" after skipping "uid" and one
     * separator character, which formats to "u0_a123". Returns null when there is no "uid" or the
     * extracted text is not all digits.
     */
    private static String getUidStrFormat() {
        String cmdResult = exec("cat /proc/self/cgroup");
        if (cmdResult != null && cmdResult.length() != 0) {
            int uidIndex = cmdResult.lastIndexOf("uid");
            int lastIndex = cmdResult.lastIndexOf("/pid");
            if (uidIndex < 0) {
                return null;
            }

            // When no "/pid" follows, the uid text runs to the end of the output.
            if (lastIndex <= 0) {
                lastIndex = cmdResult.length();
            }

            cmdResult = cmdResult.substring(uidIndex + 4, lastIndex);
            try {
                cmdResult = cmdResult.replaceAll("\n", "");
                // The digit check keeps valueOf from seeing letters. A digit string too long for
                // an int still throws, and the catch turns that into null.
                if (isNumber(cmdResult)) {
                    int uidInt = Integer.valueOf(cmdResult);
                    // The quotient by 100000 is the Android user id. The remainder minus 10000 is
                    // the app number, so 1010123 becomes "u10_a123".
                    return String.format("u%d_a%d", uidInt / 100000, uidInt % 100000 - 10000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns false for null or empty input. Otherwise every character must satisfy
     * Character.isDigit.
     */
    private static boolean isNumber(String cmdResult) {
        if (cmdResult != null && cmdResult.length() != 0) {
            for (int i = 0; i < cmdResult.length(); i++) {
                if (!Character.isDigit(cmdResult.charAt(i))) return false;
            }
            return true;
        }
        return false;
    }

    /**
     * 执行shell命令行
     */
    private static String exec(String sCommand) {
        // Returns null if starting sh or any step after it throws.
        Process process = null;
        BufferedOutputStream outputStream = null;
        BufferedInputStream inputStream = null;
        String result;
        try {
            process = Runtime.getRuntime().exec("sh");
            outputStream = new BufferedOutputStream(process.getOutputStream());
            inputStream = new BufferedInputStream(process.getInputStream());
            outputStream.write(sCommand.getBytes());
            outputStream.write('\n');
            outputStream.flush();
            // Closing sh's stdin gives it end of input, so it exits after the one command and the
            // read below reaches end of stream instead of blocking.
            outputStream.close();
            result = getStrFromBufferInputStream(inputStream);
            // The wait comes after the output has been drained, so the child cannot stall on a
            // full output pipe.
            process.waitFor();
            return result;
        } catch (Exception ignored) {

        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return null;
    }

    /**
     * Reads 512-byte chunks until read returns -1 and decodes each chunk with the default charset.
     */
    private static String getStrFromBufferInputStream(BufferedInputStream bufferedInputStream) {
        if (bufferedInputStream == null) {
            return null;
        }
        //创建一个Buffer字符串
        byte[] buffer = new byte[512];
        //每次读取的字符串长度，读到流结束为止
        int len = 0;
        //使用一个输入流从buffer里把数据读取出来
        StringBuilder stringBuilder = new StringBuilder();
        try {
            do {
                len = bufferedInputStream.read(buffer);
                if (len > 0) {
                    String temp = new String(buffer, 0, len);
                    stringBuilder.append(temp);
                }
            } while (len != -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

}
