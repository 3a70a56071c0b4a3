/*
 * Shares text, local images and links to WeCom through its SDK using static calls with no shared
 * state. Each share method rejects missing input, resolves the schema, corp id and agent id, and
 * creates a fresh IWWAPI for the application context. It then checks installation, API support and
 * registration of the schema, in that order, before filling in the media object and sending it.
 * The first failing step decides the returned ShareResult, and both rejected input and a false
 * sendMessage map to SEND_FAILED.
 */
package com.ixrenix.apaas.vm;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.wework.api.IWWAPI;
import com.tencent.wework.api.WWAPIFactory;
import com.tencent.wework.api.model.WWMediaImage;
import com.tencent.wework.api.model.WWMediaLink;
import com.tencent.wework.api.model.WWMediaText;
import com.ixrenix.apaas.utils.SPHelper;

import java.io.File;

public final class WeComShareManagerUtil {

    /**
     * One value per exit point of the share methods. SEND_FAILED also covers rejected input, such
     * as a null context, empty text, an empty URL or a missing image file.
     */
    public enum ShareResult {
        SUCCESS,
        NOT_INSTALLED,
        NOT_SUPPORTED,
        REGISTER_FAILED,
        SEND_FAILED
    }

    /**
     * Placeholders used only when neither an argument nor a stored preference supplies a value.
     */
    private static final String DEFAULT_CORP_ID = "YOUR_WECOM_CORP_ID";
    private static final String DEFAULT_AGENT_ID = "YOUR_WECOM_AGENT_ID";
    private static final String DEFAULT_SCHEMA = "YOUR_WECOM_SCHEMA";

    /**
     * Static-only helper; the private constructor blocks instantiation.
     */
    private WeComShareManagerUtil() {
    }

    public static ShareResult shareText(Context context, String text) {
        // The null ids make the full overload fall back to stored or default values.
        return shareText(context, text, null, null, null);
    }

    public static ShareResult shareText(
            Context context,
            String text,
            String corpId,
            String agentId,
            String schema
    ) {
        if (context == null || TextUtils.isEmpty(text)) {
            return ShareResult.SEND_FAILED;
        }

        // The ids are resolved from preferences before the SDK is touched, even when a later check
        // fails.
        String schemaResolved = resolveSchema(schema);
        String corpIdResolved = resolveCorpId(corpId);
        String agentIdResolved = resolveAgentId(agentId);

        IWWAPI weComWXAPI = WWAPIFactory.createWWAPI(context.getApplicationContext());
        if (!weComWXAPI.isWWAppInstalled()) {
            return ShareResult.NOT_INSTALLED;
        }

        if (!weComWXAPI.isWWAppSupportAPI()) {
            return ShareResult.NOT_SUPPORTED;
        }

        // Registration uses the resolved schema, the same value that is later put on the message.
        if (!weComWXAPI.registerApp(schemaResolved)) {
            return ShareResult.REGISTER_FAILED;
        }

        WWMediaText mediaText = new WWMediaText(text);
        mediaText.appPkg = context.getPackageName();
        // The app's display label is sent along with its package name.
        mediaText.appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        mediaText.appId = corpIdResolved;
        mediaText.agentId = agentIdResolved;
        mediaText.schema = schemaResolved;

        return weComWXAPI.sendMessage(mediaText) ? ShareResult.SUCCESS : ShareResult.SEND_FAILED;
    }

    public static ShareResult shareImage(Context context, String filePath) {
        return shareImage(context, filePath, null, null, null);
    }

    public static ShareResult shareImage(
            Context context,
            String filePath,
            String corpId,
            String agentId,
            String schema
    ) {
        if (context == null || TextUtils.isEmpty(filePath)) {
            return ShareResult.SEND_FAILED;
        }

        File imageFile = new File(filePath);
        // A missing file fails before any SDK call, so a bad path returns SEND_FAILED even when
        // WeCom is not installed.
        if (!imageFile.exists()) {
            return ShareResult.SEND_FAILED;
        }

        String schemaResolved = resolveSchema(schema);
        String corpIdResolved = resolveCorpId(corpId);
        String agentIdResolved = resolveAgentId(agentId);

        IWWAPI weComWXAPI = WWAPIFactory.createWWAPI(context.getApplicationContext());
        if (!weComWXAPI.isWWAppInstalled()) {
            return ShareResult.NOT_INSTALLED;
        }

        if (!weComWXAPI.isWWAppSupportAPI()) {
            return ShareResult.NOT_SUPPORTED;
        }

        if (!weComWXAPI.registerApp(schemaResolved)) {
            return ShareResult.REGISTER_FAILED;
        }

        WWMediaImage mediaImage = new WWMediaImage();
        // The raw path and its file name are passed on; no content URI or permission grant is
        // made.
        mediaImage.filePath = filePath;
        mediaImage.fileName = imageFile.getName();
        mediaImage.appPkg = context.getPackageName();
        mediaImage.appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        mediaImage.appId = corpIdResolved;
        mediaImage.agentId = agentIdResolved;
        mediaImage.schema = schemaResolved;

        return weComWXAPI.sendMessage(mediaImage) ? ShareResult.SUCCESS : ShareResult.SEND_FAILED;
    }

    public static ShareResult shareLink(
            Context context,
            String webpageUrl,
            String title,
            String description,
            String thumbUrl
    ) {
        return shareLink(context, webpageUrl, title, description, thumbUrl, null, null, null);
    }

    public static ShareResult shareLink(
            Context context,
            String webpageUrl,
            String title,
            String description,
            String thumbUrl,
            String corpId,
            String agentId,
            String schema
    ) {
        if (context == null || TextUtils.isEmpty(webpageUrl)) {
            return ShareResult.SEND_FAILED;
        }

        String schemaResolved = resolveSchema(schema);
        String corpIdResolved = resolveCorpId(corpId);
        String agentIdResolved = resolveAgentId(agentId);

        IWWAPI weComWXAPI = WWAPIFactory.createWWAPI(context.getApplicationContext());
        if (!weComWXAPI.isWWAppInstalled()) {
            return ShareResult.NOT_INSTALLED;
        }

        if (!weComWXAPI.isWWAppSupportAPI()) {
            return ShareResult.NOT_SUPPORTED;
        }

        if (!weComWXAPI.registerApp(schemaResolved)) {
            return ShareResult.REGISTER_FAILED;
        }

        WWMediaLink mediaLink = new WWMediaLink();
        mediaLink.webpageUrl = webpageUrl;
        // A null thumbUrl or description becomes an empty string, and a null or empty title falls
        // back to the URL.
        mediaLink.thumbUrl = thumbUrl == null ? "" : thumbUrl;
        mediaLink.title = TextUtils.isEmpty(title) ? webpageUrl : title;
        mediaLink.description = description == null ? "" : description;
        mediaLink.appPkg = context.getPackageName();
        mediaLink.appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        mediaLink.appId = corpIdResolved;
        mediaLink.agentId = agentIdResolved;
        mediaLink.schema = schemaResolved;

        return weComWXAPI.sendMessage(mediaLink) ? ShareResult.SUCCESS : ShareResult.SEND_FAILED;
    }

    /**
     * Resolution order: a non-empty argument, then the stored preference, then the placeholder if
     * nothing is stored. For example, corpId "" with a stored "wecom_corp_id" uses the stored
     * value.
     */
    private static String resolveCorpId(String corpId) {
        return firstNonEmpty(corpId, SPHelper.Default.getString("wecom_corp_id", DEFAULT_CORP_ID));
    }

    private static String resolveAgentId(String agentId) {
        return firstNonEmpty(agentId, SPHelper.Default.getString("wecom_agent_id", DEFAULT_AGENT_ID));
    }

    private static String resolveSchema(String schema) {
        return firstNonEmpty(schema, SPHelper.Default.getString("wecom_schema", DEFAULT_SCHEMA));
    }

    /**
     * Only source is tested for emptiness; fallback is returned as it is, even when it is empty.
     */
    private static String firstNonEmpty(String source, String fallback) {
        return TextUtils.isEmpty(source) ? fallback : source;
    }
}
