/*
 * Receives the tip bar's click from FormStoreRecommendationTip.
 */
package com.ixrenix.apaas.widget.view.storerecommendation

interface FormStoreRecommendationCallback {
    fun goReview()
}
