/*
 * Sets each listed image's local path under PathConstant.IMAGEPATH, asks ImageLoader.INSTANCE for
 * its bitmap, and reports results through a main-looper Handler. Each load callback, success or
 * failure, counts down a latch sized to the list. run blocks in await until the count reaches
 * zero, then posts the finish message. An item message is sent only when a non-null bitmap
 * arrives, and the handler maps its index back to the bean before calling the listener.
 */
package com.ixrenix.apaas.widget.view.richtexteditor;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixrenix.apaas.photolib.core.ImageLoader;
import com.ixrenix.apaas.utils.CompletionCallback;
import com.ixrenix.apaas.utils.PathConstant;
import com.ixrenix.apaas.widget.bean.WebviewImageUri;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class MultiImageLoadTask implements Runnable {

    List<WebviewImageUri> imageUris;
    /**
     * Starts at one per image and reaches zero once every image has had either its fail or its
     * success callback.
     */
    CountDownLatch end;
    int count;

    private ImageLoadListener imageLoadListener;

    public void setImageLoadListener(ImageLoadListener imageLoadListener) {
        this.imageLoadListener = imageLoadListener;
    }

    public MultiImageLoadTask(List<WebviewImageUri> imageUris) {
        this.imageUris = imageUris;
        count = imageUris.size();
        // With an empty list the latch starts at zero, so run goes straight to the finish message.
        end = new CountDownLatch(count);
    }

    static final int LOAD_ITEM_IMAGE_FINISH = 1;
    static final int LOAD_ALL_IMAGE_FINISH = 2;
    /**
     * Bound to the main looper, so listener methods run on the UI thread whichever thread calls
     * run or the loader callbacks.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOAD_ITEM_IMAGE_FINISH:
                    // obj carries the boxed int index set in successHandler.
                    int position = (int) msg.obj;
                    WebviewImageUri bean = imageUris.get(position);
                    if (imageLoadListener != null) {
                        imageLoadListener.onItemLoad(bean);
                    }
                    break;
                case LOAD_ALL_IMAGE_FINISH:
                    if (imageLoadListener != null) {
                        imageLoadListener.onAllLoadFinish();
                    }
                    break;
            }
        }
    };


    @Override
    public void run() {
        for (int i = 0; i < count; i++) {
            WebviewImageUri bean = imageUris.get(i);
            bean.localPath = PathConstant.IMAGEPATH + "/" + bean.fileName;
            // Copies i into a variable the anonymous callback can capture.
            int position = i;
            ImageLoader.INSTANCE.getImageBitmap(bean, null, new CompletionCallback<Bitmap>() {
                @Override
                public void failHandler(Exception e) {
                    e.printStackTrace();
                    end.countDown();
                }

                @Override
                public void successHandler(Bitmap data) {
                    // A null bitmap still counts down the latch but produces no item message.
                    if (data != null) {
                        Message msg = Message.obtain();
                        msg.what = LOAD_ITEM_IMAGE_FINISH;
                        msg.obj = position;
                        handler.sendMessage(msg);
                    }
                    end.countDown();
                }
            });
        }
        // If interrupted, the exception is printed and the finish message is still sent, even if
        // some images have not reported.
        try {
            end.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        handler.sendEmptyMessage(LOAD_ALL_IMAGE_FINISH);
    }

    public interface ImageLoadListener {
        void onItemLoad(WebviewImageUri bean);

        void onAllLoadFinish();
    }
}
