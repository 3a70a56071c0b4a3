package com.ixrenix.quarora.apaas.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrenix.apaas.engine.approvalservice.AppApprovalService
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.utils.GlobalObservable
import com.ixrenix.apaas.widget.lazytabview.LazyTabViewPagerFragment2
import com.ixrenix.smartsfa.R
import com.ixrenix.quarora.apaas.ui.UserConfigApplicationItemView
import com.ixrenix.quarora.apaas.ui.adapter.UserConfigNavAdapter
import com.ixrenix.apaas.engine.persistence.pagenavigation.PageNavigationModel
import com.ixrenix.quarora.form.viewmodel.GroupNavigationModel
import com.ixrenix.quarora.util.PageNavigationDataHandler
import java.util.Timer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The app grid tab: the apps of the server's page navigation ("groupapplist"), grouped under
 * title rows, with a search box that filters them (server search, debounced), under the row of the
 * user's favourite apps. Apps that open an approval module carry its to-do count as a badge, which
 * a tap on the app clears.
 */
class ApplicationFragment2 : LazyTabViewPagerFragment2() {

    val SEARCH_DELAY_MS = 300L
    var searchKeyword = ""
    var searchDebounceTimer: Timer? = null
    val unreadPageMap = mutableMapOf<String, Int>()
    var clearMsgPageCode: String? = null
    private lateinit var adapter: UserConfigGridAdapter
    private lateinit var navAdapter: UserConfigNavAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_application2, container, false)
        adapter = UserConfigGridAdapter()
        val grid = view.findViewById<RecyclerView>(R.id.app_grid)
        val layoutManager = GridLayoutManager(requireContext(), 4)
        layoutManager.spanSizeLookup = UserConfigSpanSizeLookup(adapter)
        grid.layoutManager = layoutManager
        grid.adapter = adapter
        navAdapter = UserConfigNavAdapter(R.layout.item_userconfig_nav, PageNavigationDataHandler.selectPageNavModel, listOf(), mutableMapOf())
        navAdapter.setOnItemChildClickListener { _, _, position ->
            val model = navAdapter.getItem(position)!!
            if (unreadPageMap.containsKey(model.pagecode)) clearMsgPageCode = model.pagecode
            PageNavigationDataHandler.jumpToFormPage(model, requireActivity(), "")
        }
        val nav = view.findViewById<RecyclerView>(R.id.user_nav)
        nav.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        nav.adapter = navAdapter
        GlobalObservable.addObserver(this, PageNavigationDataHandler.REFRESH_USERCONFIG_NAV) { loadUserConfigNav() }
        val icClean = view.findViewById<ImageView>(R.id.ic_clean)
        val search = view.findViewById<EditText>(R.id.search_edit)
        search.addTextChangedListener(SearchTextWatcher(icClean, this))
        icClean.setOnClickListener { search.setText("") }
        return view
    }

    override fun onResumeLoadData(isFirst: Boolean) {
        if (!isFirst) {
            if (clearMsgPageCode?.let { unreadPageMap.remove(it) } != null) refreshUnread()
            clearMsgPageCode = null
            return
        }
        PageNavigationDataHandler.initGridModels()
        restoreOriginalData()
        loadUserConfigNav()
    }

    private fun loadUserConfigNav() = PageNavigationDataHandler.loadUserConfigNav(object : OnloadUserConfigNavListener {
        override fun onSuccess(userConfigs: MutableList<PageNavigationModel>) {
            Dispatcher.main { navAdapter.notifyDataSetChanged() }
            loadUnreadCounts()
        }
    })

    /** The to-do count of each native page that is an approval module's entry (0 for any other page). */
    private fun loadUnreadCounts() {
        val codes = (PageNavigationDataHandler.allGroupNavigationModel.mapNotNull { it.pageNavigationModel?.pagecode } +
                PageNavigationDataHandler.selectPageNavModel.mapNotNull { it.pagecode }).filter { it.startsWith("native:") }.toSet()
        lifecycleScope.launch(Dispatchers.IO) {
            val counts = codes.associateWith { runCatching { AppApprovalService.getUnreadMsgCount(it.removePrefix("native:"), this@ApplicationFragment2) }.getOrDefault(0) }
            withContext(Dispatchers.Main) {
                unreadPageMap.clear()
                unreadPageMap.putAll(counts.filterValues { it > 0 })
                refreshUnread()
            }
        }
    }

    private fun refreshUnread() {
        adapter.notifyDataSetChanged()
        navAdapter.setUnReadMsgList(HashMap(unreadPageMap))
    }

    override fun onDestroy() {
        super.onDestroy()
        GlobalObservable.deleteObserverWithObserver(this)
    }

    fun performSearch(keyword: String) {
        val all = PageNavigationDataHandler.allGroupNavigationModel
        try {
            PageNavigationDataHandler.filter(keyword, object : PageNavigationDataHandler.FilterCallback {
                override fun onSuccess(searchResultIds: List<String>) {
                    Dispatcher.main { showSearch(keyword, all.filter { !it.istiitle && it.pageNavigationModel?.id in searchResultIds }) }
                }

                override fun onFailure(e: Exception) {
                    Dispatcher.main { showSearch(keyword, all.filter { !it.istiitle && it.pageNavigationModel?.title?.contains(keyword) == true }) }
                }
            })
        } catch (e: Exception) {
            showSearch(keyword, all.filter { !it.istiitle && it.pageNavigationModel?.title?.contains(keyword) == true })
        }
    }

    private fun showSearch(keyword: String, result: List<GroupNavigationModel>) {
        // A result that arrives after the keyword changed is dropped.
        if (keyword != searchKeyword) return
        adapter.groupModels = result
        adapter.notifyDataSetChanged()
    }

    fun restoreOriginalData() {
        adapter.groupModels = PageNavigationDataHandler.allGroupNavigationModel.toList()
        adapter.notifyDataSetChanged()
    }

    inner class UserConfigGridAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var groupModels: List<GroupNavigationModel> = listOf()

        override fun getItemViewType(position: Int): Int = if (groupModels[position].istiitle) 0 else 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = if (viewType == 0) {
                LayoutInflater.from(parent.context).inflate(R.layout.item_application_group_title, parent, false)
            } else {
                UserConfigApplicationItemView(parent.context, 0)
            }
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = groupModels[position]
            if (item.istiitle) {
                (holder.itemView as TextView).text = item.title
                return
            }
            val model = item.pageNavigationModel ?: return
            val icon = (model.icon ?: "").split(",")
            val itemView = holder.itemView as UserConfigApplicationItemView
            itemView.setData(arrayOf(icon[0], model.title ?: "", model.description ?: ""), position,
                icon.getOrElse(1) { "" }) { }
            itemView.unreadView.setUnread(unreadPageMap[model.pagecode] ?: 0)
            itemView.setOnClickListener(UserConfigOnBindClickListener(this@ApplicationFragment2, model.pagecode ?: "", this, position))
        }

        override fun getItemCount(): Int = groupModels.size

        fun clickLinkToPage(position: Int) {
            val model = groupModels[position].pageNavigationModel ?: return
            PageNavigationDataHandler.jumpToFormPage(model, requireActivity(), "")
        }
    }
}
