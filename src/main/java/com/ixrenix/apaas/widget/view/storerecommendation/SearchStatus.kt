/*
 * The status passed to the search-status listeners in FormStoreRecommendationMap.
 */
package com.ixrenix.apaas.widget.view.storerecommendation

enum class SearchStatus {
    SEARCHING, FINISH
}
