package com.ixrenix.quarora.form;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.quarora.NativeRegister;
import com.ixrenix.smartsfa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The graphic code control of a page: its value is drawn as a QR code that a reader decodes back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GraphicCodeTest {
    @Test
    public void valueIsDrawnAsAReadableQrCode() throws Exception {
        ApplicationContext.Companion.setContext(RuntimeEnvironment.getApplication());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        NativeRegister.register();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FormViewModel vm = ViewModelFactory.INSTANCE.makeViewModelTree(ViewBean.createBean(JsonParser.parseString(
                "{\"type\":\"graphiccode\",\"code\":\"qr\",\"objecttype\":\"qr_code\",\"value\":\"ORDER-2026-0042\"}").getAsJsonObject(), null));
        View view = vm.getView(activity);
        ShadowLooper.idleMainLooper();

        Bitmap bmp = ((BitmapDrawable) ((ImageView) view.findViewById(R.id.graphiccode_image)).getDrawable()).getBitmap();
        int[] px = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), px)));
        assertEquals("ORDER-2026-0042", new QRCodeReader().decode(image).getText());
    }
}
