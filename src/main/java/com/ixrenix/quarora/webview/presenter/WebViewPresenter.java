/*
 * Turns a JSON payload of an HTML body plus image descriptors into HTML with placeholder img tags,
 * then fills those images in one at a time. loadWithHtml parses on a worker thread through
 * Dispatcher and hands the result to the view on the main thread. Parsing also rebuilds the shared
 * imageBeanList, which loadImages later walks, so loadImages must run after a parse has finished.
 * For each image it either loads a jpg already under PathConstant.IMAGEPATH or downloads it
 * through the photo module with Glide, writes the bytes into a per-user directory, and gives the
 * view the local path through updateUrl.
 */
package com.ixrenix.quarora.webview.presenter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ixrenix.apaas.photolib.QuaroraPhotoModuleManager;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.photolib.core.PhotoDownloader;
import com.ixrenix.apaas.servicese.TokenStore;
import com.ixrenix.apaas.servicese.bizhttp.BizHttpAddress;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.apaas.servicese.truetime.TrueTimeService;
import com.ixrenix.apaas.utils.Dispatcher;
import com.ixrenix.apaas.utils.PathConstant;
import com.ixrenix.quarora.base.FileInterface;
import com.ixrenix.quarora.webview.entity.FileBean;
import com.ixrenix.quarora.webview.entity.ImageBean;
import com.ixrenix.quarora.webview.presenter.contact.WebViewContact;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewPresenter implements WebViewContact.IPresent {

    /**
     * Receives every callback: the built html, plain urls and one FileBean per image that becomes
     * available.
     */
    private WebViewContact.IView mView;
    private Context  mContext;
    /**
     * Result of the last parseJson call; it is set to "" when the payload is not valid JSON or has
     * no "body".
     */
    private String   htmlCode      = "";
    /**
     * One entry per image descriptor in the most recently parsed payload, written on the parse
     * worker thread and read by loadImages.
     */
    private List<ImageBean> imageBeanList = new ArrayList<>();

    public WebViewPresenter(Context mContext, WebViewContact.IView mView) {
        this.mContext = mContext;
        this.mView = mView;
    }

    @Override
    public void loadWithHtml(String params) {
        // Parsing runs off the main thread, and only the view calls are posted back to the main
        // thread.
        Dispatcher.Companion.thread(() -> {
            String html = parseJson(params);
            Dispatcher.Companion.main(() -> {
                // A null or empty result still shows an empty page, so the view is always told
                // something.
                if (!TextUtils.isEmpty(html))
                    mView.showHtml(html);
                else
                    mView.showHtml("");
                return null;
            });
            return null;
        });
    }

    @Override
    public void loadWithUrl(String url) {
        mView.showUrl(url);
    }

    /**
     * Reads imageBeanList, so calling it before a parse completes finds no images or the previous
     * payload's images.
     */
    public void loadImages() {
        ayncLoadImagesbyHttp();
    }

    // 创建html代码
    private String parseJson(String params) {
        // Cleared first so a new payload never reuses image entries from an earlier one.
        imageBeanList.clear();
        try {
            JSONObject jsonObject = new JSONObject(params);
            // getString throws if "body" is missing, which sends the whole parse to the catch and
            // yields "".
            String bodyStr = jsonObject.getString("body");
            if (jsonObject.has("images")) {
                JSONArray image = jsonObject.getJSONArray("images");
                int lenth = image.length();
                boolean isLoadImage = (lenth > 0) ? true : false;
                for (int i = 0; i < lenth; i++) {
                    JSONObject itemObj = image.getJSONObject(i);
                    // ref is the placeholder text inside body; e.g. body "a [i1] b" with ref
                    // "[i1]" becomes "a <img id=.../> b".
                    String ref = itemObj.get("ref").toString();
                    // A missing src gives an empty url and therefore an empty file id.
                    String fileUrl = itemObj.has("src") ? itemObj.get("src").toString() : "";
                    String pxByString = itemObj.has("pixel") ? itemObj.getString("pixel") : "";
                    String fileName = getFileNameId(fileUrl);
                    String imgAttr = createImageHtmlAtrr(fileName, pxByString);
                    imageBeanList.add(new ImageBean(fileName, fileUrl.trim()));
                    // String.replace swaps every occurrence of the trimmed ref, not just the
                    // first.
                    bodyStr = bodyStr.replace(ref.trim(), imgAttr);
                    System.out.println(itemObj.has("pixel") ? itemObj.getString("pixel") : "");
                }

                // The loader script is appended only when the images array has at least one entry;
                // an empty array adds nothing.
                if (isLoadImage) {
                    String function = createFunctionToHtml();
                    bodyStr += function;
                }
            }
            htmlCode = bodyStr;
        } catch (JSONException e) {
            e.printStackTrace();
            htmlCode = "";
        }
        return htmlCode;
    }

    // 生成文件名id
    private String getFileNameId(String fileUrl) {
        // 判断是否是图片
        int static_index_jpg = -1;
        int static_index_png = -1;
        int index_ = -1;
        // The id is the text between the last '/' and the first ".jpg" (checked before ".png");
        // e.g. "img/a/photo12.jpg" gives "photo12". A url with neither extension gives "".
        if (fileUrl.contains(".jpg")) {
            static_index_jpg = fileUrl.indexOf(".jpg");
            index_ = static_index_jpg;
        } else if (fileUrl.contains(".png")) {
            static_index_png = fileUrl.indexOf(".png");
            index_ = static_index_png;
        }

        int httpIndex = fileUrl.lastIndexOf("/");
        String fileName = "";
        if (httpIndex != -1 && index_ != -1) {
            fileName = fileUrl.substring(httpIndex + 1, index_);
            System.out.print(fileName);
        } else if (httpIndex == -1 && index_ != -1) {
            fileName = fileUrl.substring(0, index_);
        }

        return fileName;
    }

    // <img id="explorer" style="height:100px;width:100px;" />
    // 图片属性 fileName 图片id pxByString 宽高
    private String createImageHtmlAtrr(String fileName, String pxByString) {
        // A pixel value "320*240" gives width 320 and height 240; a missing value or one without
        // '*' keeps the 100 by 100 default. All three values are HTML-encoded before insertion.
        int indexOf = TextUtils.isEmpty(pxByString) ? -1 : pxByString.indexOf("*");
        String width = "100";
        String height = "100";
        if (indexOf != -1) {
            width = pxByString.substring(0, indexOf);
            height = pxByString.substring(indexOf + 1);
        }
        // The tag starts with a blank bundled asset as src, and its id is what the page script
        // later uses to find it.
        return "<img id=\"" + TextUtils.htmlEncode(fileName) + "\" " + "style=\"width:"
               + TextUtils.htmlEncode(width) + "px;height:"
               + TextUtils.htmlEncode(height) + "px;\" src=\"file:///android_asset/blank.png\"/>";
    }

    // js代码 动态加载图片
    private String createFunctionToHtml() {
        // Defines javacalljswith(arg, imgid), which sets the src of the element whose id is imgid
        // to arg, matching the ids written by createImageHtmlAtrr.
        return "<script type=\"text/javascript\">function javacalljswith(arg,imgid){document.getElementById(imgid).src = arg;}</script>";
    }

    // 一次性加载图片
    private void ayncLoadImagesbyHttp() {
        // A local cached jpg is used when found; otherwise the image is downloaded.
        if (imageBeanList.size() > 0) {
            for (int i = 0; i < imageBeanList.size(); i++) {
                ImageBean image = imageBeanList.get(i);
                if (hasLoadLocalImage(image))
                    continue;
                else {
                    downloadPicture(image.getId() , image);
                }
            }
        }
    }

    // 加载客户端的本地缓存图片
    private boolean hasLoadLocalImage(ImageBean image) {
        // Looks for <id>.jpg under IMAGEPATH; with an empty id it uses the url text before the
        // first match of ".jpg". split takes a regex, so the dot there matches any character.
        String localPath = PathConstant.IMAGEPATH;
        File file;
        if (!TextUtils.isEmpty(image.getId())) {
            String imageName = image.getId();
            file = new File(localPath + "/" + imageName + ".jpg");
            if (file.exists()) {
                loadLocalImage(localPath , imageName);
                return true;
            }
        } else if (!TextUtils.isEmpty(image.getUrl())) {
            String url = image.getUrl();
            String imgname = url.split(".jpg")[0];
            file = new File(localPath + "/" + imgname + ".jpg");
            if (file.exists()) {
                loadLocalImage(localPath, imgname);
                return true;
            }
        }
        return false;
    }

    // 加载本地图片
    private void loadLocalImage(String path , String fileId){
        String picPath = path+"/"+fileId+".jpg";
        File file = new File(picPath);
        // The file is read as bytes only to confirm it loads; the bytes are dropped and the view
        // receives the file path instead.
        Glide.with(mContext.getApplicationContext())
                .as(byte[].class)
                .load(file)
                .into(new SimpleTarget<byte[]>() {
                    @Override
                    public void onResourceReady(byte[] resource, Transition<? super byte[]> transition) {
                        mView.updateUrl(new FileBean(fileId, picPath));
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        System.out.print("webViewPresenter load local img fail");
                    }
                });
    }

    // 下载图片
    private void downloadPicture(String fileId, ImageBean image) {

        // With no downloader registered, the image is skipped without any callback to the view.
        PhotoDownloader photoDownloader = QuaroraPhotoModuleManager.photoDownloader;
        if (photoDownloader == null) {
            return;
        }
        // createUrl builds the Glide request from the ImageUri; a null result means nothing is
        // loaded.
        GlideUrl glideUrl = photoDownloader.createUrl(generateImageValue(image.getUrl()));
        if (glideUrl != null) {
            Glide.with(mContext.getApplicationContext())
                    .as(byte[].class)
                    .load(glideUrl)
                    .into(new SimpleTarget<byte[]>() {
                        @Override
                        public void onResourceReady(byte[] resource, Transition<? super byte[]> transition) {
                            // The bytes are saved as <id>.png; on a write failure the path is null
                            // and the view is not updated.
                            String picPath = writePictureToFile(fileId, resource);
                            if (picPath != null)
                                mView.updateUrl(new FileBean(fileId, picPath));
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            System.out.print("webViewPresenter download img fail");
                        }
                    });
        }
    }

    private ImageUri generateImageValue(String fileUrl) {
        // e.g. fileUrl "img/a.jpg" gives httpUrl "<endpoint>/img/a.jpg?token=<token>"; the token
        // is appended without URL-encoding.
        String bizBaseUrl = BizHttpAddress.Companion.getBizEndpoint();
        String token = TokenStore.INSTANCE.getToken();
        ImageUri value = new ImageUri();
        value.createtime = TrueTimeService.getTrueTime();
        value.fileName = fileUrl;
        String httpUrl = bizBaseUrl + "/" + fileUrl + "?token=" + token;
        value.httpUrl = httpUrl;
        // The local path reuses fileUrl as given, so any '/' in it becomes subdirectories under
        // the per-user folder.
        value.localPath = createFileLocalPath(value.fileName);
        return value;
    }

    /**
     * The per-user folder is FileInterface.PATH/<userInfoID>webimages; it is created on demand,
     * and the result of mkdirs is not checked.
     */
    private String createFileLocalPath(final String fileName) {
        String pathBase = FileInterface.PATH;
        String name = UserInfo.Companion.getAccountInfo().getUserInfoID() + "webimages";
        String path = pathBase +"/"+ name;
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path + "/" + fileName;
    }

    private String getFileName(String filePath) {
        String fileName = null;
        // Returns the text after the last '/', or "" for an empty path or one with no '/'.
        if (!TextUtils.isEmpty(filePath) && filePath.contains(filePath)) {
            int indexOf = filePath.lastIndexOf("/");
            if (indexOf != -1) {
                fileName = filePath.substring(indexOf + 1);
            }
        }
        return fileName == null ? "" : fileName;
    }

    /**
     * Writes into the same per-user folder as createFileLocalPath; bitmapPaths is the image id,
     * and an existing file of that name is overwritten.
     */
    private String writePictureToFile(String bitmapPaths, byte[] entity) {
        // 路径
        String pathBase = FileInterface.PATH;
        String name = UserInfo.Companion.getAccountInfo().getUserInfoID() + "webimages";
        String path = pathBase +"/"+ name;
        File mFile = new File(path);
        if (!mFile.exists()) {
            mFile.mkdirs();
        }
        String path1 = path + "/" + bitmapPaths + ".png";
        // try-with-resources closes the stream on both success and failure.
        try (FileOutputStream fileOutputStream = new FileOutputStream(path1)) {
            fileOutputStream.write(entity);
        } catch (IOException e) {
            e.printStackTrace();
            System.out.print("webView write file Exception! writePictureToFile()");
            return null;
        }
        System.out.print("webView write file success! writePictureToFile()");
        return path1;
    }
}
