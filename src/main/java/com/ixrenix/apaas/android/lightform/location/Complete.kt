/*
 * Callback for a location request: success receives the location, failure defaults to doing
 * nothing.
 */
package com.ixrenix.apaas.android.lightform.location

import com.ixrenix.apaas.lbs.location.LocErrorDesc
import com.ixrenix.apaas.lbs.location.LocationValue

interface Complete {

    /**
     * 成功
     */
    fun success(location: LocationValue)

    /**
     * 失败
     */
    fun failure(errorCode: LocErrorDesc, errorMessage: String?){}
}
