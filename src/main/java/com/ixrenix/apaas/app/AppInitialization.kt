package com.ixrenix.apaas.app

/**
 * Has no members, so loading it does nothing.
 */
object AppInitialization {
}
