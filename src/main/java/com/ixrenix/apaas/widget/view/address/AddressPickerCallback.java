package com.ixrenix.apaas.widget.view.address;

import com.ixrenix.apaas.lbs.location.LocationValue;

/** Result of the address picker screen. */
public interface AddressPickerCallback {
    void onConfirm(LocationValue locationValue);

    void onMiddleOrClearConfirm(LocationValue locationValue);

    void onCancel();
}
