package com.ixrenix.quarora.apaas.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ixrenix.apaas.android.lightform.LightFormActivity;
import com.ixrenix.quarora.apaas.ui.activity.ModuleListActivity;
import com.ixrenix.smart.widget.spu.activity.SProductFormActivity;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A module list's folder that holds light forms opens the light form menu of that folder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModuleLightFormTest {
    @Test
    public void aLightFormFolderOpensItsMenu() throws Exception {
        SignedIn session = new SignedIn();
        try {
            session.loadBasicData();
            ModuleListActivity module = Robolectric.buildActivity(ModuleListActivity.class, new Intent(RuntimeEnvironment.getApplication(), ModuleListActivity.class)
                    .putExtra(ModuleListActivity.KEY_PATH, "start11b.").putExtra(ModuleListActivity.TITLE, "Field forms")).setup().get();
            SignedIn.waitFor(module, "Visit forms");
            SignedIn.click(module, "Visit forms");
            Intent opened = shadowOf(module).getNextStartedActivity();
            assertEquals(LightFormActivity.class.getName() + " lf_visit_menu", opened.getComponent().getClassName() + " " + opened.getStringExtra("PAGE_CODE"));
        } finally {
            session.server.stop(0);
        }
    }

    /** Of two module entries (category 1001) in the folder, the tapped one, the second, opens its own module page. */
    @Test
    public void aTappedModuleEntryOpensItsOwnPage() throws Exception {
        SignedIn session = new SignedIn();
        try {
            session.loadBasicData();
            ModuleListActivity module = Robolectric.buildActivity(ModuleListActivity.class, new Intent(RuntimeEnvironment.getApplication(), ModuleListActivity.class)
                    .putExtra(ModuleListActivity.KEY_PATH, "start11b.").putExtra(ModuleListActivity.TITLE, "Field forms")).setup().get();
            SignedIn.waitFor(module, "Shelf audits");
            SignedIn.click(module, "Shelf audits");
            Intent opened = shadowOf(module).getNextStartedActivity();
            assertEquals(SProductFormActivity.class.getName() + " storeaudit:detail", opened.getComponent().getClassName() + " " + opened.getStringExtra("modulekey") + ":" + opened.getStringExtra("indextag"));
        } finally {
            session.server.stop(0);
        }
    }
}
