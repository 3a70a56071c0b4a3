/*
 * Full-screen popup that shows one form image enlarged. Tapping anywhere closes it, and a long
 * press offers to save the shown picture to the device. The constructor inflates the layout and
 * finds the ImageView. initRemotePicture then stores the ImageUri in value and loads the image
 * from a local file, from the shared ImageLoader or from an http URL. The long-press handler reads
 * that same value field, so saving has a target only after initRemotePicture has run with a
 * non-null image.
 */
package com.ixrenix.apaas.widget.view.photo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixrenix.apaas.photolib.core.DefaultPhotoDownloader;
import com.ixrenix.apaas.photolib.core.ImageLoader;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.photolib.core.PhotoDownloader;
import com.ixrenix.apaas.photolib.util.PhotoUtils;
import com.ixrenix.apaas.utils.PathConstant;
import com.ixrenix.apaas.widget.R;

import java.io.File;
import java.util.UUID;

public class FormImageViewPopWindow extends PopupWindow {

    /**
     * Inflated root that receives both the dismiss click and the save long-click.
     */
    private View mMenuView = null;
    private ImageView imageView;
    private Context mContext;
    /**
     * Image last passed to initRemotePicture; it is null until then, which makes a long press show
     * the failure toast.
     */
    private ImageUri value;

    public FormImageViewPopWindow(final Context context) {
        super(context);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent, so the popup's own width and height set its size.
        mMenuView = inflater.inflate(R.layout.form_image_popwindow, null);
        this.setContentView(mMenuView);

        // Needs mMenuView to be inflated first, because the ImageView is looked up inside it.
        initView();

        int h = ViewGroup.LayoutParams.MATCH_PARENT;
        int w = ViewGroup.LayoutParams.MATCH_PARENT;

        this.setWidth(w);
        this.setHeight(h);

        this.setFocusable(true);
        // A fully transparent background, so only the layout's own content is seen.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
        mMenuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        mMenuView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                saveImageIntoPictures(imageView, value);
                // Returning true consumes the long press, so the click listener does not also
                // dismiss the popup.
                return true;
            }
        });
    }

    /**
     * Asks for confirmation, then saves on a new thread whatever bitmap the ImageView is showing
     * at that moment, not a fresh download of imageUrl. imageUrl only supplies the file name.
     */
    private void saveImageIntoPictures(ImageView imgView, ImageUri imageUrl) {
        if(imageUrl == null){
            Toast.makeText(imgView.getContext(),"保存图片失败",Toast.LENGTH_SHORT).show();
        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder(imgView.getContext());
            builder.setTitle("系统信息").setMessage("保存图片到本地相册?")
                    .setPositiveButton("确定", (di, i) -> {
                        imgView.invalidate();
                        Runnable saveRunnable = () -> {
                            // Nothing is saved unless the view holds a BitmapDrawable with a
                            // bitmap.
                            Drawable drawable = imgView.getDrawable();
                            if (!(drawable instanceof BitmapDrawable)) {
                                return;
                            }
                            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                            if (bitmap == null) {
                                return;
                            }
                            // Keeps the image's own file name when it has one. Otherwise it builds
                            // a random 32-character hex name, which is a UUID without its four
                            // dashes, plus .jpeg.
                            String absImageFilePath = "";
                            if (imageUrl.fileName != null) {
                                absImageFilePath= PhotoUtils.getBackupFilePath(imageUrl.fileName);
                            }else {
                                String newFileName = UUID.randomUUID().toString().replace("-", "")
                                        + ".jpeg";
                                absImageFilePath = PhotoUtils.getBackupFilePath(newFileName);
                            }
                            PhotoUtils.compressBitmapToFile(bitmap, absImageFilePath, 10000, false);
                            //保存图片后发送广播通知更新数据库
                            Uri uri = Uri.fromFile(new File(absImageFilePath));
                            imgView.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                        };
                        // The file work runs on a plain new thread, so the dialog closes right
                        // away.
                        new Thread(saveRunnable).start();
                    }).setNegativeButton("取消", null).setCancelable(false).create().show();

        }
    }

    private void initView() {
        imageView = mMenuView.findViewById(R.id.form_image_big);
    }

    /**
     * Stores the image for later saving and then picks a source. An existing file under
     * PathConstant.IMAGEPATH goes straight to Glide. A named file that is not on disk goes through
     * ImageLoader with memory and disk caching turned off. Otherwise an http URL is loaded through
     * the address that DefaultPhotoDownloader builds. A null image only clears value and leaves
     * the view as it was.
     */
    public void initRemotePicture(ImageUri imageUrl) {
        value = imageUrl;
        if (imageUrl != null) {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (imageUrl.fileName != null) {
                File file = new File(PathConstant.IMAGEPATH, imageUrl.fileName);
                if (file.exists()) {
                    Glide.with(mContext.getApplicationContext())
                            .load(file).into(imageView);
                } else {
                    RequestOptions options = new RequestOptions()
                            .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
                    ImageLoader.INSTANCE.setImageIntoView(imageUrl, imageView, options,"");
                }
            } else if (!TextUtils.isEmpty(imageUrl.httpUrl)&&imageUrl.httpUrl.startsWith("http")) {
                PhotoDownloader downloader=new DefaultPhotoDownloader();
                Glide.with(mContext.getApplicationContext())
                        .load( downloader.createUrl(imageUrl)).into(imageView);
            }
        }
    }

}
