/*
 * Pairs one consecutive-capture control record with its list of ConsecutiveValue entries.
 */
package com.ixrenix.apaas.photolib.camerax

data class CameraConsecutiveData (
    var controlBean: CameraConsecutiveControlData ,
    var value: List<ConsecutiveValue>
)
