/*
 * An ArrayList of ConsecutiveValue whose overrides each pass straight to ArrayList, so it behaves
 * like a plain list.
 */
package com.ixrenix.apaas.photolib.camerax

import java.util.ArrayList

class CameraConsecutiveValue : ArrayList<ConsecutiveValue>(){
    override fun contains(element: ConsecutiveValue): Boolean {
        return super.contains(element)
    }

    override val size: Int
        get() = super.size

    override fun indexOf(element: ConsecutiveValue): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: ConsecutiveValue): Int {
        return super.lastIndexOf(element)
    }

    override fun remove(element: ConsecutiveValue): Boolean {
        return super.remove(element)
    }

    override fun removeAt(index: Int): ConsecutiveValue {
        return super.removeAt(index)
    }

    /**
     * Removes the entry at the given position through removeAt and returns it; an index outside 0
     * until size throws IndexOutOfBoundsException.
     */
    fun remove_2(index: Int): ConsecutiveValue{
        return removeAt(index)
    }
}
