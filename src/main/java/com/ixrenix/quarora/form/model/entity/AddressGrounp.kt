/*
 * Serializable data holder for one customer address record, with every field a string that
 * defaults to empty, including coordinates and distance.
 */
package com.ixrenix.quarora.form.model.entity

import java.io.Serializable

class AddressGrounp : Serializable {
    var id = ""
    var customercode = ""
    var customername = ""
    var channeltype__dicvalue = ""
    var customerlevel__dicvalue = ""
    var address = ""
    var addressjson = ""
    var longitude = ""
    var latitude = ""
    var customertype = ""
    var distance = ""
    var groupid = ""
}
