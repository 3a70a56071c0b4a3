/*
 * Holds one process-wide mode string, empty until store is called, which CheatShowOperation reads.
 */
package com.ixrenix.apaas.widget.view.photo

class CheatGlobalStore {

    companion object {

        var cheatGlobalSwitch = ""
            private set


        fun store(cheatGlobalSwitch: String) {
            this.cheatGlobalSwitch = cheatGlobalSwitch;
        }
    }
}
