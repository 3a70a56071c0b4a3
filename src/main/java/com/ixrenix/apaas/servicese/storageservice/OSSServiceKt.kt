/*
 * Shared keys that name the image height and width values.
 */
package com.ixrenix.apaas.servicese.storageservice

const val OSSServiceImageHeightKey = "height"
const val OSSServiceImageWidthKey = "width"
