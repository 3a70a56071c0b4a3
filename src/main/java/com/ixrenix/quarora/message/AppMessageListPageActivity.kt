/*
 * Shows a message list, a contact list, or both behind a segmented title. onCreate reads the
 * "type" extra: for appmessagelistpage only the message list is used; otherwise the segments come
 * from page navigation nodes for the user's position, and both lists are used when no nodes are
 * found. initView must run before initTitle and the data initialisers, which read the views and
 * models it sets. The message list registers three unread-message observers that refresh it, and
 * onDestroy removes them by the same keys.
 */
package com.ixrenix.quarora.message

import android.os.Bundle
import android.view.View
import com.ixrenix.apaas.engine.message.approval.InfomationNoticeMessage
import com.ixrenix.apaas.engine.message.approval.StorePerformanceMessage
import com.ixrenix.apaas.engine.message.approval.WorkMessage
import com.ixrenix.apaas.engine.message.ui.MessageListView
import com.ixrenix.apaas.engine.persistence.PageNavigation
import com.ixrenix.apaas.engine.persistence.pagenavigation.PageNavigationModel
import com.ixrenix.apaas.service.message.MessageUnReadCenter
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.SegmentedGroup
import com.ixrenix.apaas.widget.activity.NavigationActivity
import com.ixrenix.smartsfa.R
import com.ixrenix.quarora.apaas.contacts.view.ContactLinearLayout

class AppMessageListPageActivity : NavigationActivity() {
    private var messageListView: MessageListView? = null
    private var contactListView: ContactLinearLayout? = null
    private var lastSelected = 0
    private var isMessageListPage = false
    /**
     * Replaced in initView by getSegmentPage, which returns an empty list on failure.
     */
    private var pageNavigationModels: List<PageNavigationModel>? = mutableListOf()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.quarora_fragment_message_list)
        val pageType = intent.getStringExtra("type")
        if (pageType == "appmessagelistpage") {
            isMessageListPage = true
        }
        initView()
        initTitle()
        initContactListViewData()
        initMessageListViewData()
    }

    override fun onDestroy() {
        super.onDestroy()
        MessageUnReadCenter.removeObserver(arrayOf("messageList-work", "messageList-info", "messageList-store"))
        messageListView?.onExit()
    }

    private fun initView() {
        pageNavigationModels = getSegmentPage()
        if (isMessageListPage) {
            messageListView = findViewById(R.id.messege_list)
        } else {
            // No nodes means both lists are bound, matching the two titles initTitle adds in that
            // case.
            if (pageNavigationModels.isNullOrEmpty()) {
                contactListView = findViewById(R.id.contact_list)
                messageListView = findViewById(R.id.messege_list)
            } else {
                // Only the titles 消息 and 通讯录 bind a view; nodes with any other title are ignored.
                pageNavigationModels?.forEach { model ->
                    if (model.title == "消息") {
                        messageListView = findViewById(R.id.messege_list)
                    } else if (model.title == "通讯录") {
                        contactListView = findViewById(R.id.contact_list)
                    }
                }
            }
        }
    }

    private fun initTitle() {
        val navigationBar = this.navigationBar
        navigationBar.setHiddenRightButton(true)
        val titles: MutableList<String> = ArrayList()
        if (isMessageListPage) {
            titles.add(resources.getString(R.string.message).translate())
        } else {
            if (pageNavigationModels.isNullOrEmpty()) {
                titles.add(resources.getString(R.string.message).translate())
                titles.add(resources.getString(R.string.contacts).translate())
            } else {
                pageNavigationModels?.forEach { model ->
                    if (model.title == "消息") {
                        titles.add(resources.getString(R.string.message).translate())
                    } else if (model.title == "通讯录") {
                        titles.add(resources.getString(R.string.contacts).translate())
                    }
                }
            }
        }
        // One title is set as plain text; any other count, including zero, builds a SegmentedGroup
        // whose clicks record lastSelected and switch visibility.
        if (titles.size == 1) {
            navigationBar.setTitle(titles[0])
        } else {
            val groupView = SegmentedGroup(this)
            groupView.setTitles(titles)
            groupView.setDefaultPosition(lastSelected)
            groupView.setOnSegmentClickListener { title, position ->
                lastSelected = position
                // title is forced non-null, so a null title from the listener throws here.
                onSegmentSelected(title!!, position)
            }
            navigationBar.setNavCenterView(groupView)
        }
    }

    private fun onSegmentSelected(title: String, position: Int) {
        // Both branches do the same thing: visibility follows the title text, not the position,
        // and positions other than 0 and 1 change nothing.
        when (position) {
            0 -> {
                messageListView?.visibility = if (title.contains("消息")) View.VISIBLE else View.GONE
                contactListView?.visibility = if (title.contains("通讯录")) View.VISIBLE else View.GONE
            }
            1 -> {
                messageListView?.visibility = if (title.contains("消息")) View.VISIBLE else View.GONE
                contactListView?.visibility = if (title.contains("通讯录")) View.VISIBLE else View.GONE
            }
        }
    }


    private fun initContactListViewData() {
        contactListView?.apply {
            getContactBeanList()
            // The contact list is made visible here only when exactly one node is configured;
            // otherwise this method leaves its visibility unchanged.
            if (pageNavigationModels?.size == 1) {
                visibility = View.VISIBLE
            }
        }
    }

    private fun initMessageListViewData() {
        messageListView?.apply {
            // The message list is made visible whenever it was bound.
            visibility = View.VISIBLE
            initMessageViewData(this)
        }
    }

    private fun initMessageViewData(listView: MessageListView) {
        // These keys must match the ones removed in onDestroy; each observer refreshes the same
        // list for its own message types.
        MessageUnReadCenter.addObserver("messageList-work", WorkMessage.msgTypes) {
            //工作审批消息更新
            listView.refreshMessage()
        }
        MessageUnReadCenter.addObserver("messageList-info", InfomationNoticeMessage.msgTypes) {
            //信息消息更新
            listView.refreshMessage()
        }
        MessageUnReadCenter.addObserver("messageList-store", StorePerformanceMessage.msgTypes) {
            //店务绩效消息更新
            listView.refreshMessage()
        }
        listView.initData()
    }

    private fun getSegmentPage(): List<PageNavigationModel> {
        return try {
            // Looks up nodes by the messagecontacts key and the user's position ID, using an empty
            // ID when there is no position; any exception yields an empty list, which outside the
            // message-list page type binds both lists.
            PageNavigation.getNavigationNode(arrayOf("messagecontacts", UserInfo.position?.positionID ?: ""))
        } catch (e: Exception) {
            e.printStackTrace()
            mutableListOf()
        }
    }
}
