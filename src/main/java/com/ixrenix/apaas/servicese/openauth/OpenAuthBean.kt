/*
 * Holds one login option entry, filled in by Gson from stored configuration.
 */
package com.ixrenix.apaas.servicese.openauth

class OpenAuthBean {
    var confcode: String = "";
    var confname: String = "";
    var conftype: String = "";
    var loginurl: String = "";
    var logo: String = "";
    var isenable: Boolean = true;
}
