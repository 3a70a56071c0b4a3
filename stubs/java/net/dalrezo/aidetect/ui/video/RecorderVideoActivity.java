// Stand-in for the AI SDK's video recorder screen: there is no camera or recorder here, so it records nothing, hands no video to PhotoService.recorderActivityFinish and closes.
package net.dalrezo.aidetect.ui.video;

import android.app.Activity;
import android.os.Bundle;

import net.dalrezo.aidetect.utils.photo.PhotoService;

public class RecorderVideoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PhotoService.recorderActivityFinish = null;
        finish();
    }
}
