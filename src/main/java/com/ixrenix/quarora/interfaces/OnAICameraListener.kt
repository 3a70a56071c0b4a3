/*
 * Callback that receives an AIImageUri from the AI camera.
 */
package com.ixrenix.quarora.interfaces

import com.ixrenix.quarora.bean.AIImageUri

/**
 * AI 拍摄监听
 */
interface OnAICameraListener {
    fun onCamera(imageUri: AIImageUri)
}
