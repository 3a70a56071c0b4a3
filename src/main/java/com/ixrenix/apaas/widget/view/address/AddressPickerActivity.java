/*
 * Hosts a full-screen map address picker. It builds a FormMapAddress view, fills it with a
 * LocationValue parsed from the JSON string extra "locationValue", and passes each address change
 * to the static callback. Lifecycle and low-memory events are relayed to the view so it follows
 * the activity's state.
 */
package com.ixrenix.apaas.widget.view.address;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.lbs.location.LocationValue;
import com.ixrenix.apaas.widget.activity.BasicActivity;

public class AddressPickerActivity extends BasicActivity {
    private FormMapAddress formMapAddress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fullscreen flag is set before setContentView, so the picker is laid out with the
        // status bar hidden.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        formMapAddress = new FormMapAddress(this);
        setContentView(formMapAddress);

        formMapAddress.setAddressCallback(new FormMapAddressCallback() {
            @Override
            public void onAddressChange(LocationValue value) {
                if(callback != null){
                    callback.onConfirm(value);
                }
            }
        });
        Intent intent = getIntent();
        String locationJson = intent.getStringExtra("locationValue");
        // Gson returns null for a null string, so if the extra is absent refresh receives a
        // FormViewData that wraps null.
        LocationValue locationValue = new Gson().fromJson(locationJson,
                LocationValue.class);

        formMapAddress.refresh(new FormViewData<>(locationValue));

    }

    @Override
    protected void onResume(){
        super.onResume();
        if(formMapAddress != null){
            formMapAddress.onResume();
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        if(formMapAddress != null){
            formMapAddress.onPause();
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        if(formMapAddress != null){
            formMapAddress.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if(formMapAddress != null){
            formMapAddress.onLowMemory();
        }
    }

    /**
     * Static, so it must be assigned before the activity starts for changes to be delivered, and
     * it outlives any one instance; while it is null, address changes are dropped.
     */
    public static AddressPickerCallback callback;

}
