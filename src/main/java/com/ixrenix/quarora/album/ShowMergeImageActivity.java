/*
 * Shows one image full screen. Glide loads the URL from the "loadUrl" extra into a zoomable
 * PhotoView, and the finish button closes the screen.
 */
package com.ixrenix.quarora.album;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.ixrenix.apaas.aiphotolib.R;

import uk.co.senab.photoview.PhotoView;

public class ShowMergeImageActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_show_image);
        String url = getIntent().getStringExtra("loadUrl");
        PhotoView photoView = findViewById(R.id.pv_show);
        // Binding Glide to this activity means the load stops when the activity is destroyed.
        Glide.with(this)
                .load(url)
                .into(photoView);
        findViewById(R.id.img_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
