/*
 * A Runnable with a tag that WorkThread reports if the task is rejected.
 */
package com.ixrenix.apaas.flylog.utils

interface SelfRunnable : Runnable {
    val tag: String
}
