/*
 * A ZXing-based capture screen that runs edge to edge and shows a back button, an optional album
 * button and a flash toggle over the camera preview. Window insets set a top offset added to each
 * button's original margin, and once the viewfinder has laid out, the flash button and result
 * panel are placed relative to its scan rectangle. Camera scans and decoded gallery images both go
 * through handleResult. That method asks the ScanCaptureResult delegate how to present the text,
 * shows a coloured panel for three seconds, then either restarts the preview or closes the screen.
 */
package com.google.zxing.extra;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.zxing.BeepManager;
import com.google.zxing.CaptureActivity;
import com.google.zxing.ViewfinderView;
import com.google.zxing.camera.CameraConfigurationManager;
import com.google.zxing.camera.CameraConfigurationUtils;
import com.google.zxing.camera.open.OpenCamera;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.utils.PermissionRequestUtil;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.manager.IconDataManager;

import java.util.List;
import java.util.WeakHashMap;

public final class ScannerCaptureActivity extends CaptureActivity {
    /**
     * Holds each action button's first-seen top margin so the inset can be re-added to it on every
     * insets pass instead of piling up; weak keys let an entry go once its view is collected.
     */
    private final WeakHashMap<View, Integer> baseTopMargins = new WeakHashMap<>();
    /**
     * Matched in onActivityResult to pick out the gallery pick started by scanAlbumImage.
     */
    private static final int CODE_GALLERY_REQUEST = 233;
    private BeepManager beepManager;

    private LinearLayout detailLayout;
    private TextView detailKey;
    private TextView detailTip;
    private TextView detailText;
    private TextView flashBtn;
    /**
     * Tracks the flash state the button label shows; it flips even when no camera is cached, so
     * label and torch can differ.
     */
    private boolean flashOpen = false;

    private CameraConfigurationManager cameraConfigurationManager;
    private OpenCamera openCamera;

    private TextView statusText;
    private OrientationEventListener mOrientationListener;

    /**
     * Top system-bar inset in pixels from the latest insets pass, zero until the first one
     * arrives.
     */
    private int statusBarAndNotchHeight = 0;
    /**
     * Scan rectangle read from the viewfinder after its first layout; it stays null until then,
     * and the result panel is not positioned while it is null.
     */
    private Rect scanFrame;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The overlay setup below looks views up by id, so it comes after super.onCreate; any view
        // it cannot find is skipped by the null checks.
        super.onCreate(savedInstanceState);
        getNavigationBar().setVisibility(View.GONE);
        setupOverlayButtons();
        positionOverlayElements();
        View topView = getWindow().getDecorView().findViewById(android.R.id.content);
        ViewCompat.setOnApplyWindowInsetsListener(topView, (v, insets) -> {
            Insets barInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Every insets pass refreshes the offset and re-applies it to the buttons, so a cutout
            // or bar change moves them again.
            statusBarAndNotchHeight = barInsets.top;
            updateTopInsetForActionButtons();
            // Only the bottom bar inset becomes padding; the top one goes into button margins so
            // the preview can extend under the status bar.
            v.setPadding(0, 0, 0, barInsets.bottom);
            v.setFitsSystemWindows(false);
            return insets;
        });
        beepManager = new BeepManager(this);
        mOrientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Only these exact readings change the flag: 0, 360 or -1 set it, 180 or 270 clear
                // it, and any other angle leaves the last value in place.
                if (orientation == 360 || orientation == 0 || orientation == -1) {
                    CameraConfigurationUtils.setFlag(true);
                } else if (orientation == 180 || orientation == 270) {
                    CameraConfigurationUtils.setFlag(false);
                }
            }
        };
        mOrientationListener.enable();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registers this screen as the dialog host while visible; onStop clears it again.
        ApplicationContext.Companion.setDialogActivity(this);
    }

    @Override
    protected void onStop() {
        ApplicationContext.Companion.setDialogActivity(null);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The configuration manager is cached here and the open camera in surfaceCreated; the
        // flash toggle needs both.
        if (getCameraManager() != null) {
            cameraConfigurationManager = getCameraManager().getCameraConfigurationManager();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        if (getCameraManager() != null) {
            openCamera = getCameraManager().getOpenCamera();
        }
    }

    @Override
    public void setCaptureLayout() {
        // 自定义布局
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        setContentView(R.layout.fragment_camera_scan);
        View previewView = findViewById(R.id.preview_view);
        if (previewView != null) {
            previewView.setVisibility(View.VISIBLE);
        }

        View rim = findViewById(R.id.rim);
        if (rim != null) {
            // The rim view is hidden, leaving the viewfinder as the only frame drawn.
            rim.setVisibility(View.GONE);
        }
        detailLayout = findViewById(R.id.layout_scan_result);
        detailKey = findViewById(R.id.scan_detail_key);
        detailText = findViewById(R.id.scan_detail_text);
        detailTip = findViewById(R.id.scan_detail_tip);
        flashBtn = findViewById(R.id.flash_light_btn);
        statusText = findViewById(R.id.status_view);
        statusText.setText(MultiLanguageKt.translate(getString(R.string.msg_default_status)));
        flashBtn.setText(MultiLanguageKt.translate("轻触点亮"));
        // OnSafeClickListener wraps the flash toggle, so each accepted click flips both the label
        // and the torch.
        flashBtn.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                switchFlashOpenAndClosed();
            }
        });
    }

    private void setupOverlayButtons() {
        ImageView backButton = findViewById(R.id.btn_back);
        if (backButton != null) {
            // The icon comes from IconDataManager tinted with the text1 colour at size 18, rather
            // than from a drawable resource.
            backButton.setImageBitmap(IconDataManager.INSTANCE.getIconOrigin(
                    this,
                    "chevron-left-f",
                    getColor(R.color.text1),
                    18,
                    false
            ));
            backButton.setOnClickListener(v -> onBackPressed());
        }

        View albumButton = findViewById(R.id.btn_album);
        // The album button shows only when the extra is exactly "0"; a missing extra or any other
        // value hides it.
        if ("0".equals(getIntent().getStringExtra("forbidAlbumScan"))) {
            if (albumButton != null) {
                albumButton.setVisibility(View.VISIBLE);
                albumButton.setOnClickListener(v -> scanAlbumImage());
            }
        } else if (albumButton != null) {
            albumButton.setVisibility(View.GONE);
        }

        // Applies the current inset, which is zero before the first insets pass, and records each
        // button's base margin in the map.
        updateTopInsetForActionButtons();
    }

    private void positionOverlayElements() {
        final float density = getResources().getDisplayMetrics().density;

        final ViewfinderView viewfinderView = findViewById(R.id.viewfinder_view);
        if (viewfinderView == null) return;

        // 延迟到首次布局后，等取景框真实边界可得
        viewfinderView.post(() -> {
            scanFrame = viewfinderView.getScanRect();
            if (scanFrame == null) return;

            // flash_light_btn
            if (flashBtn != null) {
                ViewGroup.LayoutParams lp = flashBtn.getLayoutParams();
                if (lp instanceof FrameLayout.LayoutParams) {
                    FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) lp;
                    // Puts the flash button 20 dp below the frame; with a frame bottom of 900 px
                    // at density 3 the margin becomes 900 + 60 = 960.
                    flp.topMargin = scanFrame.bottom + (int) (20 * density);
                    flashBtn.setLayoutParams(flp);
                }
            }
            repositionResultLayout();
        });
    }

    // layout_scan_result
    private void repositionResultLayout() {
        // With no scan frame yet or no panel in the layout there is nothing to align to, so the
        // call does nothing.
        if (scanFrame == null || detailLayout == null) return;

        final float density = getResources().getDisplayMetrics().density;

        // 先让 detailLayout 至少 attach 当前的 layoutParams；等它被测量后再用它的高度
        detailLayout.post(() -> {
            ViewGroup.LayoutParams lp = detailLayout.getLayoutParams();
            if (!(lp instanceof FrameLayout.LayoutParams)) return;
            FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) lp;

            // Puts the panel's bottom 40 dp above the frame's top; with a top of 500 px, density 2
            // and a panel 120 px tall the margin is 500 − 80 − 120 = 300. showDetailView calls
            // this method again so the height used matches the content just shown.
            flp.topMargin = scanFrame.top - (int) (40 * density) - detailLayout.getHeight();

            detailLayout.setLayoutParams(flp);
        });
    }

    private void updateTopInsetForActionButtons() {
        updateViewTopMargin(findViewById(R.id.btn_back));
        updateViewTopMargin(findViewById(R.id.btn_album));
    }

    private void updateViewTopMargin(@Nullable View targetView) {
        if (targetView == null) return;
        ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
        if (!(layoutParams instanceof ViewGroup.MarginLayoutParams)) return;
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
        // The first call for a view stores its margin from the layout file as the base, and later
        // calls add the inset to that stored base. For example, a base of 16 with a 24 px inset
        // gives 40, and another pass with the same inset finds 40 already set and skips the
        // relayout.
        Integer baseTop = baseTopMargins.get(targetView);
        if (baseTop == null) {
            baseTop = marginLayoutParams.topMargin;
            baseTopMargins.put(targetView, baseTop);
        }
        int newTop = baseTop + statusBarAndNotchHeight;
        if (marginLayoutParams.topMargin == newTop) return;
        marginLayoutParams.topMargin = newTop;
        targetView.setLayoutParams(marginLayoutParams);
    }

    private void switchFlashOpenAndClosed() {
        flashOpen = !flashOpen;
        if (flashBtn != null) {
            flashBtn.setText(MultiLanguageKt.translate(
                    flashOpen ? "轻触灭灯" : "轻触点亮"
            ));
        }
        // Before onResume and surfaceCreated have cached the camera objects, only the label
        // changes.
        if (cameraConfigurationManager != null && openCamera != null) {
            if (flashOpen) {
                cameraConfigurationManager.openFlashlight(openCamera.getCamera());
            } else {
                cameraConfigurationManager.closeFlashlight(openCamera.getCamera());
            }
        }
    }


    @Override
    public boolean onNavigateUp() {
        // Tells the delegate that scanning is over, then drops it so no later result reaches it;
        // handleResult comes here when continuous scanning is off.
        if (ScanCaptureResult.getDelegate() != null) {
            ScanCaptureResult.getDelegate().onScanComplete();
        }
        ScanCaptureResult.cleanDelegate();
        finish();
        return super.onNavigateUp();
    }

    @Override
    public void onBackPressed() {
        // The delegate is notified after the default back handling, which finishes the activity,
        // so a back press still ends the session.
        super.onBackPressed();

        if (ScanCaptureResult.getDelegate() != null) {
            ScanCaptureResult.getDelegate().onScanComplete();
        }
        ScanCaptureResult.cleanDelegate();

    }

    public void scanAlbumImage() {
        // Each call gets a new request code, and the permission result comes back through
        // onRequestPermissionsResult, which hands it to the same utility.
        int requestCode = PermissionRequestUtil.INSTANCE.getRequestCode();
        PermissionRequestUtil.INSTANCE.addRequestPermission(
                requestCode,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                (grantedAll, requestResult) -> {
                    if (grantedAll) {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_PICK);
                        // The picked image comes back in onActivityResult under
                        // CODE_GALLERY_REQUEST.
                        startActivityForResult(intent, CODE_GALLERY_REQUEST);
                    } else {
                        Toast.makeText(this, MultiLanguageKt.translate("未能获取读取相册权限"), Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
        ).ensurePermissionGranted(requestCode, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets PermissionRequestUtil match the code to the callback registered in scanAlbumImage
        // and then clear it.
        PermissionRequestUtil.INSTANCE.handlePermissionResultsAndReset(
                requestCode, permissions, grantResults
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored here.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CODE_GALLERY_REQUEST) {
                Uri originalUri = data.getData();
                if (originalUri != null) {
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), originalUri);
                        // Photo mode decodes a still bitmap rather than preview frames; only the
                        // first result is used.
                        HmsScan[] obj = ScanUtil.decodeWithBitmap(this, bitmap,
                                new HmsScanAnalyzerOptions.Creator()
                                        .setPhotoMode(true)
                                        .create());

                        if (obj == null || obj.length <= 0 || obj[0] == null || TextUtils.isEmpty(obj[0].originalValue)) {
                            Toast.makeText(this, "无法识别图片中的二维码/条码", Toast.LENGTH_SHORT).show();
                        } else {
                            Log.d("TAG", "get photo scan value: " + obj[0].originalValue);
                            // Gallery results take the same path as camera scans, so they show the
                            // same panel and beep, and they end or restart scanning in the same
                            // way.
                            handleResult(obj[0].originalValue);
                        }

                    } catch (Exception e) {
                        Toast.makeText(this, "无法解析需要识别的图片", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(this, "无法解析需要识别的图片", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private Uri getFileUri(Uri fileUri) {
        try {
            if ((fileUri != null) && fileUri.getScheme().equals("file")) {
                String encodedPath = fileUri.getEncodedPath();
                if (encodedPath != null) {
                    String filePath = Uri.decode(encodedPath);
                    ContentResolver cont = this.getContentResolver();
                    StringBuffer buff = new StringBuffer();
                    buff.append("(")
                            .append(MediaStore.Images.ImageColumns.DATA)
                            .append("=?")
                            .append(")");
                    Cursor cur = cont.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.ImageColumns._ID},
                            buff.toString(),
                            new String[]{filePath},
                            null);
                    int index = 0;
                    // If several rows match, the last ID wins; zero is kept to mean that nothing
                    // was found.
                    for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                        index = cur.getInt(cur.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                    }
                    if (index != 0) {
                        Uri uri_temp = Uri.parse("content://media/external/images/media/" + index);
                        if (uri_temp != null) {
                            fileUri = uri_temp;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        return fileUri;
    }

    @Override
    public void handleResult(String scanResultString) {
        // Clears the previous panel first, because showDetailView only turns on the fields whose
        // text is non-empty.
        hideDetailView();
        // Without a delegate the result is dropped: no panel, no beep, and no restart or close.
        if (ScanCaptureResult.getDelegate() == null) return;
        List<String> scanResultList = ScanCaptureResult.getDelegate().handleScanResult(scanResultString);
        // A three-item reply is read as key, result text and tip. An empty key chooses type 2, the
        // error colour, and an empty tip chooses type 0, the success colour; otherwise type 1, the
        // warning colour, is used. For example, ["", "abc", "t"] gives 2 and ["k", "v", ""] gives
        // 0.
        if (scanResultList.size() == 3) {
            int type = 1;
            if (scanResultList.get(0).equals("")) type = 2;
            else if (scanResultList.get(2).equals("")) type = 0;
            updateScanTipView(scanResultList.get(0), scanResultList.get(1), scanResultList.get(2), type);
        } else {
            if (scanResultString != null && !scanResultString.isEmpty()) {
                // Any other reply shows the raw scan text alone with the success colour.
                updateScanTipView(scanResultString, "", "", 0);
            } else {
                if (TextUtils.isEmpty(scanResultString)) {
                    Toast.makeText(this, MultiLanguageKt.translate("无法识别图片中的二维码/条码"), 5).show();
                }
            }
        }
        if (beepManager != null) beepManager.playBeepSoundAndVibrate();

        // Continuous mode restarts the preview after the same three seconds the panel is shown;
        // otherwise onNavigateUp notifies the delegate and finishes.
        if (ScanCaptureResult.getDelegate().isContinueScan()) {
            restartPreviewAfterDelay(3000);
        } else {
            onNavigateUp();
        }
    }

    private void updateScanTipView(String key, String scanResult, String tip, int type) {
        // Each call schedules its own hide three seconds later on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideDetailView();
            }
        }, 3000);

        showDetailView(key, scanResult, tip, type);
    }

    private void showDetailView(String key, String scanResult, String tip, int type) {
        if (detailLayout == null) return;
        detailLayout.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(scanResult)) {
            detailText.setVisibility(View.VISIBLE);
            detailText.setText(scanResult);
        }
        if (!TextUtils.isEmpty(key)) {
            detailKey.setVisibility(View.VISIBLE);
            detailKey.setText(key);
        }
        if (!TextUtils.isEmpty(tip)) {
            detailTip.setVisibility(View.VISIBLE);
            detailTip.setText(tip);
        }

        int color;
        // The type sets the panel colour: 2 uses the error colour, 1 the warning colour, and any
        // other value the success colour.
        if (type == 2) {
            color = getResources().getColor(R.color.error);
        } else if (type == 1) {
            color = getResources().getColor(R.color.warning);
        } else {
            color = getResources().getColor(R.color.success);
        }
        Drawable background = detailLayout.getBackground();
        // The colour is applied only when the background is a GradientDrawable; other backgrounds
        // keep their own look.
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setColor(ColorStateList.valueOf(color));
        }

        // The panel is re-aligned now that it is visible and has its new text, since its height
        // decides how far above the frame it sits.
        repositionResultLayout();
    }

    private void hideDetailView() {
        if (detailLayout != null) {
            detailLayout.setVisibility(View.GONE);
        }
        detailText.setVisibility(View.GONE);
        detailKey.setVisibility(View.GONE);
        detailTip.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes the beep player, stops orientation updates and drops the cached camera
        // references.
        if (beepManager != null) beepManager.close();
        if (mOrientationListener != null) mOrientationListener.disable();
        if (cameraConfigurationManager != null) cameraConfigurationManager = null;
        if (openCamera != null) openCamera = null;
    }
}
