package com.ixrenix.apaas.widget.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.GridView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonParser;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.vm.VMService;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.apaas.widget.view.shortvideo.view.ShortVideoActivity;
import com.ixrenix.apaas.widget.view.shortvideo.view.ShortVideoPlayActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The short-video control from its protocol: the add cell opens the recorder, a recording started and stopped there is confirmed on the preview and becomes the control's value; played from its cell (its start mark) and deleted there, it leaves the control. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ShortVideoControlTest {
    private NavigationActivity page;

    @Test
    public void aRecordingBecomesTheValue() throws Exception {
        FormViewModel vm = recorded();
        String value = String.valueOf(((SimpleValueProtocol) vm).fetchValue(null));
        assertTrue(value, value.contains(".mp4"));
    }

    @Test
    public void aRecordingPlayedAndDeletedLeavesTheControl() throws Exception {
        FormViewModel vm = recorded();
        GridView grid = page.findViewById(R.id.short_video_grid_view);
        shadowOf(grid).populateItems();
        grid.getChildAt(0).performClick();
        ShortVideoPlayActivity player = Robolectric.buildActivity(ShortVideoPlayActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shown(player.findViewById(R.id.start)).performClick(); // played: the start mark gives way to the player's bar
        assertEquals(View.GONE, player.findViewById(R.id.start).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.layout_bottom).getVisibility());
        player.findViewById(R.id.clear_btn_player).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isFinishing());
        assertEquals("", String.valueOf(((SimpleValueProtocol) vm).fetchValue(null)));
    }

    /** The control as a user finds it: shown, laid out at some size, its image of some size. */
    private static View shown(View v) {
        assertTrue(v.isShown() && v.getWidth() > 0 && v.getHeight() > 0 && ((ImageView) v).getDrawable().getIntrinsicWidth() > 0);
        return v;
    }

    /** The control on a page: its add cell tapped, a recording started and stopped, and confirmed on the preview. */
    private FormViewModel recorded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationContext.Companion.setContext(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        VMService.INSTANCE.startup();
        ViewBean bean = ViewBean.createBean(JsonParser.parseString("{\"type\":\"shortvideo\",\"code\":\"v1\",\"title\":\"视频\",\"source\":\"0\",\"maxnumber\":\"1\",\"maxDuration\":\"15\"}").getAsJsonObject(), null);
        FormViewModel vm = ViewModelFactory.INSTANCE.makeViewModel(bean);
        page = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        page.setContentView(vm.getView(page));

        GridView grid = page.findViewById(R.id.short_video_grid_view);
        shadowOf(grid).populateItems();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        grid.getChildAt(0).performClick();
        ShortVideoActivity recorder = Robolectric.buildActivity(ShortVideoActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        recorder.findViewById(R.id.video_btn).performClick();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        recorder.findViewById(R.id.video_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShortVideoPlayActivity preview = Robolectric.buildActivity(ShortVideoPlayActivity.class, shadowOf(recorder).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shown(preview.findViewById(R.id.confirm_btn_player)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return vm;
    }
}
