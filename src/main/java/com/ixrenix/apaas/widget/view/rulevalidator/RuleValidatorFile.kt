/*
 * Holds a file's storage, time, source and optional url, and derives filePath from
 * PathConstant.IMAGEPATH and source.
 */
package com.ixrenix.apaas.widget.view.rulevalidator

import com.ixrenix.apaas.utils.PathConstant

class RuleValidatorFile(var storage: String, var dateTime: String, var source: String,var url:String="") {
    /**
     * Set once at construction, so later changes to source do not update this path.
     */
    var filePath = PathConstant.IMAGEPATH + "/" + source

}
