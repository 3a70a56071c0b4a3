package com.ixrenix.apaas.widget.view.address;

import com.ixrenix.apaas.lbs.location.LocationValue;

/** The map address view chose an address. */
public interface FormMapAddressCallback {
    void onAddressChange(LocationValue value);
}
