package com.ixrenix.quarora

import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeBizOperation
import com.ixrenix.quarora.uiflycode.LinkModelImp

object LinkModelRegister {
    fun register() {
        registerUIFlyCode()
    }

    private fun registerUIFlyCode() {
        UIFlyCodeBizOperation.registerUIFlyCodeImp(LinkModelImp::class.java.name)
        // The script's LinkModel methods call LinkModelImp, which is registered just above, so
        // renaming either side breaks the calls.
        UIFlyCodeBizOperation.registerUIFlyCodeScript(
            "LinkModelScript","""var LinkModel = {
    linkToMiniProgram: function (object) {
        return LinkModelImp.linkToMiniProgram(object);
    },
    linkToBrowser: function (object) {
        return LinkModelImp.linkToBrowser(object);
    }
}"""
        )
    }
}
