/*
 * Shows the image paths passed in the launching Intent as a swipeable full-screen pager, lets the
 * user delete images, and returns the remaining list to the caller when it finishes. The nested
 * adapter owns the list; the delete button, the page listener and finish all read it back through
 * the pager's adapter, so they always see the current state after deletions. initView must run
 * before initData, because initData uses the views it finds.
 */
package net.dalrezo.aidetect.ui.imagebrowse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.ArrayList;

import net.dalrezo.aidetect.R;
import net.dalrezo.aidetect.photoview.PhotoView;
import net.dalrezo.aidetect.utils.FileUtil;
import net.dalrezo.aidetect.utils.XwTimeUtils;

/**
 * 图片浏览界面
 */
public class ImageBrowseActivity extends AppCompatActivity {

    /**
     * Intent extra keys, used both for reading the input and for writing the result.
     */
    public static final String CAMERA_TYPE = "camera.type";
    public static final String IMAGE_BROWSE_LIST = "image.browse.list";
    /**
     * Passed to setResult in place of a standard result code.
     */
    public static final int IMAGE_BROWSE_RESULT_CODE = 1001;
    private AppCompatButton btnDelete;
    /**
     * Read from the Intent, defaulting to -1. A value of 0 shows the delete button from the start,
     * and 1 shows it only on the last page.
     */
    private int cameraType;
    private ViewPager viewPager;
    private TextView tvPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);
        initView();
        initData(viewPager);
    }

    private void initView() {
        viewPager = findViewById(R.id.view_pager);
        btnDelete = findViewById(R.id.btn_delete);
        AppCompatTextView tvBack = findViewById(R.id.tv_back);
        tvPosition = findViewById(R.id.tv_position);
        // Keeps up to three pages on each side of the current one built.
        viewPager.setOffscreenPageLimit(3);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager != null) {
                    SamplePagerAdapter adapter = (SamplePagerAdapter) viewPager.getAdapter();
                    int currentItem = viewPager.getCurrentItem();
                    // Deletion happens only when this check returns true, but the label and
                    // position below are refreshed either way.
                    if (adapter != null && XwTimeUtils.isFastTakePhotoClick()) {
                        adapter.deleteCurrentPage(currentItem);
                    }
                    ArrayList<String> imageList = adapter.getImageList();
                    if (imageList.isEmpty()) {
                        tvPosition.setText(null);
                    } else {
                        // After a delete, jumps to the last remaining image. For example, with 3
                        // images and one deleted, the pager moves to item 1 and the label reads
                        // "2/2".
                        viewPager.setCurrentItem(imageList.size() - 1, false);
                        tvPosition.setText(imageList.size() + "/" + imageList.size());
                    }
                }
            }
        });
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
    }

    private void onBack() {
        // Guards against calling finish again while it is already finishing.
        if (!isFinishing()) {
            finish();
        }
    }

    private void initData(ViewPager pager) {
        if (getIntent() != null) {
            ArrayList<String> list = getIntent().getStringArrayListExtra(IMAGE_BROWSE_LIST);
            cameraType = getIntent().getIntExtra(CAMERA_TYPE, -1);
            SamplePagerAdapter adapter = new SamplePagerAdapter(ImageBrowseActivity.this);
            // The adapter keeps this same ArrayList, so deletions change the list that finish
            // later returns.
            adapter.setImageList(list);
            pager.setAdapter(adapter);
            if (tvPosition != null) {
                tvPosition.setText("1/" + list.size());
            }
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    SamplePagerAdapter adapter = (SamplePagerAdapter) pager.getAdapter();
                    // The size is read again on every change so the label reflects deletions.
                    int size = adapter != null ? adapter.getImageList().size() : 0;
                    if (size > 0) {
                        tvPosition.setText((position + 1) + "/" + size);
                        if (cameraType == 1) {
                            // True only on the last page. For size 4, position 3 gives 4 % 4 = 0
                            // (visible), while position 1 gives 2 % 4 = 2 (gone).
                            btnDelete.setVisibility((position + 1) % size == 0 ? View.VISIBLE : View.GONE);
                        }
                    } else {
                        tvPosition.setText(null);
                        btnDelete.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            btnDelete.setVisibility(
                    cameraType == 0
                            ? View.VISIBLE
                            : View.GONE);


            // With a single image the first page is also the last, and onPageSelected does not
            // fire for it, so the button is shown here.
            if (cameraType != 0 && list.size() == 1) {
                btnDelete.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void finish() {
        // The result is set before super.finish so it reaches the caller; the back button also
        // passes through here.
        if (viewPager != null) {
            SamplePagerAdapter adapter = (SamplePagerAdapter) viewPager.getAdapter();
            if (adapter != null) {
                ArrayList<String> imageList = adapter.getImageList();
                Intent intent = new Intent();
                // If every image was deleted, the list extra is left out entirely.
                if (!imageList.isEmpty()) {
                    intent.putStringArrayListExtra(IMAGE_BROWSE_LIST, imageList);
                }
                intent.putExtra(CAMERA_TYPE, cameraType);
                setResult(IMAGE_BROWSE_RESULT_CODE, intent);
            }
        }
        super.finish();
    }

    static class SamplePagerAdapter extends PagerAdapter {
        /**
         * Starts empty until setImageList replaces it with the Intent's list.
         */
        private ArrayList<String> imageList = new ArrayList<>();
        private Activity activity;

        public SamplePagerAdapter(ImageBrowseActivity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            if (activity == null || imageList.isEmpty()) return null;
            // The modulo maps the pager position into the list range; since getCount equals the
            // list size, positions are normally already in range.
            int realPosition = position % imageList.size();
            PhotoView photoView = new PhotoView(container.getContext());
            photoView.setImageURI(Uri.parse(imageList.get(realPosition)));
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        public void deleteCurrentPage(int position) {
            // nothing left to delete
            if (imageList.isEmpty()) {
                return;
            }
            int realPosition = position % imageList.size();
            if (imageList.size() > realPosition) {
                // The file on disk is removed first, then its entry, and notifyDataSetChanged
                // rebuilds the pages.
                FileUtil.deleteDirOrFile(new File(imageList.get(realPosition)));
                imageList.remove(realPosition);
                notifyDataSetChanged();
            }
        }

        public void setImageList(ArrayList<String> imageList) {
            this.imageList = imageList;
        }

        public ArrayList<String> getImageList() {
            return imageList;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reports every page as gone, so on notifyDataSetChanged the pager destroys and
            // rebuilds all pages and no deleted image stays visible.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the PhotoView itself, returned by instantiateItem.
            return view == object;
        }
    }
}
