/*
 * Exposes a photo control to scripts through FlyCodeAnnotation names and forwards count and URL
 * lookups, by control name and index, to its PhotoCtrlOperation. Tag input is filtered before the
 * update is forwarded.
 */
package com.ixrenix.apaas.engine.uiflycode.injectobject

import com.ixrenix.apaas.FlyCodeAnnotation
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeObjectCallback
import com.ixrenix.apaas.engine.uiflycode.operation.PhotoCtrlOperation

@FlyCodeAnnotation(name = "XPEFCPhotoCtrlControl")
class PhotoCtrlImp constructor(callback: UIFlyCodeObjectCallback) :
    UIFlyCodeObject<PhotoCtrlOperation>(callback) {

    @FlyCodeAnnotation(name = "getCount")
    fun getCount(ctrlName: String): Int {
        return operation.getCount(ctrlName)
    }

    @FlyCodeAnnotation(name = "getUrl")
    fun getUrl(ctrlName: String, index: Int): String? {
        // index is passed on unchecked, and the nullable result comes straight from the operation.
        return operation.getUrl(ctrlName, index)
    }

    @FlyCodeAnnotation(name = "updateTag")
    fun updateTag(ctrlName: String, index: Int, tags: Any) {
        // only string entries of an array are passed on as tags
        if (tags is Array<*>) {
            val temp = ArrayList<String>()
            for (tag in tags) {
                if (tag is String) {
                    temp.add(tag)
                }
            }
            operation.updateTag(ctrlName, index, temp)
        }
    }
}
