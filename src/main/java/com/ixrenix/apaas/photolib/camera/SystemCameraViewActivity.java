package com.ixrenix.apaas.photolib.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.ixrenix.apaas.photolib.QuaroraPhotoService;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.photolib.util.ProviderUtil;

import java.io.File;
import java.util.UUID;

/**
 * Takes one photo (or, with extra "type" 1, one video) with the system camera app into
 * filedir/filename and hands it to QuaroraPhotoService's camera or video listener.
 */
public class SystemCameraViewActivity extends Activity {
    private static final int REQUEST_CAPTURE = 1;
    private File file;
    private boolean video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        video = getIntent().getIntExtra("type", 0) == 1;
        if (savedInstanceState != null && savedInstanceState.getString("file") != null) {
            file = new File(savedInstanceState.getString("file"));
            return;
        }
        String dir = getIntent().getStringExtra("filedir");
        String name = getIntent().getStringExtra("filename");
        if (name == null || name.isEmpty()) {
            name = UUID.randomUUID() + (video ? ".mp4" : ".jpg");
        }
        File folder = dir == null || dir.isEmpty() ? getCacheDir() : new File(dir);
        folder.mkdirs();
        file = new File(folder, name);
        Uri output = FileProvider.getUriForFile(this, ProviderUtil.getFileProviderName(this), file);
        Intent intent = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (Exception e) {
            onActivityResult(REQUEST_CAPTURE, RESULT_CANCELED, null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (file != null) outState.putString("file", file.getAbsolutePath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean taken = resultCode == RESULT_OK && file.exists() && file.length() > 0;
        if (video) {
            OnVideoCaptureListener listener = QuaroraPhotoService.onVideoCaptureListener;
            if (listener != null) {
                if (taken) listener.onCaptured(Uri.fromFile(file));
                else listener.onCancel();
            }
        } else {
            OnCameraListener listener = QuaroraPhotoService.onCameraListener;
            if (listener != null) {
                if (taken) {
                    ImageUri imageUri = new ImageUri();
                    imageUri.fileName = file.getName();
                    imageUri.localPath = file.getAbsolutePath();
                    imageUri.createtime = String.valueOf(System.currentTimeMillis());
                    listener.onCamera(imageUri);
                } else {
                    listener.onCancel();
                }
            }
        }
        finish();
    }
}
