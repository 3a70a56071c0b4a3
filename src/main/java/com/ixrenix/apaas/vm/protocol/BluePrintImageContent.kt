/*
 * Print item holding a bitmap, which only the public constructor can set.
 */
package com.ixrenix.apaas.vm.protocol

import android.graphics.Bitmap

class BluePrintImageContent private constructor() : BluePrintContent() {

    var image: Bitmap? = null
        private set

    constructor(image: Bitmap) : this() {
        this.image = image
    }

}
