/*
 * Combines a keyword box, a horizontal strip of active filter chips and a pop-up condition picker
 * into one search bar for a list. The keyword, dates, types and status live in public fields and
 * are passed together to searchCallback on Enter, a search-icon tap, a pop-up confirm or a chip
 * removal. ListSearchPopView is the source of the filter values, so after each filter change the
 * fields are re-read from it. After a confirm, the chip list is rebuilt from its toListContent().
 * initSearch must run before setDateSearchTitle, and setSearchDateLimitAndDefault only takes
 * effect if called before initSearch.
 */
package com.ixrenix.apaas.engine.newapproval.ui.view

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.engine.newapproval.R
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.manager.IconDataManager

class NuListSearchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Read only once, inside initSearchView; when true, the pop-up is built with its limits and
     * defaults and an initial search fires with reload false.
     */
    private var isLimit: Boolean = false
    private lateinit var editText: EditText
    private lateinit var newFilterList: RecyclerView
    private lateinit var btnSearch: ImageView//内容搜索的图标按钮
    private lateinit var btnRefresh: View //最右侧的条件搜索按钮
    /**
     * Receives the keyword, begin date, end date, creator (fed from types), status and a reload
     * flag; it stays null until initSearch, so earlier events invoke nothing.
     */
    var searchCallback: ((query: String, beginDate: String, endDate: String, creator: String, status: String, reload: Boolean) -> Unit)? =
        null
    /**
     * Created only in initSearchView; touching it before initSearch, for example through
     * setDateSearchTitle, throws UninitializedPropertyAccessException.
     */
    lateinit var searchView: ListSearchPopView
    /**
     * These fields hold the filter state sent with every callback; all start empty and are
     * overwritten from the pop-up after each confirm or chip removal.
     */
    var queryStr = ""
    var beginDate = ""
    var endDate = ""
    var types = ""
    var status = ""

    init {
        // attachToRoot is true, so this FrameLayout becomes the parent and the findViewById calls
        // below search the inflated layout.
        LayoutInflater.from(context).inflate(R.layout.newapproval_list_search_item, this, true)

        editText = findViewById(R.id.formview_searchbar_edt)
        newFilterList = findViewById(R.id.list_pick)
        btnSearch = findViewById<ImageView>(R.id.btn_content_search).apply {
            // The icon is tinted with the primary color; if getIcon returns null, the ImageView
            // keeps whatever drawable the layout gave it.
            val bitmap =
                IconDataManager.getIcon(context, "search", context.getColor(R.color.primary), 90)
            bitmap?.let {
                val drawable = BitmapDrawable(it)
                setImageDrawable(drawable)
            }
        }

        findViewById<ImageView>(R.id.btn_filter_img).apply {
            val bitmap = IconDataManager.getIcon(
                context,
                "filter-more",
                context.getColor(R.color.primary),
                90
            )
            bitmap?.let {
                val drawable = BitmapDrawable(it)
                setImageDrawable(drawable)
            }
        }

        btnRefresh = findViewById(R.id.btn_search)

    }

    /**
     * The callback is stored before initSearchView runs, because with the limit flag set that
     * method invokes it immediately.
     */
    fun initSearch(search: (query: String, beginDate: String, endDate: String, creator: String, status: String, reload: Boolean) -> Unit) {
        this.searchCallback = search
        configSearchEditText()
        initSearchView()
    }

    fun setDateSearchTitle(title: String) {
        searchView.dateSearchTitle.text = title
    }

    /**
     * Only sets the flag, which initSearchView reads once when it builds the pop-up, so calling
     * this after initSearch has no effect.
     */
    fun setSearchDateLimitAndDefault() {
        isLimit = true
    }

    private fun configSearchEditText() {
        //输入框回调
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                // Keeps queryStr in step with every edit, so the search icon and the filter
                // actions send the latest text.
                queryStr = s.toString()
            }
        })
        //输入框按下回车键回调
        editText.setOnKeyListener(View.OnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)
            {
                //queryStr 已在输入框回调时放进去了，这里再重新赋值一次
                queryStr = editText.text.toString()
                // Reached only for Enter's key-down, so one press starts one search.
                searchCallback?.invoke(queryStr, beginDate, endDate, types, status, true)
                //隐藏键盘
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(editText.windowToken, 0)
                // Returning true consumes Enter so the EditText does no further handling of it;
                // every other key returns false and is handled normally.
                return@OnKeyListener true
            }
            false
        })
    }

    /**
     * Each Triple's second value is the chip label; the whole Triple is handed back unchanged to
     * itemClickCallback when its chip is tapped.
     */
    private class FilterPickerAdapter(val itemClickCallback: ((Triple<Int, String, Any>) -> Unit)) :
        RecyclerView.Adapter<FilterPickerAdapter.FilterVH>() {
        class FilterVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val name = itemView.findViewById<TextView>(R.id.name)
            val del = itemView.findViewById<ImageView>(R.id.ic_del)
        }

        /**
         * Owned by the adapter but filled directly by the enclosing view, which calls
         * notifyDataSetChanged after every change.
         */
        val filterList = mutableListOf<Triple<Int, String, Any>>()
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterVH {
            return FilterVH(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.nu_item_filter_circle_pick, parent, false
                )
            )
        }

        override fun onBindViewHolder(holder: FilterVH, position: Int) {
            filterList[position].second.let {
                IconDataManager.getIcon(
                    holder.itemView.context,
                    "close",
                    ColorUtil.parseColor("#c9c9c9"),
                    160
                )?.apply {
                    val drawable = BitmapDrawable(this)
                    holder.del.setImageDrawable(drawable)
                }
                holder.name.text = it
                // 多行文本使用较小字号
                if (it.contains("\n")) {
                    holder.name.textSize = 10F
                } else {
                    holder.name.textSize = 14F
                }
                // 点击即移除该筛选条件
                holder.itemView.setOnClickListener {
                    // The callback runs before removal, so it receives the tapped entry while it
                    // is still in the list; notifyDataSetChanged then rebinds every remaining
                    // chip.
                    itemClickCallback.invoke(filterList[position])
                    filterList.removeAt(position)
                    notifyDataSetChanged()
                }
            }
        }

        override fun getItemCount(): Int {
            return filterList.size
        }

    }

    private fun initSearchView() {
        // On a chip removal the adapter hands its Triple to modifySelections, then every filter
        // field is re-read from the pop-up and a search runs with reload true; the chips are only
        // shortened by the adapter, not rebuilt here.
        val filterAdapter = FilterPickerAdapter { selection ->
            searchView.let {
                searchView.modifySelections(selection)
                val dateParams = searchView.getDateParams()
                beginDate = dateParams.first
                endDate = dateParams.second

                types = searchView.getTypeParams()
                status = searchView.getStatusParams()

            }
            searchCallback?.invoke(queryStr, beginDate, endDate, types, status, true)
        }

        newFilterList.layoutManager = LinearLayoutManager(
            context, RecyclerView.HORIZONTAL, false
        )
        newFilterList.adapter = filterAdapter
        //--------------------以下是弹出条件搜索的内容------------------
        searchView = ListSearchPopView()
        // The limit flag is applied before initContent builds the pop-up content.
        searchView.setLimitAndDefault(isLimit).initContent(context)

        if (isLimit) { //如果有限制，则可以直接赋值

            searchView.let {
                val dateParams = searchView.getDateParams()
                beginDate = dateParams.first
                endDate = dateParams.second

                types = searchView.getTypeParams()
                status = searchView.getStatusParams()

                filterAdapter.filterList.clear()
                // Fills the chips from the pop-up's default selections so they match the values
                // about to be searched.
                filterAdapter.filterList.addAll(it.toListContent())
                filterAdapter.notifyDataSetChanged()
            }
            // reload false marks this first automatic search; every user-triggered search in this
            // class passes true.
            searchCallback?.invoke(queryStr, beginDate, endDate, types, status, false)
        }

        btnSearch.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(view: View?) {
                // Sends the stored values without re-reading the pop-up, so changes made there
                // without confirming are not included.
                searchCallback?.invoke(queryStr, beginDate, endDate, types, status, true)
            }
        })

        btnRefresh.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(view: View) {
                // Only onConfirm does any work, so closing the pop-up without confirming leaves
                // the fields and chips unchanged.
                searchView
                    .showSearchWindow(view, object : PopSearchAction {
                        override fun onClose() {
                        }

                        override fun onConfirm() {
                            searchView.let {
                                val dateParams = searchView.getDateParams()
                                beginDate = dateParams.first
                                endDate = dateParams.second

                                types = searchView.getTypeParams()
                                status = searchView.getStatusParams()

                                // The chips are rebuilt from scratch from the pop-up's current
                                // selections, replacing whatever the strip showed before.
                                filterAdapter.filterList.clear()
                                filterAdapter.filterList.addAll(it.toListContent())
                                filterAdapter.notifyDataSetChanged()

                            }
                            searchCallback?.invoke(queryStr, beginDate, endDate, types, status, true)
                        }

                        override fun onShow() {
                        }
                    })
            }
        })


    }

}
