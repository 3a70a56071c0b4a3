package net.dalrezo.aidetect.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Duplicate-photo check of the AI cameras: two photos are the same when their files' MD5 match.
 */
public class PhotoCheatDetectUtils {
    private static final PhotoCheatDetectUtils INSTANCE = new PhotoCheatDetectUtils();

    public static PhotoCheatDetectUtils getInstance() {
        return INSTANCE;
    }

    /** The file's MD5 as 32 hex digits, "" when it can't be read. */
    public String md5ForFile(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) digest.update(buffer, 0, len);
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
            return "";
        }
    }
}
