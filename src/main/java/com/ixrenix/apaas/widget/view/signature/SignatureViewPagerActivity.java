/*
 * Shows a full-screen, swipeable preview of the images passed in the launching Intent as
 * ImageUriParams, opened at defaultPosition. The pager reads everything through the callback
 * field, which indexes into the shared uris list. Deleting a page removes it from that same list,
 * reports it to the static QuaroraPhotoService.onPhotoEditListener and reloads the pager. Any
 * touch brings the back button in and restarts a five-second timer that fades it out again. A long
 * press offers to save the displayed bitmap and has the media scanner index the file, and a single
 * tap closes the screen.
 */
package com.ixrenix.apaas.widget.view.signature;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixrenix.apaas.photolib.QuaroraPhotoService;
import com.ixrenix.apaas.photolib.core.ImageLoader;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.photolib.core.ImageUriParams;
import com.ixrenix.apaas.photolib.util.PhotoUtils;
import com.ixrenix.apaas.widget.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SignatureViewPagerActivity extends AppCompatActivity {
    /**
     * Intent extra key for the serialized ImageUriParams; when it is absent the pager gets no
     * callback and the counter stays blank.
     */
    public static final String IMAGEURIPARAMS = "ImageUriParams";
    public static final int REQUEST_CROP = 0;
    /**
     * Extra keys for the start page (default 0) and the read-only flag (default false), which
     * makes the delete button do nothing.
     */
    public static final String DEFAULTPOSITION = "defaultPosition";
    public static final String READONLY = "ReadOnly";
    private SignatureViewPager viewPager;
    /**
     * Backing list for every callback method and for the counter; the delete button removes from
     * it in place, so each reader bound-checks against its current size.
     */
    private List<? extends ImageUri> uris;
    private int defaultPosition;

    private LinearLayout backContainer;
    private View btn_delete;
    private TextView pageIndex;

    private List<Integer> editPositions = new ArrayList<Integer>();
    private boolean readonly;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_prewview_signature);
        RelativeLayout container = findViewById(R.id.container);
        container.setBackgroundColor(getResources().getColor(R.color.bg_black));
        final ImageUriParams imageUriParams = (ImageUriParams) getIntent().getSerializableExtra(IMAGEURIPARAMS);
        defaultPosition = getIntent().getIntExtra(DEFAULTPOSITION,0);
        readonly = getIntent().getBooleanExtra(READONLY,false);
        viewPager = findViewById(R.id.image_prewview_viewpager);
        btn_delete = findViewById(R.id.image_prewview_delete);
        backContainer = findViewById(R.id.image_prewview_backcontainer);
        // The back button starts fully transparent and only appears after the first touch, via
        // dispatchTouchEvent.
        backContainer.setAlpha(0);
        pageIndex = findViewById(R.id.image_prewview_pageidex);
        backContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delete does nothing unless an edit listener is registered, the screen is
                // editable and there is a page to delete.
                if (QuaroraPhotoService.onPhotoEditListener == null)
                    return;
                if (readonly)
                    return;
                if (uris == null || uris.size() == 0)
                    return;
                int curIndex = viewPager.getCurrentItem();
                if (curIndex < uris.size()) {
                    ImageUri curImgUri = uris.get(curIndex);
                    // The listener is told before removal, so it gets the item and the index it
                    // had; e.g. deleting the second of three images reports index 1 and leaves
                    // two.
                    QuaroraPhotoService.onPhotoEditListener.onDelete(curImgUri, curIndex);
                    uris.remove(curIndex);
                    // Removing the last image closes the screen, yet the counter and pager are
                    // still refreshed in the same click.
                    if (uris.size() == 0) {
                        finish();
                    }
                    refreshTitle();
                    viewPager.reload();
                }
            }
        });
        if(imageUriParams != null){
            uris = imageUriParams.uris;
            viewPager.setCurrentItem(defaultPosition);
            viewPager.setOnPageChangeListener(new PageChangeListener());
            viewPager.setCallback(callback);
        }
        refreshTitle();
        // The start page is set a second time once the callback is attached and the counter
        // written; index 0 needs no second call.
        if (defaultPosition != 0) {
            viewPager.setCurrentItem(defaultPosition);
        }
    }

    /**
     * The counter is the 1-based current page over the list size, e.g. current item 2 of 5 gives
     * "3/5"; it is blank when there are no images.
     */
    private void refreshTitle(){
        if (uris != null && uris.size() != 0){
            pageIndex.setText((viewPager.getCurrentItem()+1)+"/"+uris.size());
        } else {
            pageIndex.setText("");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the fade-out countdown so it cannot run against a destroyed screen, and drops the
        // static listener so deletes do nothing until a new one is set.
        disMissTimer.cancel();
        QuaroraPhotoService.onPhotoEditListener = null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        backContainer.animate().alpha(1).setDuration(400).setListener(null);
        disMissTimer.cancel();
        disMissTimer.start();
        return super.dispatchTouchEvent(event);
    }

    // Fades the back button out after five seconds without touch input
    private CountDownTimer disMissTimer = new CountDownTimer(5000,1000) {
        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With no images left the button is not faded, so it stays visible.
                    if (uris == null || uris.size() == 0){
                        return;
                    }
                    backContainer.animate().alpha(0).setDuration(400).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {

                        }
                    });
                    int size = uris.size();
                }
            });


        }
    };

    /**
     * Bridges the pager to uris: page count, image loading, tags and taps all resolve through the
     * list as it is at call time.
     */
    SignatureViewPagerCallback callback = new SignatureViewPagerCallback() {
        @Override
        public int numberOfPager() {
            if (uris == null || uris.size() == 0)
                return 0;
            return uris.size();
        }

        @Override
        public void loadPagerImage(int index, ImageView imageView) {
            if (uris == null || index >= uris.size())
                return;
            ImageUri imageUri = uris.get(index);
            loadImage(imageUri, imageView);
        }

        @Override
        public Object pagerTag(int index) {
            // Each page is tagged with its image's fileName; indexOfPager maps a tag back to the
            // first position with an equal fileName, or -1 when none matches, such as after that
            // image was deleted.
            if (uris == null || uris.size() == 0 || (index >= uris.size()))
                return null;
            ImageUri imageUri = uris.get(index);
            return imageUri.fileName;
        }

        @Override
        public int indexOfPager(Object tag) {
            if (uris == null || uris.size() == 0)
                return -1;
            for (int i = 0; i < uris.size(); i++) {
                ImageUri imageUri = uris.get(i);
                if (imageUri.fileName.equals(tag)) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public void itemLongClick(int index, ImageView imageView) {
            if (uris == null || index >= uris.size())
                return;
            ImageUri imageUri = uris.get(index);
            // Confirming saves the image as it is currently drawn rather than re-reading its
            // source; the file write and the media scan run on a new thread so the UI thread does
            // no file work.
            AlertDialog dialog = new AlertDialog.Builder(SignatureViewPagerActivity.this).setMessage("保存图片到本地相册").setPositiveButton("确定", (dialogInterface, i) -> {
                imageView.invalidate();
                Runnable runnable = () -> {
                    // Expects the view to hold a BitmapDrawable at this point.
                    Bitmap b = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                    String filePath = PhotoUtils.getBackupFilePath(imageUri.fileName);
                    PhotoUtils.compressBitmapToFile(b, filePath,10000, false);
                    // The media-scan broadcast makes the written file show up in gallery apps.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(filePath))));
                };
                new Thread(runnable).start();
            }).setNegativeButton("取消", null).create();
            // The dialog is shown only while the activity is neither finishing nor destroyed, so
            // it is never put on a window that is going away.
            if (!SignatureViewPagerActivity.this.isFinishing() && !SignatureViewPagerActivity.this.isDestroyed()){
                dialog.show();
            }
        }

        @Override
        public void itemClick() {
            // A single tap on a page closes the preview.
            finish();
        }
    };

    private void loadImage(ImageUri imageUri, ImageView imageView) {
        // thumbnailSize is set to null on the ImageUri held in the shared list, and both Glide
        // memory and disk caching are off, so each page load reads the image source again; an
        // empty fileName leaves the view untouched.
        imageUri.thumbnailSize = null;
        RequestOptions options = new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        if (imageUri != null && !TextUtils.isEmpty(imageUri.fileName)) {
            ImageLoader.INSTANCE.setImageIntoView(imageUri, imageView, options, "");
        }
    }



    class PageChangeListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageSelected(int position) {
            if (uris == null || uris.size() <= 0){
                pageIndex.setText("");
                return;
            }
            pageIndex.setText((position+1)+"/"+uris.size());
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

}
