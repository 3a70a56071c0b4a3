/*
 * Shows a bottom-anchored, dimmed share sheet for either a local image or a text/link, chosen from
 * the launching intent's extras. onCreate reads the extras, picks the image branch or the text
 * branch, shows only the views and targets that branch needs, and only then attaches click
 * handlers. Each target runs a share helper, copies to the clipboard or saves to the album, and
 * success reports through completeShare. Cancel paths (close button, back, empty content,
 * destruction while finishing) report through notifyResult. The resultSent flag lets the optional
 * ResultReceiver get at most one code.
 */
package com.ixrenix.apaas.vm.scene.share;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ResultReceiver;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ixrenix.apaas.vm.R;
import com.ixrenix.apaas.vm.WXShareManagerUtil;
import com.ixrenix.apaas.vm.WeComShareManagerUtil;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.apaas.widget.TipDialog;
import com.ixrenix.apaas.widget.manager.IconDataManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 透明dialog分享activity
 */
public class ShareDialogActivity extends Activity {

    /**
     * Extra keys the caller fills. When both an image path and text are set, the image branch wins
     * in onCreate and the text and card extras go unused there.
     */
    public static final String EXTRA_IMAGE_PATH = "imagePath";
    public static final String EXTRA_TITLE = "shareTitle";
    public static final String EXTRA_DESCRIPTION = "shareDescription";
    public static final String EXTRA_ICON = "shareIcon";
    public static final String EXTRA_TEXT = "shareText";
    public static final String EXTRA_WECOM_CORP_ID = "wecomCorpId";
    public static final String EXTRA_WECOM_AGENTID = "wecomAgentid";
    public static final String EXTRA_WECOM_SCHEME = "wecomScheme";
    /**
     * Optional ResultReceiver extra. It gets RESULT_SHARE_SUCCESS or RESULT_SHARE_CANCEL once,
     * with a null Bundle.
     */
    public static final String EXTRA_RESULT_RECEIVER = "shareResultReceiver";
    public static final int RESULT_SHARE_SUCCESS = 1;
    public static final int RESULT_SHARE_CANCEL = 0;

    /**
     * Request code that onRequestPermissionsResult matches so that only the album-write permission
     * flow resumes the save.
     */
    private static final int REQUEST_WRITE_IMAGE = 1001;

    private View dialogClose;
    private ImageView dialogImage;
    private TextView shareTitle;

    private LinearLayout wechat;
    private LinearLayout wechatmoments;
    private LinearLayout album;
    private LinearLayout copy;
    private LinearLayout wecom;

    private String imagePath;
    private String shareTitleText;
    private String shareDescription;
    private String shareIcon;
    private String shareText;
    private String wecomCorpId;
    private String wecomAgentid;
    private String wecomScheme;

    private ResultReceiver resultReceiver;
    /**
     * Set by the first notifyResult call. Later calls, for example the cancel from onDestroy after
     * a success, are dropped.
     */
    private boolean resultSent;
    /**
     * Filled asynchronously by the 160x160 Glide load in renderConfiguredPreview and passed to the
     * URL share. It stays null if no icon was given, the load failed or it has not finished yet.
     */
    private Bitmap previewThumbBitmap;

    private TextView textContent;
    private View previewLoading;
    private LinearLayout previewContent;
    private ImageView previewImage;
    private ImageView downloadIcon;
    private ImageView copyIcon;
    private TextView previewTitle;
    private TextView previewDescription;
    private TextView previewLink;
    /**
     * Single background thread that runs the album writes from persistImageToAlbum, so saves run
     * one at a time off the UI thread. It is shut down with shutdownNow in onDestroy.
     */
    private final ExecutorService previewExecutor = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // No title bar for the dialog-style window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Load the normal activity layout.
        setContentView(R.layout.activity_action_share);
        // Runs after setContentView because requestWindowFeature must come before content is set,
        // while the window attributes can be changed afterwards.
        configureBottomSheetWindow();

        // Lay out behind a transparent status bar without hiding it.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        // Views must be bound before the branches below toggle visibility or render into them.
        initView();

        // Validate intent extras before rendering/setting any click handlers.
        Intent intent = getIntent();
        if (intent == null) {
            TipDialog.Companion.showToast("未获取到分享内容，请重试", this);
            finish();
            return;
        }
        imagePath = getIntent().getStringExtra(EXTRA_IMAGE_PATH);
        shareTitleText = getIntent().getStringExtra(EXTRA_TITLE);
        shareDescription = getIntent().getStringExtra(EXTRA_DESCRIPTION);
        shareIcon = getIntent().getStringExtra(EXTRA_ICON);
        shareText = getIntent().getStringExtra(EXTRA_TEXT);
        wecomCorpId = getIntent().getStringExtra(EXTRA_WECOM_CORP_ID);
        wecomAgentid = getIntent().getStringExtra(EXTRA_WECOM_AGENTID);
        wecomScheme = getIntent().getStringExtra(EXTRA_WECOM_SCHEME);
        // May be null when the caller wants no callback; notifyResult then does nothing.
        resultReceiver = getIntent().getParcelableExtra(EXTRA_RESULT_RECEIVER);

        // Content rule: a non-empty image path selects image mode (album button, download icon),
        // otherwise non-empty text selects text mode (copy button, link card). With neither, it
        // sends a cancel and closes.
        if (!TextUtils.isEmpty(imagePath)) {
            // Image share uses image preview/download; text share uses URL card preview.
            loadImagePreview();
            album.setVisibility(View.VISIBLE);
            updateWeComVisibility();
            renderDownloadIcon();
        } else if (!TextUtils.isEmpty(shareText)) {
            dialogImage.setVisibility(View.GONE);
            copy.setVisibility(View.VISIBLE);
            updateWeComVisibility();
            renderCopyIcon();
            renderConfiguredPreview();
        } else {
            TipDialog.Companion.showToast("分享内容为空", this);
            // Cancel is sent explicitly before finish. The later onDestroy attempt is then blocked
            // by resultSent, so the receiver sees one code.
            notifyResult(RESULT_SHARE_CANCEL);
            finish();
            return;
        }

        // Handlers are attached only after valid content is found, so early-exit paths never wire
        // clicks.
        initData();
    }

    /**
     * Loads the image path with Glide as a Bitmap and resizes the preview so its height follows
     * the bitmap's aspect ratio at the view's width, capped to part of the screen.
     */
    private void loadImagePreview() {
        Glide.with(this).asBitmap().load(imagePath).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                dialogImage.setImageBitmap(resource);
                // Posted so the sizing runs after layout; before that getWidth can be 0, which the
                // guard below treats as a reason to skip resizing.
                dialogImage.post(() -> {
                    int imageWidth = dialogImage.getWidth();
                    if (imageWidth <= 0 || resource.getWidth() <= 0) {
                        return;
                    }
                    // Example: view width 1000 and bitmap 800x1200 give 1000*1200/800 = 1500. On a
                    // 2400px-tall screen the cap is round(2400*0.52) = 1248, so the height is
                    // 1248.
                    int targetHeight = Math.round((float) (imageWidth * resource.getHeight()) / resource.getWidth());
                    int maxHeight = Math.round(getResources().getDisplayMetrics().heightPixels * 0.52f);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dialogImage.getLayoutParams();
                    params.height = Math.min(targetHeight, maxHeight);
                    dialogImage.setLayoutParams(params);
                    dialogImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                });
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                // Glide calls this when it releases the bitmap; swapping in the placeholder keeps
                // the view from drawing a recycled bitmap.
                dialogImage.setImageDrawable(placeholder);
            }
        });
    }

    /**
     * Turns the activity window into a full-size, bottom-gravity sheet over a transparent
     * background with a 0.55 dim behind it.
     */
    private void configureBottomSheetWindow() {
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        params.dimAmount = 0.55f;
        window.setAttributes(params);
    }

    private void initView() {

        dialogClose = findViewById(R.id.share_dialog_close);
        dialogImage = findViewById(R.id.share_dialog_image);
        wechat = findViewById(R.id.share_wechat);
        wechatmoments = findViewById(R.id.share_wechat_moments);
        album = findViewById(R.id.share_album);
        copy = findViewById(R.id.share_copy);
        wecom = findViewById(R.id.share_wecom);
        shareTitle = findViewById(R.id.share_control_title);
        textContent = findViewById(R.id.share_dialog_text);
        previewLoading = findViewById(R.id.share_preview_loading);
        previewContent = findViewById(R.id.share_preview_content);
        previewImage = findViewById(R.id.share_preview_image);
        downloadIcon = findViewById(R.id.share_download_icon);
        copyIcon = findViewById(R.id.share_copy_icon);
        previewTitle = findViewById(R.id.share_preview_title);
        previewDescription = findViewById(R.id.share_preview_description);
        previewLink = findViewById(R.id.share_preview_link);
    }

    /**
     * The enterprise share target appears only when both corp id and agent id are non-empty; the
     * scheme is not checked here and is passed through as given.
     */
    private void updateWeComVisibility() {
        boolean hasWecomConfig = !TextUtils.isEmpty(wecomCorpId)
                && !TextUtils.isEmpty(wecomAgentid);
        wecom.setVisibility(hasWecomConfig ? View.VISIBLE : View.GONE);
    }

    private void renderDownloadIcon() {
        // Asks IconDataManager for a 28-size gray icon by name. If it returns null, the layout's
        // own image stays.
        android.graphics.Bitmap icon = IconDataManager.INSTANCE.getIcon(this, "download-o", 0xFF666666, 28);
        if (icon != null) {
            downloadIcon.setImageBitmap(icon);
        }
    }

    private void renderCopyIcon() {
        android.graphics.Bitmap icon = IconDataManager.INSTANCE.getIcon(this, "copy-file", 0xFFFFFFFF, 28);
        if (icon != null) {
            copyIcon.setImageBitmap(icon);
        }
    }

    /**
     * Builds the text-mode preview. With no title, description or icon it shows the raw text in
     * blue. Otherwise it shows a card whose title, description and thumbnail each hide when their
     * value is empty, with the text always shown as the link line.
     */
    private void renderConfiguredPreview() {
        previewLoading.setVisibility(View.GONE);
        shareTitle.setVisibility(View.GONE);
        if (TextUtils.isEmpty(shareTitleText)
                && TextUtils.isEmpty(shareDescription)
                && TextUtils.isEmpty(shareIcon)) {
            previewContent.setVisibility(View.GONE);
            textContent.setVisibility(View.VISIBLE);
            textContent.setText(shareText);
            textContent.setTextColor(Color.parseColor("#1677FF"));
            return;
        }

        textContent.setVisibility(View.GONE);
        previewContent.setVisibility(View.VISIBLE);
        previewLink.setText(shareText);
        if (TextUtils.isEmpty(shareTitleText)) {
            previewTitle.setVisibility(View.GONE);
        } else {
            previewTitle.setVisibility(View.VISIBLE);
            previewTitle.setText(shareTitleText);
        }
        if (TextUtils.isEmpty(shareDescription)) {
            previewDescription.setVisibility(View.GONE);
        } else {
            previewDescription.setVisibility(View.VISIBLE);
            previewDescription.setText(shareDescription);
        }
        if (TextUtils.isEmpty(shareIcon)) {
            previewImage.setVisibility(View.GONE);
        } else {
            previewImage.setVisibility(View.VISIBLE);
            // The 160x160 size asks Glide for a small bitmap, sized for the preview and for the
            // thumbnail passed to the URL share.
            Glide.with(this).asBitmap().load(shareIcon).into(new CustomTarget<Bitmap>(160, 160) {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    previewThumbBitmap = resource;
                    previewImage.setImageBitmap(resource);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                    previewThumbBitmap = null;
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    // A failed icon hides the thumbnail and leaves previewThumbBitmap null, so the
                    // URL share gets no thumbnail.
                    previewThumbBitmap = null;
                    previewImage.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Every share target and the close button go through the same listener, which dispatches on
     * view id.
     */
    private void initData() {
        wechat.setOnClickListener(onSafeClickListener);
        wechatmoments.setOnClickListener(onSafeClickListener);
        album.setOnClickListener(onSafeClickListener);
        copy.setOnClickListener(onSafeClickListener);
        wecom.setOnClickListener(onSafeClickListener);
        dialogClose.setOnClickListener(onSafeClickListener);
    }

    /**
     * Routes clicks by view id. Success paths call completeShare, which notifies and closes. Album
     * and enterprise shares decide completion asynchronously or from their own result. A failed
     * share to the first two targets only shows a toast and keeps the sheet open.
     */
    private OnSafeClickListener onSafeClickListener = new OnSafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            int id = v.getId();
            if (id == R.id.share_wechat) {
                WXShareManagerUtil manager = WXShareManagerUtil.getInstance();
                // Empty text means image mode. The picture share's outcome is not checked, so it
                // always completes as success. Text mode completes only when tryShareUrlToWX
                // returns true.
                if (TextUtils.isEmpty(shareText)) {
                    manager.sharePictureToWX(imagePath, "0", false);
                    completeShare();
                } else if (shareToWechat(manager, false)) {
                    completeShare();
                } else {
                    TipDialog.Companion.showToast("微信未安装或分享失败", ShareDialogActivity.this);
                }
            } else if (id == R.id.share_wechat_moments) {
                WXShareManagerUtil manager = WXShareManagerUtil.getInstance();
                if (TextUtils.isEmpty(shareText)) {
                    manager.sharePictureToWX(imagePath, "0", true);
                    completeShare();
                } else if (shareToWechat(manager, true)) {
                    completeShare();
                } else {
                    TipDialog.Companion.showToast("微信未安装或分享失败", ShareDialogActivity.this);
                }
            } else if (id == R.id.share_copy) {
                // Copies the raw share text as a plain-text clip, then treats the copy as a
                // successful share.
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("分享内容", shareText);
                clipboardManager.setPrimaryClip(clipData);
                TipDialog.Companion.showToast("复制成功", ShareDialogActivity.this);
                completeShare();
            } else if (id == R.id.share_album) {
                // The result arrives later from persistImageToAlbum or from the permission
                // callback, so nothing is notified here.
                downloadImage();
            } else if (id == R.id.share_wecom) {
                shareToWeCom();
            } else if (id == R.id.share_dialog_close) {
                notifyResult(RESULT_SHARE_CANCEL);
                finish();
            } else {
                // Unknown ids close without notifying here; onDestroy then sends a cancel because
                // the activity is finishing.
                finish();
            }
        }
    };

    /**
     * Requires an existing local file at imagePath. Below Android Q it needs write-storage
     * permission first; if the permission must be requested, it returns and
     * onRequestPermissionsResult resumes the save.
     */
    private void downloadImage() {
        if (TextUtils.isEmpty(imagePath) || !new File(imagePath).exists()) {
            TipDialog.Companion.showToast("下载失败", this);
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_IMAGE);
            return;
        }
        persistImageToAlbum();
    }

    /**
     * Does the file copy on the executor and reports on the UI thread. The finishing or destroyed
     * check skips toasts and results for a sheet that has already gone away.
     */
    private void persistImageToAlbum() {
        previewExecutor.execute(() -> {
            boolean success = saveImageToAlbum(new File(imagePath));
            runOnUiThread(() -> {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                if (success) {
                    TipDialog.Companion.showToast("下载成功", ShareDialogActivity.this);
                    completeShare();
                } else {
                    TipDialog.Companion.showToast("下载失败", ShareDialogActivity.this);
                }
            });
        });
    }

    /**
     * Copies the source bytes unchanged into Pictures under a fixed subfolder. On Q and above this
     * goes through a MediaStore insert; below Q it writes a file directly and then runs a media
     * scan. It returns false on any exception instead of throwing.
     */
    private boolean saveImageToAlbum(File sourceFile) {
        // The name carries the current millis so repeated saves do not collide. The name always
        // ends in .jpg whatever the source format, because the bytes are not re-encoded.
        String displayName = "quarora_share_" + System.currentTimeMillis() + ".jpg";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri imageUri = null;
            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/Quarora");
                // IS_PENDING=1 keeps the new entry hidden from other apps while bytes are being
                // written; it is cleared to 0 after the copy succeeds.
                values.put(MediaStore.Images.Media.IS_PENDING, 1);
                imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (imageUri == null) {
                    return false;
                }
                try (InputStream in = new FileInputStream(sourceFile);
                     OutputStream out = getContentResolver().openOutputStream(imageUri)) {
                    if (out == null) {
                        throw new IllegalStateException("无法打开相册写入流");
                    }
                    copyStream(in, out);
                }
                // Clearing first means the update changes only IS_PENDING and leaves the name and
                // path set at insert untouched.
                values.clear();
                values.put(MediaStore.Images.Media.IS_PENDING, 0);
                getContentResolver().update(imageUri, values, null, null);
                return true;
            } catch (Exception e) {
                // Removes the half-written pending row so a failed copy leaves no empty entry
                // behind.
                if (imageUri != null) {
                    getContentResolver().delete(imageUri, null, null);
                }
                return false;
            }
        }

        try {
            File picturesDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), "Quarora");
            // A folder that is missing and cannot be created fails the save before any file is
            // opened.
            if (!picturesDir.exists() && !picturesDir.mkdirs()) {
                return false;
            }
            File targetFile = new File(picturesDir, displayName);
            try (InputStream in = new FileInputStream(sourceFile);
                 OutputStream out = new FileOutputStream(targetFile)) {
                copyStream(in, out);
            }
            // Below Q the file is written directly to public Pictures/Quarora. The scan makes it
            // appear in gallery apps.
            MediaScannerConnection.scanFile(this,
                    new String[]{targetFile.getAbsolutePath()},
                    new String[]{"image/jpeg"},
                    null);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Copies in 8 KB chunks until read returns -1, then flushes. It leaves closing to the caller's
     * try-with-resources.
     */
    private void copyStream(InputStream in, OutputStream out) throws Exception {
        byte[] buffer = new byte[8192];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        out.flush();
    }

    /**
     * Resumes the save only for REQUEST_WRITE_IMAGE when the first result is granted. An empty
     * result array, which can happen if the request is interrupted, counts as denied. A denial
     * shows a toast and leaves the sheet open.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_WRITE_IMAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                persistImageToAlbum();
            } else {
                TipDialog.Companion.showToast("无存储权限，下载失败", this);
            }
        }
    }

    /**
     * Sends the text as a URL, with the thumbnail loaded so far and the optional title and
     * description. The boolean from the helper decides success or the failure toast.
     */
    private boolean shareToWechat(WXShareManagerUtil manager, boolean isFriendsTimeline) {
        return manager.tryShareUrlToWX(isFriendsTimeline, shareText, previewThumbBitmap,
                shareTitleText, shareDescription);
    }

    /**
     * Image mode shares the file. Text mode first tries a link card built from the text, title,
     * description and icon URL, and the same corp id, agent id and scheme go to every call.
     */
    private void shareToWeCom() {
        if (!TextUtils.isEmpty(imagePath)) {
            handleWeComResult(WeComShareManagerUtil.shareImage(this, imagePath,
                    wecomCorpId, wecomAgentid, wecomScheme));
            return;
        }

        WeComShareManagerUtil.ShareResult linkResult = WeComShareManagerUtil.shareLink(this,
                shareText, shareTitleText, shareDescription, shareIcon,
                wecomCorpId, wecomAgentid, wecomScheme);
        // Fall back to plain text when the link card could not be sent.
        if (linkResult == WeComShareManagerUtil.ShareResult.SEND_FAILED) {
            linkResult = WeComShareManagerUtil.shareText(this, shareText, wecomCorpId,
                    wecomAgentid, wecomScheme);
        }
        handleWeComResult(linkResult);
    }

    /**
     * SUCCESS completes and closes. Every other result maps to a toast and keeps the sheet open,
     * so the user can pick another target; any value without its own case gets the generic failure
     * message.
     */
    private void handleWeComResult(WeComShareManagerUtil.ShareResult result) {
        if (result == WeComShareManagerUtil.ShareResult.SUCCESS) {
            completeShare();
            return;
        }

        String message;
        switch (result) {
            case NOT_INSTALLED:
                message = "企业微信未安装";
                break;
            case NOT_SUPPORTED:
                message = "当前企业微信版本不支持分享";
                break;
            case REGISTER_FAILED:
                message = "企业微信应用注册失败，请检查应用配置";
                break;
            default:
                message = "企业微信分享失败";
                break;
        }
        TipDialog.Companion.showToast(message, this);
    }

    /**
     * Success always sends the success code, if none was sent yet, before finishing, so the cancel
     * from onDestroy is ignored.
     */
    private void completeShare() {
        notifyResult(RESULT_SHARE_SUCCESS);
        finish();
    }

    /**
     * Sends at most one code per activity instance. A missing receiver makes every call a no-op,
     * and the flag stays false.
     */
    private void notifyResult(int resultCode) {
        if (resultSent || resultReceiver == null) {
            return;
        }
        resultSent = true;
        resultReceiver.send(resultCode, null);
    }

    /**
     * Sends cancel before the default back handling finishes the activity; onDestroy's own cancel
     * is then blocked by resultSent.
     */
    @Override
    public void onBackPressed() {
        notifyResult(RESULT_SHARE_CANCEL);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        previewExecutor.shutdownNow();
        if (isFinishing()) {
            notifyResult(RESULT_SHARE_CANCEL);
        }
        super.onDestroy();
    }
}
