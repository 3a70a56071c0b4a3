/*
 * Enumerates task status values, and declaration order sets each ordinal, from Waiting at 0 to
 * Stop at 5.
 */
package com.ixrenix.apaas.widget.view.rulevalidator

enum class TaskStatus {
    Waiting, UploadImage, CalcDetect, CalcResult, Finish, Stop
}
