package com.ixrenix.apaas.lbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixrenix.apaas.engine.persistence.QuaroraTranslator;
import com.ixrenix.apaas.servicese.loginmodule.db.LastLoginEntHistory;
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.utils.MultiLanguage;
import com.ixrenix.smartsfa.SignedIn;
import java.lang.ref.WeakReference;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Navigating to a place as the location bridge does: the installed map app is offered, and choosing it opens its route plan to the place. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NavigationRouterTest {
    @Test
    public void theChosenMapAppGetsTheRoute() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationContext.Companion.setContext(app);
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(app.getPackageManager()).installPackage(amap);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        List<String> maps = NavigationRouter.getInstance().getMapTitleWithPackageName(activity);
        assertEquals("[高德地图]", maps.toString());
        NavigationRouter.getInstance().showNavigationDialog(new WeakReference<>(activity), "导航", maps, "31.23", "121.47", "Huangpu");
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.onItemSelected(dialog, dialog.getView(), 0, maps.get(0), false);

        String route = shadowOf(activity).getNextStartedActivity().getDataString();
        assertTrue(route, route.startsWith("amapuri://route/plan?dlat=31.23&dlon=121.47&dname=Huangpu"));
    }

    /** In an enterprise that localizes, the phone speaking English: the map app is offered by its English name (the downloaded language table), and choosing it still opens its route plan. */
    @Test
    public void theChosenMapAppGetsTheRouteInEnglish() throws Exception {
        SignedIn session = new SignedIn();
        session.loadBasicData();
        LastLoginEntHistory ent = UserInfoDB.getLastLoginEntInfo();
        ent.localizing = "1";
        UserInfoDB.saveLastLoginEntInfo(ent);
        QuaroraTranslator.INSTANCE.build();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(app.getPackageManager()).installPackage(amap);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        List<String> maps = NavigationRouter.getInstance().getMapTitleWithPackageName(activity);
        assertEquals("[Amap]", maps.toString());
        NavigationRouter.getInstance().showNavigationDialog(new WeakReference<>(activity), "Navigate", maps, "31.23", "121.47", "Huangpu");
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.onItemSelected(dialog, dialog.getView(), 0, maps.get(0), false);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("amapuri://route/plan?dlat=31.23"));
        MultiLanguage.INSTANCE.setDelegate(null); // other tests read untranslated texts
        session.server.stop(0);
    }

    /** Choosing Google Maps routes to the place's coordinates alone. */
    @Test
    public void googleMapsGetsTheRouteToThePlace() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationContext.Companion.setContext(app);
        PackageInfo google = new PackageInfo();
        google.packageName = "com.google.android.apps.maps";
        shadowOf(app.getPackageManager()).installPackage(google);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        List<String> maps = NavigationRouter.getInstance().getMapTitleWithPackageName(activity);
        NavigationRouter.getInstance().showNavigationDialog(new WeakReference<>(activity), "导航", maps, "31.23", "121.47", "Huangpu");
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.onItemSelected(dialog, dialog.getView(), 0, maps.get(0), false);

        assertEquals("google.navigation:q=31.23,121.47", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
