/*
 * Selects which image and caption ArrayPlaceholderView displays.
 */
package com.ixrenix.apaas.base.component.view

enum class PlaceholderType {
    Loading,
    Empty
}
