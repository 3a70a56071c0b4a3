/*
 * Holds the process-wide login flag and user path, volatile so that writes are visible across
 * threads.
 */
package com.ixrenix.apaas.servicese

class BizContext {

    companion object {
        @Volatile
        var bizUserPath = "";

        @Volatile
        var isLogined = false;
    }
}
