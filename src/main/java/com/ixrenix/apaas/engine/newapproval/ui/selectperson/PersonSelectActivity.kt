/*
 * Lets the user choose approvers from a candidate list and returns their ids to the calling
 * screen. Candidates come from a PersonDescri, taken from the shared approval cache or else parsed
 * from the intent's JSON extra, and are converted to picker Nodes once in onCreate. Tapping the
 * chip list or the chevron opens a fresh bottom-sheet picker fed with the full list and the
 * current selection. Submitting from the picker replaces the selection and redraws the chips, and
 * tapping a chip removes it. The finish button joins the selected ids with commas and returns them
 * under result code 666.
 */
package com.ixrenix.apaas.engine.newapproval.ui.selectperson

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.gson.Gson
import com.ixrenix.apaas.engine.newapproval.R
import com.ixrenix.apaas.engine.newapproval.cache.ApprovalCache
import com.ixrenix.apaas.engine.newapproval.model.person.Person
import com.ixrenix.apaas.engine.newapproval.model.person.PersonDescri
import com.ixrenix.apaas.engine.newapproval.step.NewPersonHandler
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.activity.NavigationActivity
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.apaas.widget.view.objpicker.BizSearchRequestListener
import com.ixrenix.apaas.widget.view.objpicker.NodeSubmitListener
import com.ixrenix.apaas.widget.view.objpicker.ObjPickerBottomSheetFragment
import com.ixrenix.apaas.widget.view.objpicker.OnLoadMoreListener
import com.ixrenix.apaas.widget.view.objpicker.OnPullRefreshListener
import com.ixrenix.apaas.widget.view.objpicker.bean.ExtraProperty
import com.ixrenix.apaas.widget.view.objpicker.bean.Node

/**
 * Description: 人员选择器
 */
class PersonSelectActivity : NavigationActivity() {
    private var sureButton: Button? = null
    private var emptyLayout: LinearLayout? = null
    private var selectBtn: ImageView? = null
    private lateinit var mainList: RecyclerView
    private lateinit var adapter: SimpleAdapter
    private lateinit var searchData: MutableList<Person>
    private var isMultiSelect = false

    /**
     * A new fragment is built on every showDialog call, so each opening starts from the current
     * selection and data.
     */
    private var objPickerDialog: ObjPickerBottomSheetFragment? = null

    // 选择的人员项
    private val defaultSelectNodes = mutableListOf<Node>()

    // 选择过程中的搜索列表项
    private var searchDataSourceList: MutableList<Node>? = null

    // 人员实体列表
    private var listData: List<Person>? = null

    // 全量人员列表
    private val dataSourceList = mutableListOf<Node>()
    private var personDescri: PersonDescri? = null

    companion object {
        /**
         * Intent extra key whose value is the JSON of a PersonDescri.
         */
        const val PERSION_DESCRI = "PERSION_DESCRI"
        /**
         * Passed to setResult instead of the usual RESULT_OK, so the caller must check for this
         * code.
         */
        const val SELECT_RESULT_CODE = 666
        /**
         * Result extra key holding the comma-joined member ids.
         */
        const val PERSON_SELECTED = "person_selected"
        const val PREVIOUS_ACTIVITY = "previous_activity"
    }

    private fun showDialog() {
        objPickerDialog = ObjPickerBottomSheetFragment()
        // Configuration runs before show, so the picker already has its data and listeners when it
        // first appears.
        initDialogAttribute()
        objPickerDialog?.show(supportFragmentManager, "dialog")
    }

    // 将人员实体列表转换为数据列表
    private fun convertData() {
        // Appends to dataSourceList without clearing it, so it is only called once, from onCreate.
        listData!!.forEach {
            val node = Node()
            node.keyValue = it.memberId
            node.textValue = it.memberName
            val property = ExtraProperty()
            property.name = it.orgId ?: ""
            property.title = ""
            // Org and post are joined with a space, for example "Sales" and "Lead" give "Sales
            // Lead"; the adapter later shows the last token as the post.
            property.value = (it.orgName ?: "") + " " + (it.postName ?: "")
            node.extraProperties.add(property)
            node.isChecked = false
            dataSourceList.add(node)
        }
    }

    private fun initDialogAttribute() {
        objPickerDialog?.run {
            setTitle("选择审批人")
            // Limits how many nodes the picker accepts in one selection.
            maxSelectLimit = 100
            // The same list object is handed over, so the picker starts from what the chips
            // currently show.
            setDefaultSelect(defaultSelectNodes)
            setDataSource(dataSourceList)
            setSearchDataSource(searchDataSourceList)
            // 数据源不需要分页下拉和上拉加载，此时设置为true
            onDSPullRefreshListener = object : OnPullRefreshListener {
                override fun onRefresh() {
                    objPickerDialog?.setDSNoMoreData(true)
                }
            }
            bizSearchRequestListener = object : BizSearchRequestListener {
                // Filtering is a case-sensitive substring match on the name or on any extra
                // property value; "Lead" matches "Sales Lead", and an empty query matches every
                // node.
                override fun searchRequest(queryText: String) {
                    val collection: MutableList<Node> = mutableListOf()
                    dataSourceList.forEach {
                        if (it.textValue.contains(queryText) ||
                            it.extraProperties.any { property -> property.value.contains(queryText) }
                        ) {
                            collection.add(it)
                        }
                    }
                    searchDataSourceList = collection
                    objPickerDialog?.setSearchDataSource(searchDataSourceList)
                    // 数据源不需要分页下拉和上拉加载，此时设置为true
                    objPickerDialog?.setSearchNoMoreData(true)
                }
            }
            onSearchLoadMoreListener = object : OnLoadMoreListener {
                // All data is local and has no further pages, so each load-more request is
                // completed at once.
                override fun onLoadMore() {
                    objPickerDialog?.setSearchLoadMoreComplete()
                }
            }
            onDSLoadMoreListener = object : OnLoadMoreListener {
                override fun onLoadMore() {
                    objPickerDialog?.setDsLoadMoreComplete()
                }
            }
            nodeSubmitListener = object : NodeSubmitListener {
                override fun onSubmit(nodes: List<Node>) {
                    // The picker's submitted list replaces the whole selection rather than being
                    // merged into it.
                    defaultSelectNodes.clear()
                    defaultSelectNodes.addAll(nodes)
                    adapter.refreshData(defaultSelectNodes)
                }
            }
            // isMultiSelect is set in onCreate before any dialog can open, so this reflects the
            // cached selection type.
            multiSelectable = isMultiSelect
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.newapproval_activity_select_person)
        searchData = mutableListOf()
        sureButton = findViewById(R.id.sure_button)
        emptyLayout = findViewById(R.id.empty_layout)
        selectBtn = findViewById(R.id.ic_selection)
        // Builds the chevron icon tinted with the text2 color; when no bitmap comes back, the
        // layout's default image stays.
        val iconBitmap = IconDataManager.getIcon(
            this@PersonSelectActivity,
            "chevron-down", getColor(R.color.text2), 60
        )
        iconBitmap?.let {
            val drawable: Drawable = BitmapDrawable(iconBitmap)
            selectBtn?.setImageDrawable(drawable)
        }
        mainList = findViewById(R.id.selected_list)
        val layoutManager = FlexboxLayoutManager(this@PersonSelectActivity, FlexDirection.ROW)
        mainList.layoutManager = layoutManager
        // Tapping a chip drops that node from the selection and redraws the list; the lambda reads
        // adapter only on a click, after it has been assigned.
        adapter = SimpleAdapter { node ->
            defaultSelectNodes.remove(node)
            adapter.refreshData(defaultSelectNodes)
        }
        mainList.adapter = adapter
        adapter.refreshData(defaultSelectNodes)
        val personDescrijson = intent.getStringExtra(PERSION_DESCRI)
        val gson = Gson()
        // With no extra, the JSON string is null and Gson returns null, leaving only the cache as
        // a source.
        personDescri = gson.fromJson(personDescrijson, PersonDescri::class.java)
        // The cached description replaces the one parsed from the intent extra when the cache
        // holds one; otherwise the intent extra is used.
        personDescri = ApprovalCache.personDescri ?: personDescri
        personDescri?.let {
            listData = it.persons
            convertData()
        }
        // With exactly one candidate, that person is preselected so the user can finish without
        // opening the picker.
        if (dataSourceList.size == 1) {
            defaultSelectNodes.addAll(dataSourceList)
            adapter.refreshData(defaultSelectNodes)
        }
        // 单选/多选 选择器选择框
        isMultiSelect = ApprovalCache.selectedType != NewPersonHandler.SINGLE

        // Returning false leaves the event unconsumed, so the list still scrolls; the picker opens
        // on each ACTION_UP.
        mainList.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                showDialog()
            }
            false
        }
        selectBtn!!.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                showDialog()
            }
        })
        val finish = resources.getString(R.string.approval_set_person_finish)
        sureButton!!.text = finish.translate()
        sureButton!!.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                startSubmitActivity()
            }
        })
        getNavigationBar().setTitle(resources.getString(R.string.select_approval_person_new).translate())
    }

    private fun startSubmitActivity() {
        // Joins ids with a trailing comma and then trims it, so "a" and "b" become "a,b".
        var selectStr = ""
        for (node in defaultSelectNodes) {
            selectStr += node.keyValue + ","
        }
        if (selectStr.isNotEmpty()) {
            selectStr = selectStr.substring(0, selectStr.length - 1)
        }
        // An empty selection shows a prompt and keeps the screen open instead of returning a
        // result.
        if (TextUtils.isEmpty(selectStr)) {
            showTip("提示", resources.getString(R.string.please_select_first).translate())
            return
        }
        val intent = Intent()
        intent.putExtra(PERSON_SELECTED, selectStr)
        setResult(SELECT_RESULT_CODE, intent)
        finishActivity()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The shared cache is cleared when this screen is destroyed for good; a rotation's new
        // screen reads it again.
        if (!isChangingConfigurations) {
            ApprovalCache.clear()
        }
    }

    /**
     * Keeps its own copy of the nodes, so changes to the activity's selection list appear only
     * after refreshData.
     */
    private class SimpleAdapter(var click: (Node) -> Unit) :
        RecyclerView.Adapter<SimpleAdapter.SimpleVH>() {
        private val list = mutableListOf<Node>()

        fun refreshData(newSelection: List<Node>) {
            list.clear()
            list.addAll(newSelection)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleVH {
            val inflate = LayoutInflater.from(parent.context).inflate(
                R.layout.newapproval_item_selection,
                parent,
                false
            )
            return SimpleVH(inflate)
        }

        override fun onBindViewHolder(holder: SimpleVH, position: Int) {
            // Every chip shows its delete icon, since the only chip action is removal.
            holder.del.visibility = View.VISIBLE
            // Takes the last space-separated token of the first extra property as the post; "Sales
            // Lead" gives "Alice(Lead)", and an already bracketed "(Lead)" is appended as is.
            val postName = list[position].extraProperties.firstOrNull()
                ?.value?.split(" ")?.lastOrNull()
            postName?.let {
                val showText = if (postName.startsWith("(") && postName.endsWith(")"))
                    list[position].textValue + postName
                else list[position].textValue + "($postName)"
                holder.name.text = showText
            }
            holder.layout.setOnClickListener {
                // The handler reads the position captured at bind time, and refreshData redraws
                // the whole list after each removal.
                click(list[position])
            }
        }

        override fun getItemCount(): Int = list.size

        class SimpleVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val layout = itemView.findViewById<ConstraintLayout>(R.id.item_layout)
            val name = itemView.findViewById<TextView>(R.id.who)
            val del = itemView.findViewById<ImageView>(R.id.ic_del)
        }
    }
}
