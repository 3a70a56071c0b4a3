/*
 * Full-screen viewer that reads an ImageUriParams list, a start index and a read-only flag from
 * its intent and shows them in an ImageViewPager, serving as that pager's callback. The uris list
 * is shared by the callback, the delete button, the page title and the hide timer. Delete removes
 * the current item from that list in place, then reloads the pager so stale pages are rebuilt.
 * Every touch fades in the back bar and restarts a five-second timer that fades it out. A long
 * press offers to save the displayed bitmap to a backup file.
 */
package com.ixrenix.apaas.photolib.display;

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

/**
 * Full-screen viewer for a list of ImageUri. Unless it is read-only, delete removes the current
 * image and reports it to QuaroraPhotoService.onPhotoEditListener.
 */
public class ImageViewPagerActivity extends AppCompatActivity {

    public static final int REQUEST_CROP = 0;
    /**
     * Intent extra keys read in onCreate.
     */
    public static final String IMAGEURIPARAMS = "ImageUriParams";
    public static final String DEFAULTPOSITION = "defaultPosition";
    public static final String READONLY = "ReadOnly";

    private ImageViewPager viewPager;
    private LinearLayout backContainer;
    private TextView pageIndex;
    private View btn_delete;

    /**
     * The very list carried in ImageUriParams; delete removes from it, so it must be a modifiable
     * list.
     */
    private List<? extends ImageUri> uris;


    private List<Integer> editPositions = new ArrayList<>();

    private boolean readonly;
    private int defaultPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_prewview);


        ((RelativeLayout) findViewById(R.id.container)).setBackgroundColor(getResources().getColor(R.color.bg_black));

        // Null when the extra is absent; then no callback is installed and the pager stays empty.
        ImageUriParams imageUriParams = (ImageUriParams) getIntent().getSerializableExtra(IMAGEURIPARAMS);

        defaultPosition = getIntent().getIntExtra(DEFAULTPOSITION, 0);
        // Without the extra the viewer allows deleting.
        readonly = getIntent().getBooleanExtra(READONLY, false);

        viewPager = (ImageViewPager) findViewById(R.id.image_prewview_viewpager);
        btn_delete = findViewById(R.id.image_prewview_delete);
        backContainer = (LinearLayout) findViewById(R.id.image_prewview_backcontainer);
        // The back bar starts fully transparent and only touches fade it in.
        backContainer.setAlpha(0f);
        pageIndex = (TextView) findViewById(R.id.image_prewview_pageidex);
        backContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_delete.setVisibility(readonly ? View.GONE : View.VISIBLE);
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a registered listener the button does nothing, so an item is never
                // removed unreported.
                if (QuaroraPhotoService.onPhotoEditListener == null) {
                    return;
                }
                if (uris == null || uris.size() == 0) {
                    return;
                }
                int currentItem = viewPager.getCurrentItem();
                if (currentItem < uris.size()) {
                    ImageUri imageUri = uris.get(currentItem);
                    // Reported before removal so the listener receives the index the item had. For
                    // example, deleting the third of five passes 2; the list then holds four and
                    // the title reads "3/4" for the item now at that index.
                    QuaroraPhotoService.onPhotoEditListener.onDelete(imageUri, currentItem);
                    uris.remove(currentItem);
                    // Deleting the last item closes the viewer.
                    if (uris.size() == 0) {
                        finish();
                    }
                    refreshTitle();
                    // Makes getItemPosition compare each page's stored index with its new one,
                    // rebuilding the pages that shifted.
                    viewPager.reload();
                }
            }
        });
        if (imageUriParams != null) {
            // uris must be set before setCallback, because setCallback reloads and reads the count
            // through the callback at once.
            uris = imageUriParams.uris;
            // This runs while the pager still has no pages; the call after the callback is
            // installed is what moves to the start index.
            viewPager.setCurrentItem(defaultPosition);
            // Drives the page-index text on swipes.
            viewPager.setOnPageChangeListener(new PageChangeListener());
            viewPager.setCallback(callback);
        }
        refreshTitle();

        if (defaultPosition != 0) {
            viewPager.setCurrentItem(defaultPosition);
        }

    }

    /**
     * Shows the 1-based current index over the total, e.g. "2/7" for the second of seven, or empty
     * text when the list is null or empty.
     */
    private void refreshTitle() {
        if (uris == null || uris.size() == 0) {
            pageIndex.setText("");
        }
        else {
            pageIndex.setText((viewPager.getCurrentItem() + 1) + "/" + uris.size());
        }

    }

    /**
     * Fires once, five seconds after the most recent touch, because dispatchTouchEvent restarts
     * it; onTick does nothing.
     */
    private CountDownTimer disMissTimer = new CountDownTimer(5 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            ImageViewPagerActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With an empty list, only the delete button is hidden and the back bar is
                    // left as it is.
                    if(uris == null || uris.size() == 0){
                        btn_delete.setVisibility(View.GONE);
                        return;
                    }
                    backContainer.setVisibility(View.VISIBLE);
                    // The bar fades out over 400 ms and is set to GONE only when the fade ends.
                    backContainer.animate().alpha(0f).setDuration(400).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            backContainer.setVisibility(View.GONE);
                        }
                    });
                    btn_delete.setVisibility(readonly ? View.GONE : View.VISIBLE);
                    // The page index is hidden when one image or none remains.
                    if(uris.size() <= 1) {
                        pageIndex.setVisibility(View.GONE);
                    }
                }
            });
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending hide so it cannot run against this activity's views after destroy.
        disMissTimer.cancel();
        // The static listener is cleared, so each caller has to register it again before opening
        // another viewer.
        QuaroraPhotoService.onPhotoEditListener = null;

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs for every touch before any view sees it: fades the back bar in over 400 ms,
        // restarts the hide timer, then dispatches normally.
        backContainer.setVisibility(View.VISIBLE);
        backContainer.animate().alpha(1f).setDuration(400).setListener(null);
        disMissTimer.cancel();
        disMissTimer.start();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Answers the pager from uris and identifies each page by its item's fileName.
     */
    ImageViewPagerCallback callback = new ImageViewPagerCallback() {


        @Override
        public int numberOfPager() {
            if(uris == null || uris.size() == 0){
                return 0;
            }
            return uris.size();
        }

        @Override
        public void loadPagerImage(int position, ImageView imageView) {
            if (uris == null) {
                return;
            }
            if (position < uris.size()) {
                ImageUri imageUri = uris.get(position);
                loadImage(imageUri, imageView);
            }

        }

        @Override
        public Object pagerTag(int position) {
            if (uris == null || uris.size() == 0 ) {
                return null;
            }

            if(position > uris.size()){
                return null;
            }

            ImageUri imageUri = uris.get(position);

            // indexOfPager matches on this fileName, so items that share a fileName all resolve to
            // the first one's index.
            return imageUri.fileName;
        }

        @Override
        public int indexOfPager(Object tag) {
            // Linear search; -1 for an empty list or when no item matches, and items with a null
            // fileName never match.
            if (uris == null || uris.size() == 0) {
                return -1;
            }

            for (int i = 0; i < uris.size(); i++) {

                ImageUri imageUri = uris.get(i);
                if (imageUri.fileName != null && imageUri.fileName.equals(tag)) {
                    return i;
                }
            }

            return -1;
        }

        @Override
        public void itemLongClick(final int position, final ImageView imageView ) {
            // Ignores a long press on an index no longer in the list, for example after a
            // deletion.
            if (uris == null || position >= uris.size()) {
                return;
            }
            final ImageUri imageUri = uris.get(position);
            AlertDialog alertDialog = new AlertDialog.Builder(ImageViewPagerActivity.this)
                    .setMessage("保存图片到本地相册")
                    .setPositiveButton("确定", (dialogInterface, i) -> {
                        imageView.invalidate();
                        // The save runs off the UI thread. The bitmap is taken on the UI thread
                        // from what the PhotoView currently displays, and only a BitmapDrawable is saved.
                        if (!(imageView.getDrawable() instanceof BitmapDrawable)) {
                            return;
                        }
                        Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                        Runnable runnable = () -> {


                            // Writes the bitmap to a backup path built from fileName, then
                            // broadcasts a media-scan intent for that file so the media store
                            // picks it up.
                            String backUpPath = PhotoUtils.getBackupFilePath(imageUri.fileName);

                            PhotoUtils.compressBitmapToFile(bitmap, backUpPath, 10000, false);


                            ImageViewPagerActivity.this.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",

                                    Uri.fromFile(new File(backUpPath))));

                        };

                        new Thread(runnable).start();


                    })
                    .setNegativeButton("取消", null).create();
            // Shown only while the activity is alive, since a dialog needs a live window.
            if (!isFinishing() && !isDestroyed()) {
                alertDialog.show();
            }
        }
    };

    private void loadImage(ImageUri imageUri, ImageView imageView) {
        // Clears thumbnailSize on the shared ImageUri itself, so any other holder of that object
        // sees the change.
        imageUri.thumbnailSize = null;
        // The memory cache is skipped and no disk cache is used, so every page load fetches its
        // data again.
        RequestOptions requestOptions=  new RequestOptions()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE);

        // Items without a fileName leave the page blank.
        if (imageUri == null || TextUtils.isEmpty(imageUri.fileName)) {
            return;
        }

        // stroges is passed to ImageLoader when set; otherwise an empty string is passed.
        if (!TextUtils.isEmpty(imageUri.stroges)) {
            ImageLoader.INSTANCE.setImageIntoView(imageUri, imageView, requestOptions, imageUri.stroges);

        }  else {
            ImageLoader.INSTANCE.setImageIntoView(imageUri, imageView, requestOptions, "");
        }
    }


    /**
     * Keeps the page-index text in step with swipes, in the same format as refreshTitle; the other
     * two callbacks do nothing.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            if (uris == null || uris.size() <= 0) {
                pageIndex.setText("");
                return;
            }
            pageIndex.setText((position + 1) + "/" + uris.size());
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
    }


}
