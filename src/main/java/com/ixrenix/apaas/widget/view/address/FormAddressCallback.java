package com.ixrenix.apaas.widget.view.address;

import com.ixrenix.apaas.lbs.location.LocationValue;

/** Events of the address input: tapped, text typed, address replaced or cleared. */
public interface FormAddressCallback {
    void onClick(FormAddress view);

    void onEditTextChanged(String address);

    void onAddressUpdate(LocationValue address);
}
