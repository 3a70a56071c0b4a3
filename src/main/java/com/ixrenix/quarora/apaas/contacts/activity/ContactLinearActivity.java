/*
 * Shows the flat contact list screen. It sets the translated title and finds the list view, then
 * checks the offline tables the contacts depend on before asking the list to load its data. If
 * tables are missing, a dialog lets the user load anyway or close the screen.
 */
package com.ixrenix.quarora.apaas.contacts.activity;

import android.os.Bundle;

import com.ixrenix.apaas.engine.bizuiengine.offlinegate.OfflineGateCoordinator;
import com.ixrenix.apaas.engine.bizuiengine.offlinegate.OfflineGateDialog;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.smartsfa.R;
import com.ixrenix.quarora.apaas.contacts.ContactOfflineDependency;
import com.ixrenix.quarora.apaas.contacts.view.ContactLinearLayout;

public class ContactLinearActivity extends NavigationActivity {

    private ContactLinearLayout contactLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_linear);
        initView();

        // A null missing value means no required table is absent, so data loads at once.
        OfflineGateCoordinator.INSTANCE.evaluateTables(ContactOfflineDependency.INSTANCE.getTABLES(), (missing) -> {
            if (missing == null) {
                initData();
            } else {
                OfflineGateDialog.Companion.show(this, missing,
                        () -> { initData(); return null; },
                        () -> { finish(); return null; });
            }
            return null;
        });

    }

    @Override
    protected void onDestroy() {
        // Dismissed before the superclass teardown so no gate dialog is left showing for the
        // destroyed activity.
        OfflineGateDialog.Companion.dismissCurrent();
        super.onDestroy();
    }

    private void initView(){
        navigationBar.setTitle(MultiLanguageKt.translate(getResources().getString(R.string.contacts)));
        contactLayout=findViewById(R.id.contact_list);
    }

    private void initData(){
        contactLayout.getContactBeanList();
    }
}
