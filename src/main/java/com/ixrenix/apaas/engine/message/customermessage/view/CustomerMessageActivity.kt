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

    private var containerId = View.NO_ID

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        containerId = savedInstanceState?.getInt(KEY_CONTAINER_ID, View.NO_ID)
            ?.takeIf { it != View.NO_ID } ?: View.generateViewId()
        val container = FrameLayout(this).apply { id = containerId }
        setContentView(container)
        val msgTypes = intent.getStringArrayListExtra("msgType") ?: arrayListOf()
        val msgNav = CustomerMessageManager.findMessageFirstCategory()
            .firstOrNull { nav -> nav.childMessageModel.any { it.key in msgTypes } }
        getNavigationBar().setTitle(msgNav?.title ?: "")
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(container.id, MessageFragment.newInstance(msgNav?.id ?: "")).commit()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_CONTAINER_ID, containerId)
    }

    private companion object {
        const val KEY_CONTAINER_ID = "containerId"
    }
}
