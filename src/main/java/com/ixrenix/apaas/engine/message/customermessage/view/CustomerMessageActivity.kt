package com.ixrenix.apaas.engine.message.customermessage.view

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.ixrenix.apaas.engine.message.customermessage.model.CustomerMessageManager
import com.ixrenix.apaas.widget.activity.NavigationActivity

/**
 * The customer message category that holds the message types of the extra msgType (the web
 * pages' message entries), shown by its MessageFragment.
 */
class CustomerMessageActivity : NavigationActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this).apply { id = View.generateViewId() }
        setContentView(container)
        val msgTypes = intent.getStringArrayListExtra("msgType") ?: arrayListOf()
        val msgNav = CustomerMessageManager.findMessageFirstCategory()
            .firstOrNull { nav -> nav.childMessageModel.any { it.key in msgTypes } }
        getNavigationBar().setTitle(msgNav?.title ?: "")
        supportFragmentManager.beginTransaction()
            .add(container.id, MessageFragment.newInstance(msgNav?.id ?: "")).commit()
    }
}
