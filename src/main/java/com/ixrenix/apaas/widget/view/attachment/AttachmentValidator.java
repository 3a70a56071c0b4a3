/*
 * Decides whether a file may be added as an attachment and sorts files into display groups. A file
 * name is reduced to its lower-case extension, which validate checks against the supported set
 * along with the count and size limits. mimeTypeOf maps an extension to a MIME type. categoryOf
 * places either an extension or a MIME string into a group such as image, word or zip.
 */
package com.ixrenix.apaas.widget.view.attachment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class AttachmentValidator {

    /**
     * Lower-case extensions without the dot; validate accepts only files whose extension is in
     * this set.
     */
    private static final Set<String> SUPPORTED_TYPES = new HashSet<>(Arrays.asList(
            "jpg", "jpeg", "png", "heic", "webp", "gif", "bmp", "tiff", "tif",
            "mp4", "mov", "3gp", "m4v", "avi", "mkv", "wmv",
            "mp3", "m4a", "wav", "aac", "flac", "amr",
            "xls", "xlsx", "csv", "numbers", "et", "ods",
            "doc", "docx", "rtf", "ofd", "pages", "wps", "odt",
            "pdf",
            "txt", "md", "log",
            "ppt", "pptx", "key", "dps", "odp",
            "zip", "rar", "7z", "tar", "gz"));

    /**
     * Only some supported extensions have an entry here; the rest resolve to
     * application/octet-stream in mimeTypeOf.
     */
    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        MIME_TYPES.put("jpg", "image/jpeg");
        MIME_TYPES.put("jpeg", "image/jpeg");
        MIME_TYPES.put("png", "image/png");
        MIME_TYPES.put("heic", "image/heic");
        MIME_TYPES.put("webp", "image/webp");
        MIME_TYPES.put("mp4", "video/mp4");
        MIME_TYPES.put("mov", "video/quicktime");
        MIME_TYPES.put("3gp", "video/3gpp");
        MIME_TYPES.put("mp3", "audio/mpeg");
        MIME_TYPES.put("m4a", "audio/mp4");
        MIME_TYPES.put("doc", "application/msword");
        MIME_TYPES.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        MIME_TYPES.put("xls", "application/vnd.ms-excel");
        MIME_TYPES.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        MIME_TYPES.put("ppt", "application/vnd.ms-powerpoint");
        MIME_TYPES.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        MIME_TYPES.put("pdf", "application/pdf");
        MIME_TYPES.put("txt", "text/plain");
        MIME_TYPES.put("zip", "application/zip");
    }

    private AttachmentValidator() {
    }

    public static String extensionOf(String fileName) {
        if (fileName == null) {
            return "";
        }
        // Uses the last dot, so "report.tar.gz" gives "gz". A name with no dot, or one ending in a
        // dot, gives an empty string, which is never a supported type.
        int index = fileName.lastIndexOf('.');
        if (index < 0 || index == fileName.length() - 1) {
            return "";
        }
        return fileName.substring(index + 1).toLowerCase(Locale.ROOT);
    }

    public static String mimeTypeOf(String extension) {
        if (extension == null) {
            return "application/octet-stream";
        }
        // The lookup ignores case, so "PDF" gives application/pdf; an unknown or empty extension
        // gives application/octet-stream.
        String mimeType = MIME_TYPES.get(extension.toLowerCase(Locale.ROOT));
        return mimeType != null ? mimeType : "application/octet-stream";
    }

    static String categoryOf(String value) {
        // Exact extension lists are tried first, then MIME prefixes, then substring checks, and
        // the first match wins.
        String extension = value == null ? "" : value.toLowerCase(Locale.ROOT);
        // matches must cover the whole string, so "jpgx" is not treated as an image.
        if (extension.matches("jpg|jpeg|png|heic|webp|gif|bmp|tiff|tif")) {
            return "image";
        }
        if (extension.matches("mp4|mov|3gp|m4v|avi|mkv|wmv")) {
            return "video";
        }
        if (extension.matches("mp3|m4a|wav|aac|flac|amr")) {
            return "audio";
        }
        if (extension.matches("xls|xlsx|csv|numbers|et|ods")) {
            return "excel";
        }
        if (extension.matches("doc|docx|rtf|ofd|pages|wps|odt")) {
            return "word";
        }
        if (extension.equals("pdf")) {
            return "pdf";
        }
        if (extension.matches("txt|md|log")) {
            return "txt";
        }
        if (extension.matches("ppt|pptx|key|dps|odp")) {
            return "ppt";
        }
        if (extension.matches("zip|rar|7z|tar|gz")) {
            return "zip";
        }
        if (extension.startsWith("image/") || extension.equals("image")) {
            return "image";
        }
        if (extension.startsWith("video/") || extension.equals("video")) {
            return "video";
        }
        if (extension.startsWith("audio/") || extension.equals("audio")) {
            return "audio";
        }
        if (extension.startsWith("text/") || extension.equals("text")) {
            return "txt";
        }
        // Substring checks catch MIME types such as application/pdf. Order matters: a string
        // containing both "pdf" and "zip" is reported as pdf.
        if (extension.contains("pdf")) {
            return "pdf";
        }
        if (extension.contains("word")
                || extension.contains("wordprocessingml")
                || extension.contains("msword")) {
            return "word";
        }
        if (extension.contains("excel") || extension.contains("spreadsheetml")) {
            return "excel";
        }
        if (extension.contains("powerpoint")
                || extension.contains("presentationml")
                || extension.contains("ppt")) {
            return "ppt";
        }
        if (extension.contains("zip") || extension.contains("compressed")) {
            return "zip";
        }
        return "unknown";
    }

    /**
     * Returns null when the file may be added; otherwise it returns the message for the first
     * failing check, in the order count, type, empty, size. itemCount is the number already added,
     * so with maxCount 9 the tenth file (itemCount 9) is refused. The size limit shows in whole
     * megabytes by integer division, so 20971520 reads as 20MB.
     */
    public static String validate(String fileName, long fileSize, int itemCount, int maxCount, long maxFileSize) {
        if (itemCount >= maxCount) {
            return "最多只能添加" + maxCount + "个附件";
        }
        if (!SUPPORTED_TYPES.contains(extensionOf(fileName))) {
            return "该文件类型不支持上传";
        }
        if (fileSize <= 0) {
            return "文件内容为空";
        }
        if (fileSize > maxFileSize) {
            return "文件超过 " + maxFileSize / 1024 / 1024 + "MB 限制，无法添加";
        }
        return null;
    }
}
