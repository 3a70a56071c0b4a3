/*
 * Hosts a full-screen signature pad. Once the layout has a size, it adds a HandTouchImageView that
 * fills touchLayout, sized to that layout and set up from the intent's file, colour and width
 * extras. The back mark, the system back key and the save button all lead to saveImage. saveImage
 * confirms with a dialog, writes the drawing on a worker thread, and then on the main thread hands
 * an ImageUri to the listener held in the static QuaroraSignService.onSignListener. Most finishing
 * paths set that static listener to null first, and the view reports touches on a locked pad back
 * through handler.
 */
package com.ixrenix.apaas.widget.view.signature;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.snackbar.Snackbar;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.utils.Dispatcher;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.TipDialog;
import com.ixrenix.apaas.widget.service.OnSignListener;
import com.ixrenix.apaas.widget.service.QuaroraSignService;

import java.util.Date;

public class AddSignatureActivity extends AppCompatActivity {
    private ConstraintLayout sign_main_layout;
    private ImageView ibBack;
    private TextView clearCanvas;
    private TextView saveCanvas;

    private HandTouchImageView touchImageView;
    /**
     * Name and directory of an existing signature file from the intent; when both are non-empty,
     * the pad opens that file instead of starting blank.
     */
    String filename;
    String filedir;

    String signcolor;//签名颜色
    String signwidth;//笔画宽度

    /**
     * Runs after layout, so sign_main_layout has its real pixel size, which the pad needs because
     * it allocates its drawing bitmap in its constructor. The null check matters because initUI,
     * and with it this registration, repeats on every onResume; without it each resume would add
     * another pad. Removing itself keeps it to one call per registration.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int width = sign_main_layout.getWidth();
            int height = sign_main_layout.getHeight();
            if (touchImageView == null) {
                touchImageView = new HandTouchImageView(AddSignatureActivity.this, filedir, filename, width, height, signcolor, signwidth);
                touchImageView.setBackgroundColor(Color.TRANSPARENT);
                touchImageView.setMbitmaphHandler(handler);
                sign_main_layout.addView(touchImageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            sign_main_layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    };

    /**
     * Receives EDIT_TIPS from the pad when a touch lands while drawing is locked, which happens
     * when an existing signature file was opened, and shows a short Snackbar hint.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HandTouchImageView.EDIT_TIPS) {
                Snackbar.make(touchImageView, R.string.ui_s_edit_befor_clear_sign, Snackbar.LENGTH_SHORT).show();
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_add_sign_new);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Extras are read here, before the first onResume, so the layout listener registered in
        // initUI sees them.
        getIntentData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initUI runs on every resume, not only on create; the null guard in the layout listener
        // keeps it to one pad.
        initUI();
    }

    private void getIntentData() {
        // Without extras all four stay null, and the pad then starts blank with a black default
        // colour and the paint's own stroke width.
        if (getIntent().getExtras() != null) {
            filename = getIntent().getStringExtra("filename");
            filedir = getIntent().getStringExtra("filedir");

            signcolor = getIntent().getStringExtra("signcolor");
            signwidth = getIntent().getStringExtra("signwidth");
        }
    }

    private void initUI() {
        sign_main_layout = (ConstraintLayout) findViewById(R.id.touchLayout);
        sign_main_layout.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        ibBack = (ImageView) findViewById(R.id.ib_sign_back);
        clearCanvas = (TextView) findViewById(R.id.clearCanvas);
        saveCanvas = (TextView) findViewById(R.id.saveCanvas);
        ibBack.setOnClickListener((v) -> {
            // Before the first layout there is no pad yet, so the back mark does nothing.
            if (touchImageView == null) {
                return;
            }
            // Strokes still on the pad lead to the save prompt; a cleared or untouched pad just
            // exits and drops the listener.
            if (touchImageView.isEdited()) {
                if (!touchImageView.isCleaned()) {
                    //有编辑痕迹，而且没有执行过清空操作
                    saveImage();
                } else {
                    QuaroraSignService.onSignListener = null;
                    AddSignatureActivity.this.finish();
                }
            } else {
                QuaroraSignService.onSignListener = null;
                AddSignatureActivity.this.finish();
            }
        });

        clearCanvas.setOnClickListener((v) -> {
            String dialogContext = getResources().getString(R.string.ui_s_clear_before_sign);
            String hint = getResources().getString(R.string.ui_s_hint);
            // Clears only on POSITIVE. clearCanvas swaps in a blank bitmap, and
            // setIsDrawCompleted(false) unlocks drawing, which a pad opened from a file needs
            // because it starts locked.
            TipDialog.Companion.showTip(AddSignatureActivity.this, hint, dialogContext, "确定", "取消", null, it -> {
                if (it == TipDialog.ButtonType.POSITIVE) {
                    touchImageView.clearCanvas();
                    touchImageView.setIsDrawCompleted(false);
                }
                if (it == TipDialog.ButtonType.NEGATIVE) {
                }
                return null;
            });
        });

        saveCanvas.setOnClickListener((v) -> {
            // 调用生成图片，保存至本地
            if (touchImageView.isEdited()) {
                saveImage();
            } else {
                Snackbar.make(touchImageView, R.string.ui_s_save_sign_repeat, Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Like the back mark: only real strokes, not a cleared pad, ask to save.
            if (touchImageView.isEdited() && !touchImageView.isCleaned()) {
                saveImage();
            } else {
                QuaroraSignService.onSignListener = null;
                AddSignatureActivity.this.finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private void saveImage() {
        // A pad cleared and not drawn on since has nothing to save; any later touch resets
        // isCleaned in onTouchEvent.
        if (touchImageView.isCleaned()) {
           Snackbar.make(touchImageView, R.string.ui_s_save_sign_repeat, Snackbar.LENGTH_SHORT).show();
           return;
        }
        String dialogContext = getResources().getString(R.string.ui_s_save_current_sign);
        String hint = getResources().getString(R.string.ui_s_hint);
        TipDialog.Companion.showTip(AddSignatureActivity.this, hint, dialogContext, "确定", "取消", null, it -> {
            if (it == TipDialog.ButtonType.POSITIVE) {
                // The listener is captured before the worker thread starts, so the callback goes
                // to the session that was current when the user confirmed.
                final OnSignListener onSignListener = QuaroraSignService.onSignListener;
                Dispatcher.Companion.thread(() -> {
                    // Disk work runs off the main thread. The result is {directory, file name},
                    // and null or an empty part means failure, which keeps the activity open.
                    final String[] stringsPath = touchImageView.saveSignImageFile();
                    if (stringsPath == null || TextUtils.isEmpty(stringsPath[0]) || TextUtils.isEmpty(stringsPath[1])) {
                        Dispatcher.Companion.main(() -> {
                            Snackbar.make(touchImageView, R.string.ui_s_save_sign_failed, Snackbar.LENGTH_LONG).show(); // 保存图片失败
                            return null;
                        });
                        return null;
                    }
                    Dispatcher.Companion.main(() -> {
                        if (onSignListener != null) {
                            ImageUri imageUri = new ImageUri();
                            // If the pad was cleared in the meantime, the listener still gets an
                            // ImageUri, but with no path or name set.
                            if (!touchImageView.isCleaned()) {
                                imageUri.localPath = stringsPath[0] + "/" + stringsPath[1];
                                // createtime is the current epoch time in milliseconds written as
                                // a decimal string.
                                imageUri.createtime = new Date().getTime() + "";
                                imageUri.fileName = stringsPath[1];
                            }
                            onSignListener.onSign(imageUri);
                            QuaroraSignService.onSignListener = null;
                        }
                        AddSignatureActivity.this.finish();
                        return null;
                    });
                    return null;
                });
            }

            // Declining discards the drawing and finishes without calling the listener.
            if (it == TipDialog.ButtonType.NEGATIVE) {
                QuaroraSignService.onSignListener = null;
                AddSignatureActivity.this.finish();
            }
            return null;
        });
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
