package com.ixrenix.quarora.aiphoto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import com.google.gson.JsonParser;
import com.ixrenix.apaas.aiphotolib.R;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.quarora.AINativeRegister;
import com.ixrenix.quarora.album.AIMigrateAlbumIndexActivity;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The AI photo control as a form page builds it from its protocol (registered by AINativeRegister): with the album as source, the add cell opens the AI album picker. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AIPhotoControlTest {
    @Test
    public void addCellOpensTheAlbum() throws Exception {
        ApplicationContext.Companion.setContext(RuntimeEnvironment.getApplication());
        AINativeRegister.register();
        ViewBean bean = ViewBean.createBean(JsonParser.parseString(
                "{\"type\":\"aiphoto\",\"code\":\"shelf\",\"title\":\"陈列照\",\"source\":\"1\",\"maxNumber\":\"3\"}").getAsJsonObject(), null);
        FormViewModel vm = ViewModelFactory.INSTANCE.makeViewModel(bean);
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        activity.setContentView(vm.getView(activity));

        GridView grid = activity.findViewById(R.id.formview_photo_content);
        shadowOf(grid).populateItems();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        grid.getChildAt(0).performClick();
        assertEquals(AIMigrateAlbumIndexActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
