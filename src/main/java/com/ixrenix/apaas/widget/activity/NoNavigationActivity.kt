package com.ixrenix.apaas.widget.activity

import android.os.Bundle

/** A BasicActivity without a title bar: its layout fills the whole window (login, splash, recovery screens). */
open class NoNavigationActivity : BasicActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
    }
}
