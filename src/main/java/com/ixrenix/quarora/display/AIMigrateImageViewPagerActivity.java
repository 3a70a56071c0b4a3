/*
 * Full-screen image preview that reads AIImageUriParams, a start position and a read-only flag
 * from the Intent, and feeds the uris list to AIMigrateImageViewPager through an anonymous
 * callback that loads each image without caching. The uris list is shared state: the delete button
 * removes from it, and then refreshTitle and reload bring the counter and pager back in step.
 * Every touch fades the back bar in and restarts a 5-second timer. When the timer ends, the bar
 * fades out and the delete button appears unless the screen is read-only. Long-pressing a page
 * offers to save its bitmap to the gallery on a background thread.
 */
package com.ixrenix.quarora.display;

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
import com.ixrenix.apaas.aiphotolib.R;
import com.ixrenix.apaas.photolib.QuaroraPhotoService;
import com.ixrenix.apaas.photolib.core.ImageLoader;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.photolib.util.PhotoUtils;
import com.ixrenix.quarora.bean.AIImageUri;
import com.ixrenix.quarora.bean.AIImageUriParams;
import com.ixrenix.quarora.utils.AIQuaroraPhotoService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AIMigrateImageViewPagerActivity extends AppCompatActivity {

    /**
     * These are the Intent extra keys: a Serializable AIImageUriParams, the start index, and a
     * boolean that keeps the delete button hidden.
     */
    public static final String IMAGEURIPARAMS = "ImageUriParams";
    public static final String DEFAULTPOSITION = "defaultPosition";
    public static final String READONLY = "ReadOnly";

    private AIMigrateImageViewPager viewPager;
    private TextView pageIndex;
    private View btn_delete;
    private LinearLayout backContainer;

    private List<? extends ImageUri> uris;
    private int defaultPosition;
    private boolean readonly;

    private List<Integer> editPositions = new ArrayList<Integer>();

    public static final int REQUEST_CROP = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_ai_migrate_prewview);

        RelativeLayout rootContainer = (RelativeLayout) findViewById(R.id.container);
        rootContainer.setBackgroundColor(getResources().getColor(R.color.bg_black));

        // The params may be absent. Then uris stays null, no callback is installed and the pager
        // shows no pages.
        AIImageUriParams params = (AIImageUriParams) getIntent().getSerializableExtra(IMAGEURIPARAMS);
        defaultPosition = getIntent().getIntExtra(DEFAULTPOSITION, 0);
        readonly = getIntent().getBooleanExtra(READONLY, false);

        viewPager = (AIMigrateImageViewPager) findViewById(R.id.ai_image_prewview_viewpager);
        btn_delete = findViewById(R.id.image_prewview_delete);
        backContainer = findViewById(R.id.image_prewview_backcontainer);
        // The back bar starts fully transparent and only fades in on the first touch.
        backContainer.setAlpha(0);
        pageIndex = (TextView) findViewById(R.id.image_prewview_pageidex);

        backContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_delete.setVisibility(View.GONE);
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Deleting needs an edit listener. The listener first receives the removed item,
                // cast to AIImageUri, with its index; then the item is removed from the shared
                // uris list that the pager callback reads.
                if (AIQuaroraPhotoService.onPhotoEditListener != null && uris != null && uris.size() != 0) {
                    int pos = viewPager.getCurrentItem();

                    if (pos < uris.size()) {
                        ImageUri val = uris.get(pos);
                        AIQuaroraPhotoService.onPhotoEditListener.onDelete((AIImageUri) val, pos);

                        // This removes from the list taken from params itself. If the list becomes
                        // empty the activity finishes, but the title and pager are still
                        // refreshed.
                        uris.remove(pos);
                        if (uris.size() == 0) {
                            finish();
                        }

                        refreshTitle();
                        // The reload makes getItemPosition drop the current page and any page
                        // whose file name now sits at a new index.
                        viewPager.reload();
                    }
                }
            }
        });

        if (params != null) {
            this.uris = params.uris;
            // Before setCallback the adapter reports zero pages, so this call has no effect; the
            // position is applied again at the end, once the pager has pages.
            viewPager.setCurrentItem(defaultPosition);
            viewPager.setOnPageChangeListener(new PageChangeListener());
            viewPager.setCallback(callback);
        }
        refreshTitle();
        // Skipped for 0, because the pager already starts on the first page.
        if (defaultPosition != 0) {
            viewPager.setCurrentItem(defaultPosition);
        }
    }

    private void refreshTitle() {
        if (uris == null || uris.size() == 0) {
            pageIndex.setText("");
        } else {
            // The counter is one-based, e.g. item 0 of 3 shows "1/3".
            pageIndex.setText(((viewPager.getCurrentItem() + 1) + "/" + uris.size()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops a pending onFinish from touching the views after destroy.
        disMissTimer.cancel();
        QuaroraPhotoService.onPhotoEditListener = null;
    }


    /**
     * A one-shot 5-second timer whose onTick does nothing. Every touch restarts it, so the
     * controls only appear after 5 seconds without a touch.
     */
    private CountDownTimer disMissTimer = new CountDownTimer(5000, 1000) {
        @Override
        public void onTick(long time) {
        }

        @Override
        public void onFinish() {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With no images, the delete button stays hidden and the back bar is left as
                    // it is.
                    if (uris == null || uris.size() == 0) {
                        btn_delete.setVisibility(View.GONE);
                        return;
                    }
                    backContainer.setVisibility(View.VISIBLE);
                    backContainer.animate()
                            .alpha(0.0f)
                            .setDuration(400)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    backContainer.setVisibility(View.GONE);
                                }
                            });

                    // The delete button first becomes visible here, and only when readonly is
                    // false.
                    btn_delete.setVisibility(readonly ? View.GONE : View.VISIBLE);
                    // The page counter is hidden when at most one image remains.
                    if (uris.size() <= 1) {
                        pageIndex.setVisibility(View.GONE);
                    }
                }
            });
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs for every touch before the views receive it. setListener(null) replaces the
        // fade-out listener, which would otherwise set the bar GONE when this fade-in ends.
        backContainer.setVisibility(View.VISIBLE);
        backContainer.animate()
                .alpha(1.0f)
                .setDuration(400)
                .setListener(null);
        disMissTimer.cancel();
        disMissTimer.start();
        return super.dispatchTouchEvent(ev);
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            if (uris == null || uris.size() <= 0) {
                pageIndex.setText("");
            }
            // Keeps the counter in step with swipes, one-based as in refreshTitle.
            pageIndex.setText((position + 1) + "/" + uris.size());
        }

    }

    /**
     * Connects the shared uris list to the pager. Each method checks its index against the current
     * size, because the list shrinks when an image is deleted.
     */
    AIMigrateImageViewPagerCallback callback = new AIMigrateImageViewPagerCallback() {

        @Override
        public int numberOfPager() {
            return (uris == null || uris.size() == 0) ? 0 : uris.size();
        }

        @Override
        public void loadPagerImage(int index, ImageView ivPager) {
            if (uris != null && index < uris.size()) {
                ImageUri uri = uris.get(index);
                loadImage(uri, ivPager);
            }
        }

        @Override
        public Object pagerTag(int index) {
            // The image's fileName serves as the page's identity tag; the tag is null when the
            // index is out of range.
            return (uris == null || uris.size() == 0 || index >= uris.size()) ? null : uris.get(index).fileName;
        }

        @Override
        public int indexOfPager(Object tag) {
            // A linear search by fileName that returns -1 when the name is absent, which makes
            // getItemPosition rebuild that page. With duplicate file names, the first one wins.
            if (uris == null || uris.size() == 0) {
                return -1;
            }
            for (int i = 0; i < uris.size(); i++) {
                if (uris.get(i).fileName.equals(tag)) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public void itemLongClick(int position, ImageView image) {
            if (uris != null && position < uris.size()) {
                ImageUri imageUri = uris.get(position);
                AlertDialog dialog = new AlertDialog.Builder(AIMigrateImageViewPagerActivity.this)
                        .setMessage("保存图片到本地相册")
                        .setPositiveButton("确定", (dialog1, which) -> {
                            image.invalidate();
                            // The drawable is cast to BitmapDrawable and compressed to the backup
                            // path on a new thread. A media-scan broadcast for that file then
                            // follows.
                            Runnable run = () -> {
                                Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
                                String imageName = PhotoUtils.getBackupFilePath(imageUri.fileName);
                                PhotoUtils.compressBitmapToFile(bitmap, imageName, 10000, false);
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                Uri uri = Uri.fromFile(new File(imageName));
                                intent.setData(uri);
                                sendBroadcast(intent);
                            };
                            new Thread(run).start();
                        })
                        .setNegativeButton("取消", null).create();
                // The dialog is only shown while the activity is neither finishing nor destroyed,
                // because the long click can arrive during teardown.
                if (!AIMigrateImageViewPagerActivity.this.isFinishing() && !AIMigrateImageViewPagerActivity.this.isDestroyed()) {
                    dialog.show();
                }
            }
        }
    };

    private void loadImage(ImageUri uri, ImageView image) {
        // Images without a file name are skipped.
        if (uri == null || TextUtils.isEmpty(uri.fileName)) {
            return;
        }

        // Both the memory cache and the disk cache are off, so each page load reads its source
        // again.
        RequestOptions requestOptions = new RequestOptions()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        ImageLoader.INSTANCE.setImageIntoView(uri, image, requestOptions, "");
    }
}
