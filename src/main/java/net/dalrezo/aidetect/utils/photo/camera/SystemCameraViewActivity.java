// Takes one photo with the system camera app into fileDir/fileName and hands it to PhotoService.cameraCallback.
package net.dalrezo.aidetect.utils.photo.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

import net.dalrezo.aidetect.utils.photo.PhotoService;
import net.dalrezo.aidetect.utils.photo.util.ProviderUtil;

public class SystemCameraViewActivity extends Activity {
    private static final int REQUEST_CAPTURE = 1;
    private File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File dir = new File(getIntent().getStringExtra("fileDir"));
        dir.mkdirs();
        file = new File(dir, getIntent().getStringExtra("fileName"));
        if (savedInstanceState != null) {
            return;
        }
        Uri output = FileProvider.getUriForFile(this, ProviderUtil.getFileProviderName(this), file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (Exception e) {
            onActivityResult(REQUEST_CAPTURE, RESULT_CANCELED, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (PhotoService.cameraCallback != null && resultCode == RESULT_OK && file.length() > 0) {
            PhotoService.cameraCallback.didFinishTakingPhoto(file.getAbsolutePath(), null);
        }
        PhotoService.cameraCallback = null;
        finish();
    }
}
