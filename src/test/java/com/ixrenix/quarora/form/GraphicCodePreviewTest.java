package com.ixrenix.quarora.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code128Reader;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.quarora.form.activity.PreGraphicCodeImageActivity;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The graphic code control of a served page as a Code 128 barcode that a reader decodes; a tap opens its full-screen preview. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GraphicCodePreviewTest {
    @Test
    public void barcodeReadsBackAndOpensItsPreview() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("graphic_code").get();
        ImageView image = SignedIn.waitFor(() -> { ImageView v = page.findViewById(R.id.graphiccode_image); return v != null && v.getDrawable() instanceof BitmapDrawable ? v : null; });
        Bitmap bmp = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] px = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        assertEquals("SKU-6901234", new Code128Reader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), px)))).getText());

        image.performClick();
        PreGraphicCodeImageActivity preview = Robolectric.buildActivity(PreGraphicCodeImageActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        assertSame(bmp, ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.pre_graphiccode_img)).getDrawable()).getBitmap());
        served.server.stop(0);
    }
}
