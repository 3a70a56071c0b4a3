package com.ixrenix.apaas.photolib.camerax

import com.ixrenix.apaas.photolib.camerax.CameraNewActivity.Degree

/** Cuts a sensor angle (0..359) into the quarter it points to, each quarter centred on its Degree. */
class Razor(private val angle: Int) {
    fun degree(): Degree = when ((angle % 360 + 360) % 360) {
        in 45 until 135 -> Degree.RIGHT
        in 135 until 225 -> Degree.DOWN
        in 225 until 315 -> Degree.LEFT
        else -> Degree.UP
    }

    fun match(degree: Degree): Boolean = degree() == degree
}
