package com.ixrenix.apaas.photolib.camerax

/** Face modes of the AR capture; above NONE the AR manager takes the picture. */
object ArFaceMode {
    const val NONE = 0
}
