/*
 * Shows a local file on a titled screen. The path and title come from the launching Intent's
 * "filePath" and "title" extras. The title goes to the navigation bar, and the FileTbsReaderView
 * from the layout is asked to display the file. The reader is told to stop displaying in
 * onDestroy, and the home button closes the screen.
 */
package com.ixrenix.apaas.widget.filedisplay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.apaas.quarora_lib.R;

import java.io.File;

public class FileDisplayActivity extends NavigationActivity {
    private String filePath;
    private FileTbsReaderView readerView;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_display);
        init();
    }

    private void init() {
        Intent intent = getIntent();
        // Both extras are read as Serializable and cast to String, so callers must put String
        // values. A missing path yields null, and the empty check below then skips display
        // entirely.
        String filePath = (String) intent.getSerializableExtra("filePath");
        String title = (String) intent.getSerializableExtra("title");
        getNavigationBar().setTitle(title);
        this.filePath = filePath;
        readerView = (FileTbsReaderView) findViewById(R.id.fileReadView);
        if (!TextUtils.isEmpty(filePath)) {
            readerView.displayFile(new File(filePath));
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        if (readerView != null) {
            readerView.onStopDisplay();
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
