/*
 * Drives a tabbed feed view. Each tab is built from a dimension row and keeps its own paged list
 * of cards, and taps on cards are forwarded as events configured on the model. viewDidLoad
 * installs the view callback and fires the onload event. The engine then answers through
 * updateValue, keyed by entity name, and updateView routes each answer to a handler. Those
 * handlers rebuild the tabs, append a page, or patch one card found by content id. While an event
 * runs, the engine reads its parameters back through fetchValue, so click handlers must set
 * focusPosition or commentFetchValue before they start the event.
 */
package com.ixrenix.quarora.form.viewmodel

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.viewmodel.PagingModel
import com.ixrenix.apaas.base.component.vm.DataVM
import com.ixrenix.apaas.base.component.vm.MemoryVM
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ComplexValueProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.photolib.QuaroraPhotoService
import com.ixrenix.apaas.vm.viewmodel.FormControlViewModel
import com.ixrenix.quarora.form.activity.WorkMomentsDetailActivity
import com.ixrenix.quarora.form.model.WorkMomentsBean
import com.ixrenix.quarora.form.model.entity.WorkMomentsListBean
import com.ixrenix.quarora.form.view.WorkMomentsView
import org.json.JSONObject

class WorkMomentsViewModel : FormControlViewModel(), SimpleValueProtocol,
    ComplexValueProtocol {

  /**
   * Entity name whose answers go to handleContentList. The keys below are also compared in
   * getFiledValue to choose where field values come from.
   */
  private val TAB_CONTENT_KEY = "kx_gzq_content"
  /**
   * 个性化维度
   */
  private val DIMENSION_KEY = "kx_gzq_dimindividuation"

  /**
   * 点赞
   */
  private val TAB_CONTENT_LIKE = "kx_gzq_like"

  /**
   * 评论
   */
  private val TAB_CONTENT_COMMENT = "kx_gzq_comment"

  /**
   * 删除
   */
  private val TAB_CONTENT_DELETE = "kx_gzq_delete"

  /**
   * 收藏
   */
  private val TAB_CONTENT_COLLECT = "kx_gzq_collect"

  /**
   * 删除=删除评论
   */
  private val TAB_CONTENT_DELETE_COMMENT = "kx_gzq_delete_comment"

  /**
   * 维度张范元素数据。
   */
  private val dimensionList: MutableList<DimensionItem> = mutableListOf()
  /**
   * Holds the same DimensionItem objects as dimensionList, keyed by identifier. If two rows share
   * an identifier, both stay in the list but only the later one is kept in this map.
   */
  private val dimensionMap: MutableMap<String, DimensionItem> = mutableMapOf()

  /**
   * Tab that is selected now. fetchValue and fetchContentList act on it. handleDimension sets it
   * to the first tab, and cleanData sets it back to null.
   */
  private var currentDimension: DimensionItem? = null

  /**
   * Tab that the last content request was sent for. Content answers are stored into it.
   */
  private var contentDimension: DimensionItem? = null

  /**
   * Row of the card tapped last, read by fetchValue for the FOCUSED scope. It is not range checked
   * here; a row past the end reads as null, so the default value or "" is used instead.
   */
  private var focusPosition = 0

  /**
   * JSON text handed over by a comment or delete-comment tap, parsed again in getCommenValue for
   * every property the engine asks for.
   */
  private var commentFetchValue : String ?= null

  public override fun clone(): Any {
    return super.clone()
  }

  override fun initView(context: Context): FormViewBehavior<*> {
    return WorkMomentsView(context)
  }

  /**
   * clearData=1 empties the rows and page counters of every tab and refreshes each tab's list. The
   * tabs themselves remain, and any other property only goes to super.
   */
  override fun setProperty(property: String?, value: String?) {
    super.setProperty(property, value)

    if (property == "clearData" && value == "1") {
      for (dimensionItem in dimensionList) {
        dimensionItem.resetPageIndex()
        if (behavior != null) {
          (behavior as WorkMomentsView).notifyDataSetChanged(dimensionItem.identifier)
        }
      }
    }
  }

  /**
   * The callback is installed before fetchDimension runs, so the view can already ask for tab
   * counts and titles when handleDimension notifies it.
   */
  override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
    super.viewDidLoad(formViewBehavior)

    (formViewBehavior as WorkMomentsView).setFunctionCode(getTheModel().deletecode,
        getTheModel().commentcode, getTheModel().deleterecordcode)
    // Tab queries read dimensionList by position, and list queries read dimensionMap by
    // identifier. An unknown position or identifier yields "", 0 or null rather than throwing.
    formViewBehavior.setCallBack(object : WorkMomentsView.WorkMomentsViewCallBack {
      override fun getTabCount(): Int {
        return dimensionList.size
      }

      override fun getTabTitleInPosition(position: Int): String {
        return if (position < dimensionList.size) {
          dimensionList[position].dimensionName
        } else {
          ""
        }
      }

      override fun getIdentifierInPosition(position: Int): String {
        return if (position < dimensionList.size) {
          dimensionList[position].identifier
        } else {
          ""
        }
      }

      // Loads a page only when the tab has no rows and has not stored a page since its last reset.
      // A tab that received an empty page has firstSet true, so it is not requested again when
      // reselected.
      override fun onTabSelected(position: Int) {
        if (position < dimensionList.size) {
          currentDimension = dimensionList[position]
          if (currentDimension?.dataSource.isNullOrEmpty() && currentDimension?.firstSet == false) {
            fetchContentList(true, true)
          }
        }
      }

      override fun getItemCount(identifier: String): Int {
        return dimensionMap[identifier]?.dataSource?.size ?: 0
      }

      // The inner return leaves getDataBean itself. The trailing null covers a position past the
      // end, and a missing identifier also yields null.
      override fun getDataBean(position: Int, identifier: String): WorkMomentsListBean? {
        return dimensionMap[identifier]?.let {
          if (position < it.dataSource.size) {
            return it.dataSource[position]
          }

          null
        }
      }

      // The identifier argument is not used; refresh always acts on currentDimension, going back
      // to page 0 here and moving to the next page in onFooterRefresh.
      override fun onHeaderRefresh(identifier: String) {
        fetchContentList(true, true)
      }

      override fun onFooterRefresh(identifier: String) {
        fetchContentList(false, true)
      }

      override fun onClickedSetting() {
        executeSettingEvent()
      }

      // Every tap handler records the row before starting the event, so a FOCUSED fetchValue made
      // during that event reads this card.
      override fun onClickedDeleteButton(position: Int, identifier: String) {
        this@WorkMomentsViewModel.focusPosition = position
        executeDeleteEvent(position, identifier)
      }

      override fun onClickedImage(position: Int, imagePosition: Int, identifier: String) {
        this@WorkMomentsViewModel.focusPosition = position
        showImageBrowser(position, imagePosition, identifier)
      }

      override fun onClickedLikeButton(position: Int, identifier: String, isSelect: Boolean) {
        this@WorkMomentsViewModel.focusPosition = position
        executeLikeEvent(position, identifier, isSelect)
      }

      override fun onClickedCommentButton(
        position: Int, identifier: String, isSelect: Boolean, params: String
      ) {
        this@WorkMomentsViewModel.focusPosition = position
        executeCommentEvent(position, identifier, isSelect, params)
      }

      override fun onClickedDeleteCommentButton(
        position: Int, identifier: String, params: String
      ) {
        this@WorkMomentsViewModel.focusPosition = position
        executeDeleteCommentEvent(position, identifier, params)
      }

      // Opens the detail screen, passing the content id and the model's delete-record code as
      // extras.
      override fun onClickedOpenCommentDetail(contentId: String?) {
        context.startActivity(Intent(context, WorkMomentsDetailActivity::class.java).apply {
          putExtra("workmoment", contentId)
          putExtra("deleterecordcode", getTheModel().deleterecordcode)
        })
      }

      override fun onClickedCollectButton(position: Int, identifier: String, isSelect: Boolean) {
        this@WorkMomentsViewModel.focusPosition = position
        executeCollectEvent(position, identifier, isSelect)
      }

      override fun onClickedLikeUsers(position: Int, identifier: String) {
        this@WorkMomentsViewModel.focusPosition = position
        toggleLikeUsersStatus(position, identifier)
      }
    })

    fetchDimension()
  }

  /**
   * Returns a raw attribute of the selected tab, looked up by component name; "" when no tab is
   * selected or the key is absent.
   */
  override fun fetchValue(propertyMixture: GetterPropertyMixture?): String? {
    return currentDimension?.getMemoryValue(propertyMixture?.component ?: "") ?: ""
  }

  /**
   * Picks the meta value stored under the setter's keyName and routes it, together with its paging
   * model, through updateView.
   */
  override fun updateValue(value: UpdateValue, setterMixture: SetterMixture?) {
    updateView(setterMixture?.keyName ?: "",
        UpdateValue(value.fetchMetaValue(setterMixture?.keyName ?: "")), value.pagingModel)
  }

  /**
   * For any scope other than FOCUSED, builds one map per row of the current tab; with 3 rows the
   * result is a list of 3 maps. FOCUSED gives a single map for focusPosition. Either result is
   * wrapped under the getter's keyName.
   */
  override fun fetchValue(getterMixture: GetterMixture?): FetchedValue {
    val res: Any? = if (getterMixture?.getScope() != GetterMixture.ScopeType.FOCUSED) {
      val list = mutableListOf<Map<String, Any?>>()
      val size = currentDimension?.dataSource?.size ?: 0
      for (i in 0 until size) {
        list.add(getFiledValue(getterMixture, i))
      }
      list
    } else {
      getFiledValue(getterMixture, focusPosition)
    }

    return FetchedValue(mapOf(Pair(getterMixture?.keyName ?: "", res)) as Map<String, Any>)
  }

  override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {

  }

  /**
   * Entity names not listed here are ignored. A null conversion becomes an empty collection, so
   * the map handlers return early, while an empty list still counts as a page.
   */
  private fun updateView(entityName: String, data: UpdateValue, pagingModel: PagingModel? = null) {
    when (entityName) {
      TAB_CONTENT_KEY -> handleContentList(data.convertToList() as List<Map<String, Any>>? ?: emptyList(), pagingModel)
      DIMENSION_KEY -> handleDimension(data.convertToList() as List<Map<String, Any>>? ?: emptyList())
      TAB_CONTENT_LIKE -> handleLike(data.convertToMap() ?: emptyMap())
      TAB_CONTENT_COLLECT -> handleCollect(data.convertToMap() as Map<String, Any>? ?: emptyMap())
      TAB_CONTENT_COMMENT -> handleComment(data.convertToMap() as Map<String, Any>? ?: emptyMap())
      TAB_CONTENT_DELETE -> handleDelete(data.convertToMap() as Map<String, Any>? ?: emptyMap())
      TAB_CONTENT_DELETE_COMMENT -> handleDeleteComment(data.convertToMap() as Map<String, Any>? ?: emptyMap())
    }
  }

  /**
   * 个性化维度
   */
  private fun handleDimension(data: List<Map<String, Any>>) {
    // cleanData resets the old tabs and refreshes their lists before they are removed, then each
    // row becomes a new tab registered in both collections.
    dimensionList.apply {
      cleanData()
      for (map in data) {
        DimensionItem(map).also {
          add(it)
          dimensionMap[it.identifier] = it
        }
      }
    }

    // With no rows, currentDimension stays null after cleanData, and fetchContentList then does
    // nothing. The bar scrolls only past 4 tabs: 5 tabs scroll, 4 do not.
    if (dimensionList.size > 0) {
      currentDimension = dimensionList[0]
    }

    (behavior as WorkMomentsView).setTabScrollable(dimensionList.size > 4)
    (behavior as WorkMomentsView).notifyDataSetChanged()
    (behavior as WorkMomentsView).setDefaultTab(0)
  }

  /**
   * 清空数据
   */
  private fun cleanData() {
    // Notifies while the old identifiers are still known, so the view drops their rows before the
    // tabs disappear.
    for (dimensionItem in dimensionList) {
      dimensionItem.resetPageIndex()
      if (behavior != null) {
        (behavior as WorkMomentsView).notifyDataSetChanged(dimensionItem.identifier)
      }
    }

    dimensionList.clear()
    dimensionMap.clear()

    // With both cleared, a content answer that arrives late, after the tabs were rebuilt empty, is
    // dropped by the return in handleContentList.
    currentDimension = null
    contentDimension = null
  }

  /**
   * 工作圈列表
   */
  private fun handleContentList(data: List<Map<String, Any>>, pagingModel: PagingModel?) {
    // Prefers the tab the request was sent for, so switching tabs before the answer arrives does
    // not put rows into the wrong tab.
    val dimension = contentDimension ?: currentDimension ?: return

    val list = mutableListOf<WorkMomentsListBean>()
    for (map in data) {
      list.add(WorkMomentsListBean(map))
    }

    // Page 0, or an answer without paging (the whole list), means a fresh list, so earlier rows
    // are cleared. Any other page is appended by setDataSource.
    if (pagingModel == null || pagingModel.pageIndex == 0) {
      dimension.resetPageIndex()
    }

    val noMore = if (pagingModel == null) {
      false
    } else {
      // For pageIndex 1, pageSize 20 and itemCount 40, 2 * 20 >= 40, so the footer shows there is
      // no more. Without a paging model this is always false.
      (pagingModel.pageIndex + 1) * pagingModel.pageSize >= pagingModel.itemCount
    }
    // Appends to the tab's rows; after the reset above, that makes up the whole list.
    dimension.setDataSource(list)

    (behavior as WorkMomentsView).notifyDataSetChanged(dimension.identifier)
    (behavior as WorkMomentsView).setNoMore(dimension.identifier, noMore)
  }

  /**
   * 收藏
   */
  private fun handleCollect(data: Map<String, Any>) {
    // Looks up the card by dimensionId and contentId, copies the collect flag onto it, then
    // replaces the card with itself, which only triggers a refresh of that row. If no card
    // matches, current is null and nothing changes.
    if (data.isEmpty()) return

    val bean = WorkMomentsListBean(data)
    val current = dimensionMap[bean.dimensionId]?.dataSource?.firstOrNull {
      it.contentId == bean.contentId
    }
    if (current != null) {
      current.isCollect = bean.isCollect
      current.dimensionId = bean.dimensionId
    }

    replaceItem(current)
  }

  /**
   * 点赞
   */
  private fun handleLike(data: Map<String, Any?>) {
    // Same lookup as handleCollect. It also clears the cached like-users text so it is built again
    // from the new user list. If the card's likeUsers is null, the list is left as it is.
    if (data.isEmpty()) return

    val bean = WorkMomentsListBean(data)
    val current = dimensionMap[bean.dimensionId]?.dataSource?.firstOrNull {
      it.contentId == bean.contentId
    }
    if (current != null) {
      current.isLike = bean.isLike
      current.dimensionId = bean.dimensionId
      current.clearLikeUsersUnexpandDisplayString()
      current.likeUsers?.clear()
      current.likeUsers?.addAll(bean.likeUsers)
    }

    replaceItem(current)
  }

  /**
   * 评论
   */
  private fun handleComment(data: Map<String, Any>) {
    // The answer replaces the whole card. DimensionItem.replaceItem carries over its expanded
    // state.
    if (data.isEmpty()) return

    val bean = WorkMomentsListBean(data)
    replaceItem(bean)
  }

  /**
   * 删除
   */
  private fun handleDelete(data: Map<String, Any>) {
    // Removes the first card with the same contentId from its tab, and tells the view that
    // position only when a card was found.
    if (data.isEmpty()) return

    val bean = WorkMomentsListBean(data)
    dimensionMap[bean.dimensionId]?.let {
      val position = it.deleteItem(bean)
      if (position != -1) {
        (behavior as WorkMomentsView).deleteItem(bean.dimensionId, position)
      }
    }
  }

  /**
   * 删除评论
   */
  private fun handleDeleteComment(data: Map<String, Any>) {
    if (data.isEmpty()) return

    val bean = WorkMomentsListBean(data)
    replaceItem(bean)
  }

  /**
   * Does nothing for a null bean, an unknown dimension, or a card that is not in the tab.
   */
  private fun replaceItem(bean: WorkMomentsListBean?) {
    bean ?: return
    dimensionMap[bean.dimensionId]?.let { dimension ->
      val position = dimension.replaceItem(bean)
      if (position != -1) {
        (behavior as WorkMomentsView).notifyItemChanged(bean.dimensionId, position)
      }
    }
  }

  /**
   * The position and identifier arguments of these event methods are unused; the event reads its
   * data through fetchValue. The setting and delete events run without a null check, while like,
   * comment, delete-comment and collect return when their event is not set.
   */
  private fun executeSettingEvent() {
    execEvent2(getTheModel().linkToSettingEvent)
  }

  private fun executeDeleteEvent(position: Int, identifier: String) {
    execEvent2(getTheModel().deleteEvent)
  }

  private fun executeLikeEvent(position: Int, identifier: String, isSelect: Boolean) {
    val event = getTheModel().likeEvent ?: return
    execEvent2(event)
  }

  private fun executeCommentEvent(
    position: Int, identifier: String, isSelect: Boolean, params: String
  ) {
    // Stored before the event starts so that getCommenValue can parse it while the event reads its
    // parameters.
    commentFetchValue = params
    val event = getTheModel().commentEvent ?: return
    execEvent2(event)
  }

  private fun executeDeleteCommentEvent(position: Int, identifier: String, params: String) {
    commentFetchValue = params
    val event = getTheModel().deleteCommentEvent ?: return
    execEvent2(event)
  }

  private fun executeCollectEvent(position: Int, identifier: String, isSelect: Boolean) {
    val event = getTheModel().collectEvent ?: return
    execEvent2(event)
  }

  /**
   * Flips the expanded state of the like-users line and refreshes only that row; an unknown tab or
   * a row past the end is ignored.
   */
  private fun toggleLikeUsersStatus(position: Int, identifier: String) {
    dimensionMap[identifier]?.let {
      if (position < it.dataSource.size) {
        it.dataSource[position].apply {
          isExpand = !isExpand
          if (behavior != null) {
            (behavior as WorkMomentsView).notifyItemChanged(identifier, position)
          }
        }
      }
    }
  }

  /**
   * 请求个性化维度
   */
  private fun fetchDimension() {
    // The result flag is ignored. With isManual false, fetchContentList only resets the current
    // tab's page and rows and sends no request.
    execEvent2(model.onloadEvent, object : EventCompletionCallback {
      override fun handler(result: Boolean) {
        fetchContentList(true, false)
      }
    })
  }

  /**
   * 请求Tab列表
   */
  private fun fetchContentList(
    isFromHeader: Boolean, isManual: Boolean
  ) {
    // Nothing can be loaded without a selected tab.
    if (currentDimension == null) return

    // Header resets to page 0 and clears the rows; footer advances the page, so a tab on page 1
    // requests page 2.
    if (isFromHeader) {
      currentDimension?.resetPageIndex()
      if (behavior != null) {
        (behavior as WorkMomentsView).notifyDataSetChanged(currentDimension!!.identifier)
      }
    } else {
      currentDimension?.nextPage()
    }

    if (!isManual) return

    // Pins the target tab so handleContentList stores the answer there even if the user switches
    // tabs.
    contentDimension = currentDimension
    val pageIndex = currentDimension?.pageIndex

    // The page index goes to the event as memory data named after the paging model.
    val pagingModel = PagingModel(pageIndex ?: 0, 0)
    val dataModels = ArrayList<DataVM>()
    dataModels.add(MemoryVM(pagingModel.name, pagingModel.toHashMap()))
    val event = getTheModel().tabOnLoadEvent
    execEvent2(event, dataModels, object : EventCompletionCallback {
      override fun handler(result: Boolean) {
        // Reads currentDimension when the event completes: it stops the footer spinner when that
        // tab's page is above 0, and the header spinner otherwise.
        if (currentDimension == null) return

        if (currentDimension!!.pageIndex > 0) {
          (behavior as WorkMomentsView).stopFooterRefresh(currentDimension!!.identifier)
        } else {
          (behavior as WorkMomentsView).stopHeaderRefresh(currentDimension!!.identifier)
        }
      }
    })
  }

  /**
   * Shows all photos of the card, starting at imagePosition. A row or image index past the end is
   * ignored, and the viewer callback does nothing.
   */
  private fun showImageBrowser(position: Int, imagePosition: Int, identifier: String) {
    dimensionMap[identifier]?.let {
      if (position < it.dataSource.size) {
        val bean = it.dataSource[position]
        if (imagePosition >= bean.photos.size) return
        val uris = bean.photos.map { value ->
          value.getImageUri()
        }
        QuaroraPhotoService.show(context, uris, true, imagePosition) { uri, position ->
        }
      }
    }
  }

  /**
   * For each property the engine asks for, the value comes from the comment JSON for the two
   * comment keys, and from the row at position otherwise. An empty value is replaced by the
   * evaluated defaultValue when one is set, and a value still null is stored as "".
   */
  private fun getFiledValue(
    getter: GetterMixture?,
    position: Int
  ): MutableMap<String, Any?> {
    val value = mutableMapOf<String, Any?>()
    getter?.properties?.forEach { paramField ->
      var fieldValue =if (getter.keyName==TAB_CONTENT_COMMENT) {
        getCommenValue(paramField)
      }else if (getter.keyName==TAB_CONTENT_DELETE_COMMENT) {
        getCommenValue(paramField)
      }else{
        currentDimension?.getRawValue(position, paramField.keyName)
      }
      if (TextUtils.isEmpty(fieldValue)
          && !TextUtils.isEmpty(paramField.defaultValue)
      ) {
        fieldValue = parseLogicExpressionNoException(paramField.defaultValue)
      }
      value[paramField.keyName] = fieldValue ?: ""
    }
    return value
  }


  /**
   * A key absent from the JSON gives "". A present dimensionid is answered with the selected tab's
   * identifier rather than the JSON value.
   */
  private fun getCommenValue(
      paramField: GetterPropertyMixture
  ):String{
    val jsonObject = JSONObject(commentFetchValue)

    if (!jsonObject.has(paramField.keyName)) return ""
    return if (paramField.keyName=="dimensionid"){
      currentDimension!!.identifier
    }else{
      jsonObject[paramField.keyName].toString()
    }
  }

  /**
   * Casts the engine's model to the bean holding this control's event and function-code settings.
   */
  private fun getTheModel() = model as WorkMomentsBean


  /**
   * One tab: its raw attributes, its loaded cards, a page counter and a flag recording whether a
   * page was stored since the last reset.
   */
  private class DimensionItem(data: Map<String, Any>?) {
    /**
     * 原始属性的值。
     */
    val dataMap: MutableMap<String, MemoryVM> = mutableMapOf()

    /**
     * 卡片数据。
     */
    val dataSource: MutableList<WorkMomentsListBean> = mutableListOf()

    /**
     * Changed only by nextPage and resetPageIndex.
     */
    var pageIndex: Int = 0
      private set

    /**
     * True after any page is stored, even an empty one; resetPageIndex makes it false again.
     * onTabSelected reads it.
     */
    var firstSet: Boolean = false

    /**
     * Read from dataMap on every access; "" when the attribute is missing.
     */
    val dimensionName: String
      get() = dataMap["dimensionname"]?.fetchStringValue() ?: ""

    val identifier: String
      get() = dataMap["dimensionid"]?.fetchStringValue() ?: ""

    /**
     * Each attribute is wrapped in a MemoryVM under its own key; a null map leaves the tab with no
     * attributes.
     */
    init {
      for (key in data?.keys ?: emptySet()) {
        dataMap[key] = MemoryVM(key, data?.get(key))
      }
    }

    fun nextPage() {
      this.pageIndex++
    }

    /**
     * Also clears the cards, so a reset is how a tab is emptied before a fresh first page.
     */
    fun resetPageIndex() {
      this.pageIndex = 0
      firstSet = false
      dataSource.clear()
    }

    fun getMemoryValue(key: String): String {
      return dataMap[key]?.fetchStringValue() ?: ""
    }

    /**
     * A position past the end gives null. dimensionid is answered with the tab identifier rather
     * than a card field.
     */
    fun getRawValue(position: Int, key: String?): String? {
      if (position >= dataSource.size) return null
      return if (key != null && key == "dimensionid") {
        identifier
      } else {
        dataSource[position].getRawValue(key)
      }
    }

    /**
     * Adds to the existing cards rather than replacing them, and marks the tab as loaded.
     */
    fun setDataSource(newDataSource: List<WorkMomentsListBean>) {
      dataSource.addAll(newDataSource)
      firstSet = true
    }

    /**
     * Positions outside 0 until size are ignored.
     */
    fun removeItem(position: Int) {
      if (position < dataSource.size && position >= 0) {
        dataSource.removeAt(position)
      }
    }

    /**
     * Only the first card with the same contentId is replaced. The new bean keeps that card's
     * expanded state, and the method returns the index, or -1 when no card matches.
     */
    fun replaceItem(bean: WorkMomentsListBean): Int {
      val position = dataSource.indexOfFirst {
        it.contentId == bean.contentId
      }

      if (position != -1) {
        bean.isExpand = dataSource.removeAt(position).isExpand
        dataSource.add(position, bean)
      }

      return position
    }

    /**
     * Removes only the first card with the same contentId and returns its index, or -1.
     */
    fun deleteItem(bean: WorkMomentsListBean): Int {
      val position = dataSource.indexOfFirst {
        it.contentId == bean.contentId
      }

      if (position != -1) {
        dataSource.removeAt(position)
      }
      return position
    }
  }
}
