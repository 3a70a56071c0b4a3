/*
 * Page fragment base: findFragmentWithfTag matches on fTag, and the two hooks follow page
 * selection.
 */
package com.ixrenix.apaas.widget.lazytabview

import androidx.fragment.app.Fragment

abstract class LazyViewPagerFragmentAdapter: Fragment() {
    abstract var fTag: Any?

    abstract fun onSelectedResume()

    abstract fun onSelectedPause()
}
