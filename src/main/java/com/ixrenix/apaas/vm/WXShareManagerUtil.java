/*
 * Sends content to WeChat through the OpenSDK. One shared instance owns the IWXAPI handle, created
 * and registered with the app id stored under "wechat_app_id", or a placeholder if none is stored.
 * Every share method builds a WXMediaMessage around a media object and passes a
 * SendMessageToWX.Req to that handle. Local image paths take a longer route:
 * sharePictureToWX(Object, ...) starts a worker thread that validates the input, shrinks oversized
 * files, turns the file into a FileProvider URI readable by WeChat, and then calls the
 * WXImageObject overload. Text, URL, bitmap, video and mini-program shares run on the caller's
 * thread, and the try* variants report whether the request was sent.
 */
package com.ixrenix.apaas.vm;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ixrenix.apaas.photolib.util.PhotoUtils;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.utils.SPHelper;

import java.io.File;

public class WXShareManagerUtil {

    /**
     * Created by getInstance on first use and reused afterwards, so through getInstance the app id
     * is read and registered once per process.
     */
    private static WXShareManagerUtil manager = null;

    /**
     * Handle shared by every share method and by the worker thread; the constructor registers the
     * app id on it before any share can use it.
     */
    public IWXAPI api;

    /**
     * 需要压缩的分界值
     */
    private static final int NEED_COMPRESS_SIZE = 1024 * 1024 * 10;

    public static final String SHARE_IMAGE_PATH = "0";
    @Deprecated
    public static final String SHARE_IMAGE_DATA = "1";


    /**
     * Builds the instance from the global ApplicationContext.context rather than from a
     * caller-supplied context.
     */
    public static WXShareManagerUtil getInstance() {
        if (manager == null) {
            manager = new WXShareManagerUtil(ApplicationContext.context);
        }

        return manager;
    }


    /**
     * Moves one local-image share off the calling thread, because it does file size checks, a
     * possible bitmap decode and re-encode, and a URI grant. content must be a String file path;
     * any other non-null type fails the cast in run().
     */
    private class WXShareThread extends Thread {
        private Object content;
        private String datatype;
        private boolean isTimeline;

        public WXShareThread(Object content, String datatype, boolean isTimeline) {
            this.content = content;
            this.datatype = datatype;
            this.isTimeline = isTimeline;
        }

        @Override
        public void run() {
            super.run();
            // Order matters here: the file is compressed before its URI is built, so WeChat reads
            // the shrunk file. A null content or a missing WeChat stops the share after a toast is
            // queued.
            if (!hasPreHandleException(content)) {
                handlePhoto((String) content);
                File file = new File((String) content);
                // getFileUri returns null when the file does not exist, and that null is then set
                // as the image path.
                String uri = getFileUri(ApplicationContext.context, file);
                WXImageObject imageObjNet = new WXImageObject();
                imageObjNet.setImagePath(uri);
                // The null Bitmap argument selects the WXImageObject overload, which builds and
                // sends the request.
                sharePictureToWX(imageObjNet, (Bitmap) null, isTimeline);
            }
        }
    }

    public WXShareManagerUtil(Context context) {
        // A stored "wechat_app_id" preference wins over the placeholder, and the same id is used
        // for both createWXAPI and registerApp.
        String wechatAppId = SPHelper.Default.getString("wechat_app_id", "YOUR_WECHAT_APP_ID");
        api = WXAPIFactory.createWXAPI(ApplicationContext.context, wechatAppId, false);
        api.registerApp(wechatAppId);
    }

    /**
     * 获取文件URI，并授予微信读取权限
     */
    public String getFileUri(Context context, File imageFile) {
        if ((imageFile == null) || (imageFile.exists() == false)) {
            return null;
        }
        // The authority is the package name plus ".provider". A FileProvider with that authority
        // must be declared, and its paths must cover imageFile, or getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", imageFile);
        // WeChat runs as a separate app, so it is given read access to this content URI
        // explicitly; without the grant it could not open the file.
        context.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

        return uri.toString();
    }


    /**
     * 处理图片，超过分界值时压缩
     */
    private void handlePhoto(String picPath) {
        // A null or empty path is skipped here, leaving the file untouched.
        if (TextUtils.isEmpty(picPath)) {
            return;
        }
        File file = new File(picPath);

        // 1024 * 1024 * 10 is 10485760; files at or below that size are sent unchanged.
        if (PhotoUtils.getFileSize(file) > NEED_COMPRESS_SIZE) {
            compressFileSize(picPath);
        }
    }

    /**
     * 按尺寸缩放后重新压缩图片文件
     */
    private void compressFileSize(String picPath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass decodes only the bounds into outWidth and outHeight and allocates no
        // pixels, so the sample size can be chosen before the real decode.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picPath, opts);

        // Reset so that the second decode with the same options returns pixels.
        opts.inJustDecodeBounds = false;

        int w = opts.outWidth;
        int h = opts.outHeight;

        float hh = 1280f;//这里设置高度为1280f
        float ww = 960f;//这里设置宽度为960f
        //缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;//be=1表示不缩放
        // Example: a 4000x3000 landscape image is wider than 960, so be = (int)(4000 / 960) = 4. A
        // 2000x5000 portrait image gives (int)(5000 / 1280) = 3. A square image matches neither
        // branch and keeps be = 1, as does a 1000x500 image, where (int)(1000 / 960) = 1.
        if (w > h && w > ww) {//如果宽度大的话根据宽度固定大小缩放
            be = (int) (opts.outWidth / ww);
        } else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放
            be = (int) (opts.outHeight / hh);
        }
        if (be <= 0)
            be = 1;
        opts.inSampleSize = be;//设置缩放比例

        // b1 is decoded at about 1/be of each dimension. It is passed to
        // PhotoUtils.compressBitmapToFile together with the original path and a limit of 10 *
        // 1024.
        Bitmap b1 = BitmapFactory.decodeFile(picPath, opts);
        PhotoUtils.compressBitmapToFile(b1, picPath, 10 * 1024);
    }

    /**
     * 发送之前处理异常
     *
     * @param content
     * @return true 表示有异常 false 正常情况
     */
    private boolean hasPreHandleException(Object content) {
        // The method returns true right away. The toast is only queued for the main thread, so the
        // caller does not wait for it.
        if (content == null) {
            // Toast needs a Looper, so it is shown from the main thread.
            new Handler(Looper.getMainLooper()).post(() -> {
            // The current activity is looked up when the posted task runs, and no toast is shown
            // if no activity is current then.
            if(ApplicationContext.Companion.getCurrentActivity() != null){
                Toast.makeText(
                        ApplicationContext.Companion.getCurrentActivity(),
                        com.ixrenix.apaas.engine.R.string.wx_err_no_content, Toast.LENGTH_SHORT)
                        .show();
            }

            });
            return true;
        }

        if (!api.isWXAppInstalled()) {//判断微信是否安装，即当前程序是否支持分享到微信
            new Handler(Looper.getMainLooper()).post(() -> {
            if(ApplicationContext.Companion.getCurrentActivity() != null){
                Toast.makeText(ApplicationContext.Companion.getCurrentActivity(),
                        com.ixrenix.apaas.engine.R.string.wx_err_no_install,
                        Toast.LENGTH_SHORT).show();
            }
            });
            return true;
        }
        return false;
    }

    /**
     * ui 调用的分享图片
     *
     * @param content 本地图片路径
     */
    public void sharePictureToWX(Object content, String datatype, boolean isTimeline) {
        // Returns at once; the caller learns nothing about whether the share succeeded.
        new WXShareThread(content, datatype, isTimeline).start();
    }


    /**
     * 分享图片对象到微信
     *
     * @param imgObj     图片对象
     * @param bitmap     未使用
     * @param isTimeline
     */
    public void sharePictureToWX(WXImageObject imgObj, final Bitmap bitmap, boolean isTimeline) {
        WXMediaMessage msg = new WXMediaMessage();
        // A null image object sends nothing.
        if (imgObj == null) {
            return;
        }

        msg.mediaObject = imgObj;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        // isTimeline chooses the timeline scene; otherwise the request goes to a chat session.
        req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // The boolean returned by sendReq is discarded here.
        api.sendReq(req);
    }


    /**
     * Builds the request id from a type prefix followed by the current time in milliseconds; a
     * null type yields the bare count. Two calls with the same type in the same millisecond get
     * the same value.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public void shareUrlToWX(boolean isTimeline, final String webpageUrl, final Bitmap bitmap, final String title,
                             final String description) {
        // The void wrapper drops the sent/not-sent result.
        tryShareUrlToWX(isTimeline, webpageUrl, bitmap, title, description);
    }

    public boolean tryShareUrlToWX(boolean isTimeline, final String webpageUrl, final Bitmap bitmap, final String title,
                                   final String description) {
        // Returns false without sending when the URL is empty or WeChat is absent; unlike the
        // image path, no toast is shown.
        if (TextUtils.isEmpty(webpageUrl)
                || !api.isWXAppInstalled()) {
            return false;
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // An empty title falls back to the URL, and an empty description becomes a single space.
        msg.title = (!TextUtils.isEmpty(title)) ? title : webpageUrl;
        msg.description = TextUtils.isEmpty(description) ? " " : description;

        if (bitmap != null) {
            // The caller's bitmap is never recycled here. Only the opaque copy is recycled, after
            // setThumbImage has taken it.
            Bitmap wechatThumb = createOpaqueWechatThumb(bitmap);
            msg.setThumbImage(wechatThumb);
            if (wechatThumb != bitmap) {
                wechatThumb.recycle();
            }
        }


        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        return api.sendReq(req);
    }

    /**
     * Draws source onto a new white ARGB_8888 bitmap of the same size, so transparent pixels come
     * out white in the thumbnail. The returned bitmap is owned by the caller.
     */
    private Bitmap createOpaqueWechatThumb(final Bitmap source) {
        final Bitmap thumb = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(thumb);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(source, 0f, 0f, null);

        return thumb;
    }

    public void shareTextToWX(boolean isTimeline, final String text) {
        // The void wrapper drops the sent/not-sent result.
        tryShareTextToWX(isTimeline, text);
    }

    public boolean tryShareTextToWX(boolean isTimeline, final String text) {
        // Empty text returns false before the installation check, so no WeChat call is made.
        if (TextUtils.isEmpty(text)) {
            return false;
        }

        if (!api.isWXAppInstalled()) {
            return false;
        }

        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        // 用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        // The text also serves as the message description.
        msg.description = TextUtils.isEmpty(text) ? " " : text;

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
        req.message = msg;
        req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        // 调用api接口发送数据到微信
        return api.sendReq(req);
    }

    /**
     * Embeds the bitmap itself in the image object instead of a path. It sends without checking
     * the input or whether WeChat is installed.
     */
    public void shareImageToWX(boolean isTimeline, final Bitmap localBitmap) {
        WXImageObject imgObj = new WXImageObject(localBitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        api.sendReq(req);
    }

    public void shareVideoUrlToWX(boolean isTimeline, final String videoUrl, final String videoLowBandUrl,
                                  final Bitmap bitmap, final String title, final String description) {
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }

        WXVideoObject video = new WXVideoObject();
        video.videoUrl = videoUrl;
        video.videoLowBandUrl = videoLowBandUrl;

        WXMediaMessage msg = new WXMediaMessage(video);

        // An empty title becomes a single space. description and bitmap are passed on as given,
        // null included.
        msg.title = TextUtils.isEmpty(title) ? " " : title;
        msg.description = description;

        msg.setThumbImage(bitmap);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("video");
        req.message = msg;
        req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        api.sendReq(req);
    }

    /**
     * An empty userName sends nothing, and webpageUrl is set only when it is non-empty.
     */
    public void shareMiniProgramToWX(String webpageUrl, final String userName, final String path, final Bitmap bitmap, final String title,
                                     final String description) {
        if (TextUtils.isEmpty(userName)) {
            return;
        }
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        if (!TextUtils.isEmpty(webpageUrl)) {
            miniProgramObj.webpageUrl = webpageUrl;
        }
        // Always type 0 here, unlike linkMiniProgram, which accepts a type.
        miniProgramObj.miniprogramType = 0;
        miniProgramObj.userName = userName;
        miniProgramObj.path = path;
        WXMediaMessage wxMediaMsg = new WXMediaMessage(miniProgramObj);
        wxMediaMsg.title = TextUtils.isEmpty(title) ? " " : title;
        wxMediaMsg.description = TextUtils.isEmpty(description) ? " " : description;
        wxMediaMsg.setThumbImage(bitmap);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("miniProgram");
        req.message = wxMediaMsg;
        // The scene is fixed to a chat session, so there is no isTimeline parameter.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * Opens a mini program in WeChat rather than sharing a card for it; an empty userName sends
     * nothing.
     */
    public void linkMiniProgram(String userName, String path, String miniprogramType) {
        if (TextUtils.isEmpty(userName)) {
            return;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;
        if (!TextUtils.isEmpty(path)) {
            req.path = path;
        }
        // Only the strings "0", "1" and "2" map to their integers. Null, empty or anything else,
        // such as "3", becomes 0.
        if (TextUtils.isEmpty(miniprogramType)) {
            req.miniprogramType = 0;
        } else {
            switch (miniprogramType) {
                case "0":
                    req.miniprogramType = 0;
                    break;
                case "1":
                    req.miniprogramType = 1;
                    break;
                case "2":
                    req.miniprogramType = 2;
                    break;
                default:
                    req.miniprogramType = 0;
            }
        }
        api.sendReq(req);
    }
}
