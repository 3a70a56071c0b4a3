package com.ixrenix.quarora.form;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonParser;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.photolib.core.ImageUriParams;
import com.ixrenix.apaas.photolib.display.ImageViewPagerActivity;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.quarora.NativeRegister;
import com.ixrenix.quarora.form.viewmodel.ImageBrowseViewModel;
import com.ixrenix.smartsfa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The sample images control: its link opens the image viewer on the images of its value. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImageBrowseTest {
    @Test
    public void linkOpensTheViewerOnTheImages() throws Exception {
        ApplicationContext.Companion.setContext(RuntimeEnvironment.getApplication());
        NativeRegister.register();
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        ImageBrowseViewModel vm = (ImageBrowseViewModel) ViewModelFactory.INSTANCE.makeViewModelTree(ViewBean.createBean(JsonParser.parseString(
                "{\"type\":\"imagebrowse\",\"code\":\"samples\",\"linktitle\":\"样图\"}").getAsJsonObject(), null));
        vm.updateValue("[{\"source\":\"shelf1.jpg\"},{\"source\":\"shelf2.jpg\"}]", null);
        View view = vm.getView(activity);
        activity.setContentView(view);

        view.findViewById(R.id.tpm_content).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewPagerActivity.class.getName(), next.getComponent().getClassName());
        ImageUriParams params = (ImageUriParams) next.getSerializableExtra("ImageUriParams");
        assertEquals("shelf2.jpg", params.uris.get(1).fileName);
    }
}
