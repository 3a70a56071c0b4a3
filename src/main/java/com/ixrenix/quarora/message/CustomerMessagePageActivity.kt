/*
 * Shows one screen that holds up to three panels from one layout: a message list, a contact list
 * and a customer message view. It chooses which panels are visible. The intent extra "type" can
 * force a single-panel contacts or customer-message mode. Otherwise the panels come from
 * navigation models fetched for the user's position, or from a default two-tab message/contacts
 * setup. onCreate runs initView before initTitle, because titles are built from the models
 * initView loads. When there are several titles, a segmented control in the navigation bar
 * switches panels by the clicked title text, and onDestroy removes the unread observers registered
 * for the message list.
 */
package com.ixrenix.quarora.message

import android.os.Bundle
import android.view.View
import com.ixrenix.apaas.engine.message.approval.InfomationNoticeMessage
import com.ixrenix.apaas.engine.message.approval.StorePerformanceMessage
import com.ixrenix.apaas.engine.message.approval.WorkMessage
import com.ixrenix.apaas.engine.message.customermessage.view.CustomerMessageView
import com.ixrenix.apaas.engine.message.ui.MessageListView
import com.ixrenix.apaas.engine.persistence.PageNavigation
import com.ixrenix.apaas.engine.persistence.pagenavigation.PageNavigationModel
import com.ixrenix.apaas.service.message.MessageUnReadCenter
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.SegmentedGroup
import com.ixrenix.apaas.widget.activity.NavigationActivity
import com.ixrenix.apaas.widget.navigationbar.NavigationBar
import com.ixrenix.smartsfa.R
import com.ixrenix.quarora.apaas.contacts.view.ContactLinearLayout

class CustomerMessagePageActivity : NavigationActivity() {
    /**
     * Each of these three views stays null unless initView binds it for the current mode, so later
     * code reaches them through safe calls.
     */
    private var messageListView: MessageListView? = null
    private var customerContactListView: ContactLinearLayout? = null
    private var customerMessageView: CustomerMessageView? = null
    /**
     * Overwritten in initView by getSegmentPage. It may become null or empty there, and every
     * reader checks both cases.
     */
    private var pageNavigationModels: List<PageNavigationModel>? = ArrayList()
    /**
     * Index of the selected segment. It starts at 0, so initView shows only the panel of the first
     * model, and each segment click updates it.
     */
    private var lastSelected = 0
    private var segmentedGroup: SegmentedGroup? = null
    /**
     * These flags are set from the single "type" extra, so at most one is true. When both are
     * false, the navigation-model or default mode applies.
     */
    var isContactsPage: Boolean = false
    var isCustomerPage: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.quarora_fragment_customermessage_list)
        // A missing extra gives null, which matches neither value and leaves both flags false.
        val type = intent.getStringExtra("type")
        if (type == "appcontactspage") {
            isContactsPage = true
        }
        if (type == "appcustomermessagelistpage") {
            isCustomerPage = true
        }
        // The order matters: initView binds the views and loads the models that initTitle and the
        // two data loaders read.
        initView()
        initTitle()
        initContactListViewData()
        initMessageViewData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // These keys must match the ones added in initMessageViewData(listView).
        MessageUnReadCenter.removeObserver(arrayOf("messageList-work", "messageList-info", "messageList-store"))
        messageListView?.onExit()
        customerMessageView?.onExit()
    }

    private fun initView() {
        // Loaded before the mode check because initTitle and onSegmentSelected also read the
        // models.
        pageNavigationModels = getSegmentPage()
        //通讯录
        if (isContactsPage) {
            customerContactListView = findViewById(R.id.customercontact_list)
            customerContactListView!!.visibility = View.VISIBLE
        } else if (isCustomerPage) { //消息
            customerMessageView = findViewById(R.id.customermessege_view)
            customerMessageView!!.visibility = View.VISIBLE
        } else {
            // Each known pagecode binds its view, which is visible only if its index equals
            // lastSelected. For example, with models [appmessagelistpage, appcontactspage] and
            // lastSelected 0, the message list shows and the contacts list is hidden. An unknown
            // pagecode binds nothing.
            if (pageNavigationModels != null && !pageNavigationModels!!.isEmpty()) {
                for ((index, model) in pageNavigationModels!!.withIndex()) {
                    when (model.pagecode) {
                        "native:appmessagelistpage" -> {
                            messageListView = findViewById(R.id.messege_list)
                            messageListView!!.visibility = if (index == lastSelected) View.VISIBLE else View.GONE
                        }
                        "native:appcontactspage" -> {
                            customerContactListView = findViewById(R.id.customercontact_list)
                            customerContactListView!!.visibility = if (index == lastSelected) View.VISIBLE else View.GONE
                        }
                        "native:appcustomermessagelistpage" -> {
                            customerMessageView = findViewById(R.id.customermessege_view)
                            customerMessageView!!.visibility = if (index == lastSelected) View.VISIBLE else View.GONE
                        }

                    }
                }
            } else {
                // In the default mode, both views are bound but only the message list is made
                // visible; the contact list keeps the visibility the layout gives it.
                messageListView = findViewById(R.id.messege_list)
                customerContactListView = findViewById(R.id.customercontact_list)
                messageListView!!.visibility = View.VISIBLE
            }
        }

    }

    private fun initTitle() {
        val navigationBar: NavigationBar = getNavigationBar()
        navigationBar.setHiddenRightButton(true)
        // The number of titles decides between a plain title and a segmented control.
        val titles = mutableListOf<String>()
        if (isContactsPage) {
            titles.add(resources.getString(R.string.contacts).translate())
        } else if (isCustomerPage) {
            titles.add(resources.getString(R.string.message).translate())
        } else if (pageNavigationModels != null && !pageNavigationModels!!.isEmpty()) {
            // Titles follow model order, so a segment position matches the index that initView
            // compared with lastSelected.
            pageNavigationModels!!.forEach { model ->
                titles.add(model.title)
            }

        } else {
            titles.add(resources.getString(R.string.message).translate())
            titles.add(resources.getString(R.string.contacts).translate())
        }
        // A single title becomes the bar title and no segmented control is built.
        if (titles.size == 1) {
            navigationBar.setTitle(titles[0])
        } else {
            // The control is built only once; a later call only re-attaches the existing one.
            if (segmentedGroup == null) {
                segmentedGroup = SegmentedGroup(this)
                segmentedGroup!!.setTitles(titles)
                segmentedGroup!!.setDefaultPosition(lastSelected)
                // The position is stored before switching panels. The title passed in must be
                // non-null or the `!!` throws.
                segmentedGroup!!.setOnSegmentClickListener { s, position ->
                    lastSelected = position
                    onSegmentSelected(s!!, position)
                }
            }
            navigationBar.setNavCenterView(segmentedGroup!!)
        }
    }

    /**
     * With models present, every position branch does the same thing: visibility follows whether
     * the title contains "消息" or "通讯录", not the position. For example, clicking "通讯录" with an
     * appmessagelistpage model hides the message list and shows contacts. Only in the default mode
     * does the position itself decide, with 0 showing messages, 1 showing contacts and anything
     * else showing messages.
     */
    private fun onSegmentSelected(title: String, position: Int) {
        when (position) {
            0 -> {
                if (pageNavigationModels != null && !pageNavigationModels!!.isEmpty()) {
                    pageNavigationModels!!.forEach { model ->
                        when (model.pagecode) {
                            "native:appmessagelistpage" -> {
                                messageListView?.visibility = if (title.contains("消息")) View.VISIBLE else View.GONE
                                customerContactListView?.visibility = if (title.contains("通讯录")) View.VISIBLE else View.GONE
                            }
                            "native:appcustomermessagelistpage" -> {
                                customerMessageView?.visibility = if (title.contains("消息")) View.VISIBLE else View.GONE
                                customerContactListView?.visibility = if (title.contains("通讯录")) View.VISIBLE else View.GONE
                            }
                        }
                    }
                } else {
                    messageListView?.visibility = View.VISIBLE
                    customerContactListView?.visibility = View.GONE
                }
            }
            1 -> {
                if (pageNavigationModels != null && !pageNavigationModels!!.isEmpty()) {
                    pageNavigationModels!!.forEach { model ->
                        when (model.pagecode) {
                            "native:appmessagelistpage" -> {
                                messageListView?.visibility = if (title.contains("消息")) View.VISIBLE else View.GONE
                                customerContactListView?.visibility = if (title.contains("通讯录")) View.VISIBLE else View.GONE
                            }
                            "native:appcustomermessagelistpage" -> {
                                customerMessageView?.visibility = if (title.contains("消息")) View.VISIBLE else View.GONE
                                customerContactListView?.visibility = if (title.contains("通讯录")) View.VISIBLE else View.GONE
                            }
                        }
                    }
                } else {
                    messageListView?.visibility = View.GONE
                    customerContactListView?.visibility = View.VISIBLE
                }
            }
            else -> {
                // Same title test as the branches above. The default-mode fallback shows the
                // message list.
                if (pageNavigationModels != null && !pageNavigationModels!!.isEmpty()) {
                    pageNavigationModels!!.forEach { model ->
                        when (model.pagecode) {
                            "native:appmessagelistpage" -> {
                                messageListView?.visibility = if (title.contains("消息")) View.VISIBLE else View.GONE
                                customerContactListView?.visibility = if (title.contains("通讯录")) View.VISIBLE else View.GONE
                            }
                            "native:appcustomermessagelistpage" -> {
                                customerMessageView?.visibility = if (title.contains("消息")) View.VISIBLE else View.GONE
                                customerContactListView?.visibility = if (title.contains("通讯录")) View.VISIBLE else View.GONE
                            }
                        }
                    }
                } else {
                    messageListView?.visibility = View.VISIBLE
                    customerContactListView?.visibility = View.GONE
                }
            }
        }
    }

    //分页按钮
    private fun getSegmentPage(): List<PageNavigationModel>? {
        // Returned only when the fetch throws, so callers see an empty list and take the default
        // mode.
        val pages = mutableListOf<PageNavigationModel>()
        try {
            // The key combines the "messagecontacts" node with the user's position ID, or an empty
            // ID when no position is set.
            return PageNavigation.getNavigationNode(arrayOf("messagecontacts", UserInfo.position?.positionID.orEmpty()))
        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e: Throwable) {
        }
        return pages
    }


    /**
    //客户通讯录数据
     */
    private fun initContactListViewData() {
        // Starts loading contacts only if a contact view was bound. In the customer-message mode
        // this does nothing.
        customerContactListView?.getContactBeanList()
        // Repeats what initView already did for the contacts mode.
        if (isContactsPage) {
            customerContactListView?.visibility = View.VISIBLE
        }
    }

    /**
    //消息列表消息
     */
    private fun initMessageViewData() {
        // Runs only when the message list was bound, that is in the appmessagelistpage model case
        // or the default mode.
        messageListView?.let {
            initMessageViewData(it)
        }
    }

    private fun initMessageViewData(listView: MessageListView) {
        // Three observers, each covering one group of message types, all refresh the same list
        // when unread counts change.
        MessageUnReadCenter.addObserver("messageList-work", WorkMessage.msgTypes) {
            listView.refreshMessage()
        }
        MessageUnReadCenter.addObserver("messageList-info", InfomationNoticeMessage.msgTypes) {
            listView.refreshMessage()
        }
        MessageUnReadCenter.addObserver("messageList-store", StorePerformanceMessage.msgTypes) {
            listView.refreshMessage()
        }
        // The initial load runs after the observers are registered.
        listView.initData()
    }

}
