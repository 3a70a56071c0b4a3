package com.ixrenix.apaas.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.vm.VMService;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.apaas.widget.view.signature.SignatureViewPagerActivity;
import com.ixrenix.smartsfa.Finger;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** A signed signature control: a tap opens the signature preview, whose back keeps the signature and whose delete (删除) clears the control; a long press shows the control's own delete mark. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SignaturePreviewTest {
    @Test
    public void previewDeleteClearsTheValue() throws Exception {
        FormViewModel vm = signed();
        page.findViewById(R.id.image_sign).performClick();
        SignatureViewPagerActivity preview = Robolectric.buildActivity(SignatureViewPagerActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        View back = preview.findViewById(R.id.image_prewview_backcontainer); // back, its arrow in it: the preview closes, the signature kept
        assertTrue(back.isShown() && back.getWidth() > 0 && back.getHeight() > 0);
        back.performClick();
        assertTrue(preview.isFinishing());
        assertTrue(String.valueOf(((SimpleValueProtocol) vm).fetchValue(null)).contains("s1.png"));

        page.findViewById(R.id.image_sign).performClick();
        preview = Robolectric.buildActivity(SignatureViewPagerActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        SignedIn.click(preview, "删除");
        assertEquals("", ((SimpleValueProtocol) vm).fetchValue(null));
    }

    /** On a 360x640 dp screen the preview's page index and 删除 lie above the picture, on the preview's black, and read there; a touch on 删除 clears the control. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void previewWordsReadAboveThePicture() throws Exception {
        FormViewModel vm = signed();
        SignedIn.pump();
        Finger.tap(page.findViewById(R.id.image_sign));
        SignatureViewPagerActivity preview = Robolectric.buildActivity(SignatureViewPagerActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        Rect picture = new Rect(), at = new Rect();
        preview.findViewById(R.id.image_prewview_viewpager).getGlobalVisibleRect(picture);
        for (TextView word : new TextView[]{preview.findViewById(R.id.image_prewview_pageidex), preview.findViewById(R.id.image_prewview_delete)}) {
            assertTrue(word.getText() + " over the picture", word.getGlobalVisibleRect(at) && !Rect.intersects(at, picture));
            assertTrue(word.getText() + " reads at " + Screens.contrast(word), Screens.contrast(word) >= 3);
        }
        assertEquals("1/1", ((TextView) preview.findViewById(R.id.image_prewview_pageidex)).getText().toString());
        Finger.tap(preview.findViewById(R.id.image_prewview_delete));
        assertEquals("", ((SimpleValueProtocol) vm).fetchValue(null));
    }

    /** A long press on the signature shows its delete mark, whose tap clears the control. */
    @Test
    public void longPressDeleteClearsTheValue() throws Exception {
        FormViewModel vm = signed();
        page.findViewById(R.id.image_sign).performLongClick();
        ShadowLooper.idleMainLooper();
        ImageView delete = page.findViewById(R.id.item_single_delete_table);
        assertTrue(delete.isShown() && delete.getWidth() > 0 && delete.getDrawable().getIntrinsicWidth() > 0);
        delete.performClick();
        assertEquals("", ((SimpleValueProtocol) vm).fetchValue(null));
        assertEquals(View.GONE, delete.getVisibility());
    }

    /** A read-only signature's preview: its delete (删除) leaves the signature in the control. */
    @Test
    public void readonlyPreviewDeleteKeepsTheValue() throws Exception {
        FormViewModel vm = signed(",\"readonly\":\"1\"");
        page.findViewById(R.id.image_sign).performClick();
        SignatureViewPagerActivity preview = Robolectric.buildActivity(SignatureViewPagerActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        SignedIn.click(preview, "删除");
        assertTrue(String.valueOf(((SimpleValueProtocol) vm).fetchValue(null)).contains("s1.png"));
    }

    private NavigationActivity page;

    private FormViewModel signed() throws Exception {
        return signed("");
    }

    /** The control on a page, holding a signature; attrs adds to its protocol. */
    private FormViewModel signed(String attrs) throws Exception {
        ApplicationContext.Companion.setContext(RuntimeEnvironment.getApplication());
        VMService.INSTANCE.startup();
        ViewBean bean = ViewBean.createBean(JsonParser.parseString("{\"type\":\"signature\",\"code\":\"s1\",\"title\":\"签名\"" + attrs + "}").getAsJsonObject(), null);
        FormViewModel vm = ViewModelFactory.INSTANCE.makeViewModel(bean);
        page = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        page.setContentView(vm.getView(page));
        ((SimpleValueProtocol) vm).updateValue("[{\"source\":\"s1.png\",\"sourcepath\":\"/tmp/s1.png\"}]", null);
        return vm;
    }
}
