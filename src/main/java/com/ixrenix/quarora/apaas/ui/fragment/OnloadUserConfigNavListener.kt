/*
 * Single-method callback that receives a mutable list of page navigation models on success.
 */
package com.ixrenix.quarora.apaas.ui.fragment

import com.ixrenix.apaas.engine.persistence.pagenavigation.PageNavigationModel

interface OnloadUserConfigNavListener{
     fun onSuccess(userConfigs: MutableList<PageNavigationModel>)
}
