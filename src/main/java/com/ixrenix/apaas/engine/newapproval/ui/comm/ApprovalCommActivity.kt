/*
 * Shows an approval's communication thread, lets the user post text replies and lets them add
 * members to the conversation. onCreate initialises CommViewModel from the DetailViewModel named
 * by the intent ID. It observes vm.list to refill the adapter and to seed selectedNodes from
 * vm.memberList, then calls refreshData. The navigation right button loads a member tree on an IO
 * coroutine, converts it into dataSourceList and opens the picker on the main thread; submitting
 * the picker replaces selectedNodes and hands them to confirmAdded. SimpleAdapter renders each
 * item either as text or as a JSON list of attachments, which are downloaded on first tap and
 * opened once present locally.
 */
package com.ixrenix.apaas.engine.newapproval.ui.comm

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixrenix.apaas.engine.newapproval.R
import com.ixrenix.apaas.engine.newapproval.model.detail.AttDetailItem
import com.ixrenix.apaas.engine.newapproval.model.person.MemberTree
import com.ixrenix.apaas.engine.newapproval.ui.ItemUiUtil
import com.ixrenix.apaas.engine.newapproval.ui.TreeViewDataUtil
import com.ixrenix.apaas.engine.newapproval.ui.detail.DetailSupportActivity
import com.ixrenix.apaas.engine.newapproval.ui.detail.DetailViewModel
import com.ixrenix.apaas.engine.newapproval.ui.todo.RefreshTodoList
import com.ixrenix.apaas.servicese.storageservice.OSSStorageService
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.utils.GlobalObservable
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.utils.appendPathComponet
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.activity.NavigationActivity
import com.ixrenix.apaas.widget.filedisplay.FileTbsOperation
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.apaas.widget.view.SafeClickListener
import com.ixrenix.apaas.widget.view.objpicker.BizSearchRequestListener
import com.ixrenix.apaas.widget.view.objpicker.NodeSubmitListener
import com.ixrenix.apaas.widget.view.objpicker.ObjPickerBottomSheetFragment
import com.ixrenix.apaas.widget.view.objpicker.OnLoadMoreListener
import com.ixrenix.apaas.widget.view.objpicker.OnPullRefreshListener
import com.ixrenix.apaas.widget.view.objpicker.bean.Node

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import kotlin.math.roundToLong

class ApprovalCommActivity : NavigationActivity() {

    companion object {
        val PROCESS_DETAIL_PARAM = "PROCESS_DETAIL_PARAM"
    }

    private lateinit var title: TextView
    private lateinit var list: RecyclerView
    private lateinit var input: EditText
    private lateinit var submit: TextView
    /**
     * A new picker is created on every showDialog call, so this holds only the most recently shown
     * instance.
     */
    private var objPickerDialog: ObjPickerBottomSheetFragment? = null
    /**
     * Passed to the picker as multiSelectable each time the dialog is configured.
     */
    private var isMultiSelect = true
   /**
    * Whole member tree converted from the MemberTree result; the picker's refresh and load-more
    * callbacks never extend it, and search filters it in memory.
    */
   internal val dataSourceList: MutableList<Node> = mutableListOf()
    /**
     * Result of the last search; null until the first search, when an empty list is passed
     * instead. It outlives the dialog, so a reopened picker starts with the previous results under
     * an empty query.
     */
    private var searchDataSourceList: List<Node>? = null
    /**
     * Members shown preselected and locked in the picker; appended from vm.memberList on each list
     * emission and replaced wholesale when the picker submits.
     */
    private val selectedNodes: MutableList<Node> = mutableListOf()
    internal lateinit var vm: CommViewModel
    // CommViewModel 要依赖 DetailVM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_newapproval_comm)
        navigationBar.setTitle(translate("沟通内容"))
        vm = ViewModelProvider(this).get(CommViewModel::class.java)
        title = findViewById(R.id.item_title)
        list = findViewById(R.id.comm_list)
        val layoutManager = LinearLayoutManager(this)
        list.layoutManager = layoutManager
        list.adapter = SimpleAdapter(arrayListOf())

        input = findViewById(R.id.ed_input)
        submit = findViewById(R.id.btn_send)

        submit.setOnClickListener {
            vm.sendData(input.text.toString())
            input.text.clear()
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(it.windowToken, 0)
            GlobalObservable.postUpdate(RefreshTodoList.observerKey)
        }
        // Each emission replaces the whole adapter contents, so a partial list would drop earlier
        // items from the screen.
        vm.list.observe(this, {
            list.let { l ->
                // 请使用新的数据
                (l.adapter as SimpleAdapter).refresh(it)
                selectedNodes.addAll(vm.memberList)
            }
        })
        // The detail view model is looked up by the ID extra; if the extra is absent the activity
        // is finished.
        intent.getStringExtra(DetailSupportActivity.ID_TAG)?.let {
            val detailVM = DetailViewModel.getVM(it)
            vm.init(detailVM)
        } ?: finish()
        title.text = vm.getTitle()
        // The add-member button is shown only when permissionAdded returns true.
        navigationBar.setHiddenRightButton(!vm.permissionAdded())
        // If no icon bitmap is returned for this name, the button keeps whatever drawable it
        // already had.
        IconDataManager.getIcon(this, "person-plus",-1,65)?.let {
            val btn = BitmapDrawable(it)
            navigationBar.setRightButton(btn)
        }
        navigationBar.setRightButton(object : SafeClickListener() {
            override fun onSafeClick(v: View?) {
                openProgress(translate("正在加载数据"))
                // The member tree is fetched off the main thread; the success handler switches
                // back to Main before closing the progress dialog and showing the picker.
                // Exceptions thrown while starting the request are only printed.
                GlobalScope.launch (Dispatchers.IO){
                    try {
                        vm.getSelectionList(object : CompletionCallback<MemberTree> {
                            override fun successHandler(it: MemberTree) {
                                // Clearing first keeps repeated openings from stacking duplicate
                                // nodes.
                                dataSourceList.clear()
                                val formatList = TreeViewDataUtil.convertSelections(it)
                                dataSourceList.addAll(formatList)
                                GlobalScope.launch (Dispatchers.Main){
                                    closeProgress()
                                    showDialog()
                                }
                            }
                        })
                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                }
            }
        })
        // Starts the initial load; results reach the screen through the vm.list observer above.
        vm.refreshData()
    }

    /**
     * Configures the fresh fragment before show so every attribute is in place when it first
     * renders.
     */
    internal fun showDialog() {
        objPickerDialog = ObjPickerBottomSheetFragment()
        initDialogAttribute()
        val fragmentManager = supportFragmentManager
        objPickerDialog?.show(fragmentManager, "dialog")

    }

    private fun initDialogAttribute() {
        objPickerDialog?.let {
            it.setTitle("选择沟通人员")
            it.maxSelectLimit = 100
            it.setResetButtonEnable(false)
            // Current members are preselected and, with the next call, cannot be unselected, so
            // the picker can only add people.
            it.setDefaultSelect(selectedNodes)
            it.setDefaultSelectCancelable(false) //禁止取消选择
            it.treeViewMode = true
            it.setTreeDataSouce(dataSourceList)
            it.setTreeSearchDataSouce(searchDataSourceList ?: emptyList(), "")
            it.multiSelectable = isMultiSelect
            // The whole tree is already in memory, so pull-to-refresh and both load-more hooks
            // just report completion or no more data.
            it.onDSPullRefreshListener = object : OnPullRefreshListener {
                override fun onRefresh() {
                    objPickerDialog?.setDSNoMoreData(true)
                }

            }
            // Search runs locally: treeListFilter narrows dataSourceList by the query, the result
            // is stored for later dialogs and the search list is marked as complete.
            it.bizSearchRequestListener = object : BizSearchRequestListener {
                override fun searchRequest(queryText: String) {
                    searchDataSourceList =
                        TreeViewDataUtil.treeListFilter(dataSourceList, queryText)
                    objPickerDialog?.setTreeSearchDataSouce(searchDataSourceList ?: emptyList(), queryText)
                    objPickerDialog?.setSearchNoMoreData(true)
                }

            }
            it.onSearchLoadMoreListener = object : OnLoadMoreListener {
                override fun onLoadMore() {
                    objPickerDialog?.setSearchLoadMoreComplete()
                }
            }
            it.onDSLoadMoreListener = object : OnLoadMoreListener {
                override fun onLoadMore() {
                    objPickerDialog?.setDsLoadMoreComplete()
                }
            }
            // Submitted nodes replace the selection entirely and are sent to the view model to add
            // the chosen members.
            it.nodeSubmitListener = object : NodeSubmitListener {
                override fun onSubmit(nodes: List<Node>) {
                    selectedNodes.clear()
                    selectedNodes.addAll(nodes)
                    vm.confirmAdded(selectedNodes)
                }

            }
        }
    }

    /**
     * Owns its backing list; refresh swaps the full contents and redraws every row.
     */
    class SimpleAdapter(val list: MutableList<CommDataItem>) :
        RecyclerView.Adapter<SimpleAdapter.SimpleVH>() {
        /**
         * Dates are shown as year-month-day hour:minute:second.
         */
        private val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        /**
         * Keys (fileSource followed by time) of downloads in progress; used to ignore repeat taps
         * and to keep the spinner visible when a row is rebound mid-download.
         */
        private val downloadItemCache = mutableListOf<String>()

        fun refresh(newData: List<CommDataItem>) {
            list.clear()
            list.addAll(newData)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleVH {
            return SimpleVH(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.nu_item_comm_list, parent, false)
            )
        }

        override fun onBindViewHolder(holder: SimpleVH, position: Int) {
            holder.name.text = list[position].from
            holder.date.text = formatter.format(list[position].date)
            // Holders are reused, so attachment views from an earlier binding must be removed
            // before adding new ones.
            holder.attachment.removeAllViews()
            list[position].type.let { type ->
                if (type == COMM_TXT) {
                    holder.content.visibility = View.VISIBLE
                    holder.attachment.visibility = View.GONE
                    holder.content.text = list[position].content
                } else if (type == COMM_ATTACHMENT) {
                    // For attachment items, content holds a JSON array of AttDetailItem that is
                    // parsed on every bind.
                    val aType = object : TypeToken<Collection<AttDetailItem>>() {}.type
                    val cAttList = Gson().fromJson(
                        list[position].content,
                        aType
                    ) as List<AttDetailItem>
                    // An empty attachment array hides both the text and the attachment area,
                    // leaving only name and date.
                    if (cAttList.isNotEmpty()) {
                        holder.content.visibility = View.GONE
                        holder.attachment.visibility = View.VISIBLE
                        cAttList.forEach {
                            val cAttView = LayoutInflater.from(holder.itemView.context)
                                .inflate(R.layout.nu_item_comm_att_list, holder.attachment, false)
                            val name = it.name ?: ""
                            // The icon type is the text after the last dot; for a name without a
                            // dot, lastIndexOf gives -1, so the whole name is used.
                            cAttView.findViewById<ImageView>(R.id.comm_attachment_icon).setImageDrawable(ItemUiUtil.getIconIdByType(holder.itemView.context,name.substring(name.lastIndexOf(".") + 1),20))
                            val attNameView = cAttView.findViewById<TextView>(R.id.comm_attachment_text)
                            attNameView.text = Html.fromHtml("<u>${name}</u>")
                            val fileSize =  it.size?.toLong()?:0
                            val fileDownloadIcon = cAttView.findViewById<ProgressBar>(R.id.ic_downloading)

                            // Sizes of one MiB or more are shown in M, smaller ones in K, rounded
                            // to two decimals: 1536 bytes gives 1.5K, 1234567 gives 1.18M, and a
                            // missing size (0) gives 0.0K.
                            fun convertFileSize(size: Long): Pair<String, String> {
                                val kb: Long = 1024
                                val mb = kb * 1024
                                val per = 100.0
                                return when {
                                    size >= mb -> {
                                        val f = size.toDouble() / mb
                                        ((f * per).roundToLong() / per).toString() to "M"
                                    }
                                    else -> {
                                        val f = size.toDouble() / kb
                                        ((f * per).roundToLong() / per).toString() to "K"
                                    }
                                }
                            }
                            val fs = convertFileSize(fileSize)
                            cAttView.findViewById<TextView>(R.id.comm_attachment_info).text = "${fs.first}${fs.second}"
                            // Restores the spinner state for rows rebound while their download is
                            // still running.
                            if(downloadItemCache.contains("${it.fileSource}${it.time}")){
                                fileDownloadIcon.visibility = View.VISIBLE

                            }else{
                                fileDownloadIcon.visibility = View.GONE
                            }
                            // Tap order: ignore while downloading, download when the local file is
                            // missing, otherwise open it. Here it still refers to the attachment
                            // item because the click parameter is named _.
                            cAttView.setOnClickListener {_->
                                if(downloadItemCache.contains("${it.fileSource}${it.time}"))return@setOnClickListener
                                if (!checkFileExist(it.fileSource?:"")) {
                                    downloadItemCache.add("${it.fileSource}${it.time}")
                                    fileDownloadIcon.visibility = View.VISIBLE
                                    // The callback runs on the main thread; it hides the spinner
                                    // captured at bind time and removes the key, so a later tap
                                    // either retries or opens the file.
                                    downloadAttachmentFromAli(it.fileSource?:"",it.time?:""){ success->
                                        fileDownloadIcon.visibility = View.GONE
                                        downloadItemCache.remove("${it.fileSource}${it.time}")
                                        if (success){
                                        Toast.makeText(holder.itemView.context,"${it.name}下载成功",Toast.LENGTH_SHORT).show()
                                        }else{
                                            Toast.makeText(holder.itemView.context,"${it.name}下载失败",Toast.LENGTH_SHORT).show()
                                        }
                                    }
                                } else {
                                    openFile(holder.itemView.context,it.fileSource?:"",it.name?:"")
                                }
                            }
                            holder.attachment.addView(cAttView)
                        }
                    } else {
                        holder.content.visibility = View.GONE
                        holder.attachment.visibility = View.GONE
                    }
                }
            }
        }

        override fun getItemCount(): Int {
            return list.size
        }

        class SimpleVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val name: TextView = itemView.findViewById(R.id.name_comm)
            val date: TextView = itemView.findViewById(R.id.date_comm)
            val content: TextView = itemView.findViewById(R.id.content_comm)
            val attachment: LinearLayout = itemView.findViewById(R.id.attachments_comm)
        }

        /**
         * Resolves source under PathConstant.ATTACHMENT and returns null when the canonical path
         * leaves that directory (for example "../x") or cannot be resolved. The trailing separator
         * in the prefix stops a sibling directory that shares the name as a prefix from passing.
         */
        private fun attachmentFile(source:String):File?{
            return try {
                val f = File(appendPathComponet(PathConstant.ATTACHMENT,source))
                val base = File(PathConstant.ATTACHMENT).canonicalPath
                val prefix = if (base.endsWith(File.separator)) base else base + File.separator
                if (f.canonicalPath.startsWith(prefix)) f else null
            } catch (e: IOException) {
                null
            }
        }

        /**
         * Paths rejected by attachmentFile count as not present, so a tap on them goes to the
         * download path.
         */
        private fun checkFileExist(source:String):Boolean{
            val f = attachmentFile(source) ?: return false
            return f.exists()
        }

        /**
         * Does nothing if the path is rejected or the file is absent.
         */
        private fun openFile(context: Context,source:String,name:String){
            val f = attachmentFile(source) ?: return
            if (f.exists()){
                FileTbsOperation.openFile(context, f,name)
            }
        }

        /**
         * Work is handed to Dispatcher.threadIfNeed; any exception, including a rejected path, is
         * printed and reported as false on the main thread, and success is reported only after
         * downloadFile returns.
         */
        private fun downloadAttachmentFromAli(source:String,date:String,callback:(Boolean)->Unit){
            Dispatcher.threadIfNeed{
                try {
                    val file = attachmentFile(source) ?: throw IllegalArgumentException(source)
                    OSSStorageService.downloadFile("",date,file.path)
                    Dispatcher.main {
                        callback.invoke(true)
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                    Dispatcher.main {
                        callback.invoke(false)
                    }
                }

            }
        }
    }
}
