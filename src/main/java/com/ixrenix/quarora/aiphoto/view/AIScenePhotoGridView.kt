/*
 * Hosts a grid form field whose cells are groups of AI-checked photos, one group per camera
 * capture. A tap on the add cell passes a debounce and a chain of switch, SDK-init and
 * offline-model checks before the scene camera opens; its result is handled on the main thread.
 * doDetect runs each new group through a request chain (fake check, then store or SKU check, then
 * a closing step) whose RefreshListener pushes progress, deletions and refreshes back into the
 * grid. photoData is the source list for the adapter, and refreshView mirrors it into
 * viewModelDatas before notifying observers, the callback and the value listener. setControlBean
 * and setDeleteList must be called before any click or detection, since the fields they set are
 * lateinit.
 */
package com.ixrenix.quarora.aiphoto.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.ListAdapter
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.ixrenix.apaas.aiphotolib.R
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.view.OnValueChangeListener
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.photolib.core.WaterMark
import com.ixrenix.apaas.photolib.util.WaterMarkHandler
import com.ixrenix.apaas.servicese.exceptioninteraction.ExceptionAlert
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.extension.radomId
import com.ixrenix.apaas.servicese.flyeye.probe.CustomProbe
import com.ixrenix.apaas.servicese.storageservice.OSSStorageService
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.widget.view.FormNoScrollGridView
import com.ixrenix.apaas.widget.view.layout.NotRebuildViewProtocol
import com.ixrenix.apaas.widget.view.photo.CheatShowOperation
import com.ixrenix.apaas.widget.view.photo.OnPhotoListener
import com.ixrenix.apaas.widget.view.photo.PhotoQuality
import com.ixrenix.apaas.widget.view.photo.PhotoSource
import com.ixrenix.apaas.widget.view.photo.PhotoWaterMarkPosition
import com.ixrenix.apaas.widget.view.photo.PhotoWaterMarkStyle
import com.ixrenix.enginesdk.manager.AIManager
import com.ixrenix.enginesdk.manager.DownloadManager
import com.ixrenix.enginesdk.model.InterfaceTypeEnum
import com.ixrenix.quarora.ai.AISwitch
import com.ixrenix.quarora.aiphoto.AISplicePhotoViewCallBack
import com.ixrenix.quarora.aiphoto.remote.lifecycleScopeLaunch
import com.ixrenix.quarora.base.AiRequest
import com.ixrenix.quarora.base.AiRequestBase
import com.ixrenix.quarora.base.AiSceneRequest.RefreshListener
import com.ixrenix.quarora.base.AiSpliceGridViewBaseAdapter
import com.ixrenix.quarora.base.AiSpliceGridViewBaseAdapter.OnGridItemClickListener
import com.ixrenix.quarora.bean.AIImageUri
import com.ixrenix.quarora.bean.AIPhotoValue
import com.ixrenix.quarora.bean.AIPhotoViewModelData
import com.ixrenix.quarora.bean.AiDetectCount
import com.ixrenix.quarora.form.model.AISplicePhotoBean
import com.ixrenix.quarora.form.viewmodel.OnExifMapChangeListener
import com.ixrenix.quarora.imp.AiSceneFakeListPhotoRequest
import com.ixrenix.quarora.imp.AiSceneSkuListPhotoRequest
import com.ixrenix.quarora.imp.AiSceneStoreListPhotoRequest
import com.ixrenix.quarora.interfaces.OnEventListener
import com.ixrenix.quarora.utils.AIQuaroraPhotoService
import com.ixrenix.quarora.widget.AITipDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.dalrezo.aidetect.XwAiSdk

class AIScenePhotoGridView : FormNoScrollGridView, FormViewBehavior<MutableList<List<AIPhotoValue>>>,
    NotRebuildViewProtocol {
  private var onValueChangeListener: OnValueChangeListener? = null
  private var viewObservable: ViewObservable? = null

  companion object {
    /**
     * Upper bound on groups used when no other maximum is set; the add cell stays enabled below
     * it.
     */
    private const val DefaultMaxCount = 999
    /**
     * Minimum gap in milliseconds between two add taps for the second one to be acted on.
     */
    private const val ANGLE_DETECT_TIME_INTERVAL = 1000
  }

  /**
   * Each element is one grid cell holding all photos of a single capture; the adapter and every
   * index-based handler work on this list.
   */
  var photoData = mutableListOf<List<AIPhotoValue>>()
  var maxPhotoCount = DefaultMaxCount
  var crop = false
  lateinit var deletePhotoData: MutableList<AIPhotoViewModelData>
  var fileName: String? = null
  private var adapter: PhotoAdapter? = null
  var quality = PhotoQuality.Compress_No
  var source = PhotoSource.Camera
  var listener: OnPhotoListener? = null
  /**
   * Must be set through setControlBean before any click or detection path runs; reading it earlier
   * throws UninitializedPropertyAccessException.
   */
  internal lateinit var aiSplicePhotoBean: AISplicePhotoBean
  internal lateinit var aiDetectCount: AiDetectCount
  var waterMarkHandler: WaterMarkHandler? = null
  /**
   * The three watermark settings below are copied into each WaterMark built by restWatermakr.
   */
  var waterMarkStyle = PhotoWaterMarkStyle.CLEAR.value
  var watermarkcomposite = "blended"
  var watermarkposition = PhotoWaterMarkPosition.BOTTOM.value
  var rule: String? = null
  private var isTablePhoto = false
  /**
   * Holds the timestamps of the previous and the current add tap, used by onAddClick to drop quick
   * repeats.
   */
  private val sensorTime = LongArray(2)
  private var guideURL: String? = null
  var filePath: String? = null
  var mReadonly = false
  internal var eventListener: OnEventListener<List<String>>? = null
  private var callBack: AISplicePhotoViewCallBack? = null
  /**
   * Index-aligned mirror of photoData as view-model objects; it is reported to observers and the
   * callback, and existing entries are updated in place rather than replaced.
   */
  private val viewModelDatas = mutableListOf<MutableList<AIPhotoViewModelData>>()
  /**
   * Maps a group's list hashCode, taken when doDetect starts, to its request chain so a long-press
   * delete can cancel it.
   */
  private val buildManagerMap = HashMap<Int, AiRequestBase<List<AIPhotoValue>>?>()
  private var token: String? = null
  private var tenantCode: String? = null
  /**
   * One random id per view, passed to every detection call and attached to every probe log so they
   * can be grouped.
   */
  val groupId = FlyEye.radomId()

  var cheatShowOperation: CheatShowOperation? = null

  var viewResource = R.layout.item_ai_splice_photo_view
  private var onExifMapChangeListener: OnExifMapChangeListener? = null

  constructor(context: Context) : super(context) {
    init(context)
  }

  /**
   * Property initializers have already run here, so isTablePhoto is still false and the layout
   * attribute falls back to the plain item layout; init then hands that layout to the adapter.
   */
  constructor(context: Context, attr: AttributeSet?) : super(context, attr) {
    val typeArray = context.obtainStyledAttributes(attr, R.styleable.PhotoGridView)
    viewResource = if (isTablePhoto)
      typeArray.getResourceId(
        R.styleable.PhotoGridView_itemLayout,
        R.layout.item_ai_splice_photo_sheet_view
      ) else typeArray.getResourceId(R.styleable.PhotoGridView_itemLayout, R.layout.item_ai_splice_photo_view)
    typeArray.recycle()
    init(context)
  }

  fun getCurrentAdapter(): PhotoAdapter? {
    return adapter
  }

  fun setAdapter(adapter: PhotoAdapter?) {
    this.adapter = adapter
  }

  @JvmName("setCrop1")
  fun setCrop(crop: Boolean) {
    this.crop = crop
  }

  @JvmName("setQuality1")
  fun setQuality(quality: PhotoQuality) {
    this.quality = quality
  }

  @JvmName("setWaterMarkHandler1")
  fun setWaterMarkHandler(waterMarkHandler: WaterMarkHandler?) {
    this.waterMarkHandler = waterMarkHandler
  }

  @JvmName("setSource1")
  fun setSource(source: PhotoSource) {
    this.source = source
  }

  fun setOnPhotoListener(listener: OnPhotoListener?) {
    this.listener = listener
  }

  fun setOnValueChangeListener(onValueChangeListener: OnValueChangeListener?) {
    this.onValueChangeListener = onValueChangeListener
  }

  fun setViewObservable(viewObservable: ViewObservable?) {
    this.viewObservable = viewObservable
  }

  fun setTablePhoto(inline: Boolean) {
    isTablePhoto = inline
    viewResource = if (isTablePhoto) R.layout.item_ai_splice_photo_sheet_view else R.layout.item_ai_splice_photo_view
  }

  /**
   * Called from the constructor bodies, after all property initializers, so itemClickListener
   * already exists when PhotoAdapter registers it.
   */
  private fun init(context: Context) {
    adapter = PhotoAdapter(context, photoData)
    adapter!!.setReduceEnable(false)
    adapter?.setAddEnable(true)
    adapter?.setViewResource(viewResource)
    // The cast selects the grid's ListAdapter overload, attaching the adapter to the view instead
    // of only storing it in the field.
    setAdapter(adapter as ListAdapter?)
  }

  override fun getData(): FormViewData<MutableList<List<AIPhotoValue>>> {
    return FormViewData(photoData)
  }

  /**
   * photoData is cleared and refilled instead of reassigned, so the list instance given to
   * PhotoAdapter in init stays the one that holds the data; a null value leaves it empty, and no
   * listener is told of the change.
   */
  override fun refresh(formViewData: FormViewData<MutableList<List<AIPhotoValue>>>) {
    photoData.clear()
    formViewData.value?.let {
      photoData.addAll(it)
    }
    refreshView(false)
  }

  fun setUserInfo(token: String?, tenantCode: String?) {
    this.token = token
    this.tenantCode = tenantCode
  }

  fun setGuideURL(guideURL: String) {
    this.guideURL = guideURL
  }


  @SuppressLint("NotifyDataSetChanged")
  fun refreshView(isValueChange: Boolean) {
    adapter?.setReduceEnable(false)
    // Example: with maxPhotoCount 3 and three groups, or in read-only mode, the add cell is
    // hidden.
    adapter?.setAddEnable(!isReadOnly() && photoData.size < maxPhotoCount)
    adapter?.setUserInfo(token, tenantCode)
    adapter?.setViewResource(viewResource)
    adapter?.notifyDataSetChanged()
    addAiPhotoViewModelDataList()
    if (isValueChange) {
      viewObservable?.onViewDataChange(FormViewData(viewModelDatas))
    }
    if (isValueChange) {
      callBack?.onPhotoValueChange(viewModelDatas)
    }
    if (isValueChange && onValueChangeListener != null) {
      // An empty mirror is reported as an empty string, not as "[]".
      val value = if (viewModelDatas.size > 0) Gson().toJson(viewModelDatas) else ""
      onValueChangeListener?.onValueChange(value, "")
    }
    viewObservable?.onViewHeightChange()
  }

  override fun getView(): View? {
    return this
  }

  private val itemClickListener: OnGridItemClickListener<List<AIPhotoValue>> =
    object : OnGridItemClickListener<List<AIPhotoValue>> {
      override fun onAddClick() {
        System.arraycopy(sensorTime, 1, sensorTime, 0, sensorTime.size - 1)
        sensorTime[sensorTime.size - 1] = System.currentTimeMillis()
        // Example: a tap at 5000 ms followed by one at 5600 ms gives 600, below 1000, so the
        // second tap is ignored; ignored taps still replace the stored time, so steady rapid
        // tapping keeps being dropped.
        if (sensorTime[sensorTime.size - 1] - sensorTime[0] >= ANGLE_DETECT_TIME_INTERVAL) {
          //先判断AI SDK是否开启
          if (AISwitch.aiSpliceSwtich().not()) {
            AITipDialog.showInfo(
              context as Activity,
              "系统全局-AI配置-AI开关，为关闭状态，不可以使用AI相关功能，请联系管理员处理。"
            )
            return
          }
          //判断SDK 初始化情况
          if (!AISwitch.checkAiInit()) {
            val msg = XwAiSdk.getInstance().checkInit()
            AITipDialog.showError(context as Activity, msg)
            return
          }
          //判断识别类型
          if (isFakeDetect() || isDetect()) {
            //判断防伪离线模型下载情况
            if (isFakeDetect()) {
              val fakeDetectType = AIManager.getInstance().getDetectType(InterfaceTypeEnum.FAKE_PHOTO)
              // Any status other than 2 blocks the camera and shows the matching message; only
              // status 3 also starts a model download, and the tap still returns, so the user must
              // tap again once the model is ready.
              if (fakeDetectType != 2) {
                AITipDialog.showInfo(
                  context as Activity,
                  checkOffLineModelConfig(fakeDetectType)
                )
                //下载防伪离线模型
                if (fakeDetectType == 3) {
                  DownloadManager.getInstance()
                    .downMode(
                      { status, msg, progress, total ->
                        Log.d(
                          "downMode",
                          "status:$status msg: $msg progress:$progress total:$total"
                        )
                      }, InterfaceTypeEnum.FAKE_PHOTO
                    )
                }
                return
              }
            }
            //判断SKU离线模型下载情况
            if (isDetect()) {
              // detectType "4" checks the store-front model, "1" to "3" the SKU model, and any
              // other value ends with a configuration error.
              if (aiSplicePhotoBean.detectType.equals("4")) {
                //门头识别
                val storeDetectType = AIManager.getInstance().getDetectType(InterfaceTypeEnum.STORE_PLACE)
                if (storeDetectType != 2) {
                  AITipDialog.showInfo(
                    context as Activity,
                    checkOffLineModelConfig(storeDetectType)
                  )
                  if (storeDetectType == 3) {
                    DownloadManager.getInstance()
                      .downMode(
                        { status, msg, progress, total ->
                          Log.d(
                            "downMode",
                            "status:$status msg: $msg progress:$progress total:$total"
                          )
                        }, InterfaceTypeEnum.STORE_PLACE
                      )
                  }
                  return
                }
              } else if (aiSplicePhotoBean.detectType.equals("1") || aiSplicePhotoBean.detectType.equals("2") || aiSplicePhotoBean.detectType.equals("3")) {
                //sku识别
                val detectType = AIManager.getInstance().getDetectType(InterfaceTypeEnum.SKU)
                if (detectType != 2) {
                  AITipDialog.showInfo(context as Activity, checkOffLineModelConfig(detectType))
                  if (detectType == 3) {
                    DownloadManager.getInstance()
                      .downMode(
                        { status, msg, progress, total ->
                          Log.d(
                            "downMode",
                            "status:$status msg: $msg progress:$progress total:$total"
                          )
                        }, InterfaceTypeEnum.SKU
                      )
                  }
                  return
                }
              } else {
                AITipDialog.showError(context as Activity, "配置识别类型异常,请联系管理员!")
                return
              }
            }
          } else {
            AITipDialog.showError(context as Activity, "配置错误")
            return
          }
          // Reached only when every enabled check has a ready model.
          startAIDetect()
        }
      }

      override fun onAigcItemClick(position: Int, photoValues: List<AIPhotoValue>?) {
      }

      // An out-of-range position removes nothing but still refreshes and reports a value change.
      override fun onReduceClick(position: Int, photoValues: List<AIPhotoValue>?) {
        if (position < photoData.size) {
          photoData.removeAt(position)
        }
        refreshView(true)
      }

      override fun onItemClick(position: Int, photoValues: List<AIPhotoValue>?) {
      }

      // Deleting cancels the group's running request chain, copies its photos into deletePhotoData
      // (so setDeleteList must have been called) and removes it; a null photo list is looked up
      // under key 0.
      override fun onItemLongClick(position: Int, photoValues: List<AIPhotoValue>?) {
        if (!isReadOnly()) {
          AITipDialog.showAsk(context as Activity, "提示", "删除该图片？") {
            if (it == AITipDialog.ButtonType.POSITIVE) {
              val buildRequest = buildManagerMap[photoValues?.hashCode() ?: 0]
              buildRequest?.cancel()
              buildManagerMap.remove(photoValues?.hashCode() ?: 0)
              if (position < photoData.size) {
                val lists = photoData[position]
                deletePhotoData.addAll(lists.map { data ->
                  AIPhotoViewModelData(data)
                }.toMutableList())
                photoData.removeAt(position)
              }
              refreshView(true)
              listener?.onDelete(null, position)
            }
          }
        }
      }

      // Does nothing while any photo in the group is still being processed or when the group is
      // empty.
      override fun onItemClickAliYun(
        position: Int,
        photoValues: List<AIPhotoValue>,
        token: String?,
        tenantCode: String?,
        filePath: String?
      ) {
        //有图片正在处理时不响应点击
        val checkStatus = photoValues.find { model ->
          model.isDoing
        }
        if (checkStatus != null) {
          return
        }
        if (photoValues.isNotEmpty()) {
          // Example: detectType "1" with fake check off fetches results; detectType "4", or an
          // empty detectType with fakeDetect "1", opens the photo preview instead.
          if (!aiSplicePhotoBean.detectType.equals("4") && (isDetect() || !isFakeDetect())) {
            findSKUResult(photoValues)
          } else {
            AIQuaroraPhotoService.show(context, photoValues, true, position, true) { _, _ ->

            }
          }
        }
      }
    }

  //设置拉取识别结果任务
  private fun findSKUResult(photoValues: List<AIPhotoValue>) {
    // A first photo with cameraType 1 and a "mergeFailure" result only shows the splice-failure
    // message, with no result fetch.
    if (photoValues.getOrNull(0)?.cameraType == 1 && "mergeFailure" == photoValues.getOrNull(0)?.detectResult) {
      AITipDialog.showInfo(context as Activity, "拼接失败")
      return
    }
    if (context != null) {
      // notifySKUResult runs on the IO dispatcher in the context's lifecycle scope.
      context.lifecycleScopeLaunch(Dispatchers.IO) { notifySKUResult(photoValues) }
    }
  }

  /**
   * Only visible cells have child views, so the child index is offset by the first visible
   * position; for example first visible 4 and position 6 give child 2.
   */
  private fun updateItem(position: Int) {
    val firstVisPos = firstVisiblePosition
    val lastVisPos = lastVisiblePosition
    if (position >= firstVisPos && position <= lastVisPos) {
      val view = getChildAt(position - firstVisPos)
      val item = adapter!!.getItem(position)


      // 只更新最后一个物体
      if (item is AIImageUri && item.isNotEmpty()) {
        adapter!!.refreshImage(view, item[item.size - 1] as ImageUri)

      }
    }
  }


  //离线模型状态提示框
  private fun checkOffLineModelConfig(config: Int): String {
    // Turns a model status into the message shown to the user; status 2 yields an empty string
    // because no message is needed.
    return when (config) {
      2 -> "" // 模型更新成功
      0 -> "服务未开通" // 服务未开通
      1 -> "该控件暂不支持在线模式" // 不支持该功能
      3 -> "模型更新中，请稍等一会" // 模型未下载
      else -> "未知异常"
    }
  }

  /**
   * sdk检测是否开启防伪检测
   * @return
   */
  private fun isFakeDetect(): Boolean {
    // Only the exact string "1" enables the fake check; null or any other value disables it.
    return TextUtils.equals("1", aiSplicePhotoBean.fakeDetect)
  }

  /**
   * True only when detectType is "1" to "4"; null passes the first test but maps to "" and fails
   * the second, and "5" fails likewise.
   */
  private fun isDetect(): Boolean {
    return !TextUtils.equals(
      "",
      aiSplicePhotoBean.detectType
    ) && !TextUtils.equals("", numberTypeToAIType(aiSplicePhotoBean.detectType))
  }

  fun isReadOnly(): Boolean {
    return mReadonly
  }

  /**
   * sdk检测是否开启sku检测
   * @return
   */
  private fun isSkuDetect(): Boolean {
    // Any value except "0", including null, counts as enabled.
    return !TextUtils.equals("0", aiSplicePhotoBean.skudetect)
  }

  /**
   * 按控件配置打开场景相机，拍摄结果在主线程处理
   */
  private fun startAIDetect() {
    // Store-front detection forces singleQuantity to "1" on the shared bean, so the change stays
    // for later captures.
    val isDetect = isDetect()
    if (isDetect) {
      if (aiSplicePhotoBean.detectType.equals("4")) {
        aiSplicePhotoBean.singleQuantity = "1"
      }
    }
    // The quantity, angle, area-scale and hook fields must be non-null numeric strings, or this
    // call throws before the camera opens; the fuzzy and shake checks are on for any value other
    // than "0".
    XwAiSdk.getInstance().startSceneCamera(
      context as Activity,
      1,
      aiSplicePhotoBean.singleQuantity!!.toInt(),
      aiSplicePhotoBean.spliceQuantity!!.toInt(),
      aiSplicePhotoBean.cameraObliqueType!!.toInt(),
      aiSplicePhotoBean.arearateScale!!.toDouble(),
      !aiSplicePhotoBean.fuzzyCheck.equals("0"),
      !aiSplicePhotoBean.shakeCheck.equals("0"),
      aiSplicePhotoBean.hookCheck.toInt(),
      guideURL
    )
    { results, responseEntity, imageDetectList ->
      if (context != null) {
        // The SDK result is handed to launchAIDetect on the main dispatcher.
        context.lifecycleScopeLaunch(Dispatchers.Main) { launchAIDetect(results, responseEntity) }
      }
    }
  }

  // 上传作弊检测图片并弹出提示
  private fun dohook(hookType: Int, imageHookList: List<String>?) {
    // Each path is uploaded to storage under a folder named by the trusted time, and its full URL
    // is trimmed of any query, for example ".../a.jpg?x=1" becomes ".../a.jpg".
    if (imageHookList?.isNotEmpty() == true) {
      val imageHookUrlList = mutableListOf<String>()
      for (hookUrl in imageHookList) {
        // An empty path ends the whole method, so no dialog is shown even for paths already
        // uploaded.
        if (TextUtils.isEmpty(hookUrl)) return
        val format = TrueTimeService.getTrueTime()
        val hookName = hookUrl.substring(hookUrl.lastIndexOf("/") + 1)
        try {
          OSSStorageService.uploadFile("", format, hookUrl)
          var aliHookUrl = OSSStorageService.getFileFullUrl("", format, hookName)
          if (aliHookUrl.contains("?")) {
            aliHookUrl = aliHookUrl.substring(0, aliHookUrl.indexOf("?"))
          }
          imageHookUrlList.add(aliHookUrl)
        } catch (e: Exception) {
          e.printStackTrace()

        }
      }
      cheatShowOperation = CheatShowOperation(context as AppCompatActivity)
      // The URLs are passed as the list's toString form, such as "[u1, u2]".
      cheatShowOperation!!.showTipStyle(aiSplicePhotoBean.title, imageHookUrlList.toString(), "aiscenephoto")
    }

  }

  //在此方法内部实现ai检测
  internal fun doDetect(arrayList: List<AIPhotoValue>) {
    // The chain runs in the order added: fake check if enabled, then store or SKU check, then a
    // closing step; for example fakeDetect "1" with detectType "2" gives fake, SKU, closing.
    val fakeDetectRequest = AiSceneFakeListPhotoRequest<List<AIPhotoValue>>()
    fakeDetectRequest.setRefreshListener(refreshListener)
    val skuDetectRequest = AiSceneSkuListPhotoRequest<List<AIPhotoValue>>()
    skuDetectRequest.setRefreshListener(refreshListener)
    val storeDetectRequest = AiSceneStoreListPhotoRequest<List<AIPhotoValue>>()
    storeDetectRequest.setRefreshListener(refreshListener)
    val build = AiRequestBase.Builder<List<AIPhotoValue>>()
      .with((context as Activity), aiSplicePhotoBean)
    if (isFakeDetect()) {
      build.addRequest(fakeDetectRequest).addAiRequestType("fakeDetect")
    }
    if (isDetect()) {
      if (aiSplicePhotoBean.detectType.equals("4")) {
        build.addRequest(storeDetectRequest)
          .addAiRequestType("storeDetect")
      } else {
        build.addRequest(skuDetectRequest)
          .addAiRequestType("skuDetect")
      }
    }
    // The closing step clears isDoing on every photo, marks them finished when only the fake check
    // ran, and refreshes with a value change.
    val manager = build.addRequest(object : AiRequest<List<AIPhotoValue>>() {
      override fun doRequest(param: List<AIPhotoValue>) {
        param.forEach { aiPhotoValue ->
          if (!isDetect() && isFakeDetect()) {
            aiPhotoValue.apply {
              //检测完成
              detectStatus = 11
            }
          }
          aiPhotoValue.isDoing = false
        }
        refreshView(true)
      }

      // Any failure in the chain asks the user to delete the photo and take it again.
      override fun requestException(exception: Exception) {
        ExceptionAlert.show(
          context as Activity,
          Exception("图片新增异常"),
          "图片新增异常，请删除重拍"
        )
      }

      override fun cancel() {

      }
    }).build()
    // Stored before the call so a delete during detection can find and cancel it.
    buildManagerMap[arrayList.hashCode()] = manager
    manager?.call(arrayList, groupId)


  }

  fun getItemClickListener(): OnGridItemClickListener<List<AIPhotoValue>> {
    return itemClickListener
  }

  private val refreshListener: RefreshListener = object : RefreshListener {
    override fun refreshList() {
      refreshView(false)
    }

    // Updates the matching cell's progress text and the callback only; progressTip must be
    // non-null, and the observer and value listener are not notified.
    override fun onCurrentTip(hashCode: Int, progressTip: String?, detectStatus: Int) {
      setCurrentProgress(hashCode, progressTip!!)
      addAiPhotoViewModelDataList()
      callBack?.onPhotoValueChange(viewModelDatas)
    }

    override fun onDelete(hashCode: Int, resultCode: Int) {
      removeItem(hashCode, resultCode)
    }

    // countRequestAi runs on the main dispatcher in the context's lifecycle scope.
    override fun requestAiBefore(status: Int) {
      if (context != null) {
        context.lifecycleScopeLaunch(Dispatchers.Main) { countRequestAi(status) }
      }
    }
  }

  /**
   * Example: 3 groups against 1 mirror entry updates entry 0 in place and appends two; 1 group
   * against 3 entries updates entry 0 and removes the last entry twice, iterating over a copy so
   * removal does not disturb the loop. Any exception rebuilds the mirror from photoData.
   */
  private fun addAiPhotoViewModelDataList() {
    try {
      if (photoData.size > viewModelDatas.size) {
        var index = 0
        photoData.forEach { data ->
          if (index >= viewModelDatas.size) {
            viewModelDatas.add(data.map { aiPhotoValue ->
              AIPhotoViewModelData(aiPhotoValue)
            }.toMutableList())
          } else {
            addAiPhotoViewModelData(data, viewModelDatas[index])
          }
          index++
        }
      } else {
        var index = 0
        viewModelDatas.toList().forEach { list ->
          if (index >= photoData.size) {
            viewModelDatas.removeAt(viewModelDatas.size - 1)
          } else {
            addAiPhotoViewModelData(photoData[index], list)
          }
          index++
        }
      }

    } catch (e: Exception) {
      e.printStackTrace()
      viewModelDatas.clear()
      photoData.forEach { data ->
        val list = mutableListOf<AIPhotoViewModelData>()
        data.forEach { aiPhotoValue ->
          list.add(AIPhotoViewModelData(aiPhotoValue))
        }
        viewModelDatas.add(list)
      }
    }
  }

  private fun addAiPhotoViewModelData(
    dataList: List<AIPhotoValue>,
    saveDataList: MutableList<AIPhotoViewModelData>
  ) {
    // Same in-place sync within one group. Example: 2 photos against 4 saved entries sets data on
    // entries 0 and 1, then at indices 2 and 3 removes the last entry each time, leaving 2; the
    // range is fixed when the loop starts.
    if (dataList.size < saveDataList.size) {
      for (index in 0 until saveDataList.size) {
        if (dataList.size > index) {
          saveDataList[index].setData(dataList[index])
        } else if (dataList.size <= index) {
          saveDataList.removeAt(saveDataList.size - 1)
        }
      }
    } else {
      for (index in 0 until dataList.size) {
        if (saveDataList.size > index) {
          saveDataList[index].setData(dataList[index])
        } else if (saveDataList.size <= index) {
          saveDataList.add(AIPhotoViewModelData(dataList[index]))
        }
      }
    }
  }

  //这是识别进度信息传递的地方　处理了进度兼容
  private fun setCurrentProgress(hashCode: Int, progress: String): Boolean {
    // Returns false when no group matches; true otherwise, also when the adapter is null or empty.
    // The view update runs on the main thread and its errors are only logged.
    if (adapter != null && adapter!!.count > 0) {
      val list = adapter!!.data
      val viewPosition = getViewPosition(list, hashCode)
        if (viewPosition == -1) {
          return false
        }
      context.lifecycleScopeLaunch(Dispatchers.Main) {
        try {
          getCurrentAdapter()?.refreshProgress(getChildAt(viewPosition), progress)
        }catch (e:Exception){
          e.printStackTrace()
        }
      }
    }
    return true
  }

  /**
   * Matches groups by list hashCode, null groups counting as 0; returns -1 when nothing matches.
   */
  private fun getViewPosition(photoData: List<List<AIPhotoValue>?>, hashCode: Int): Int {
    try {
      val size = photoData.size
      for (i in 0 until size) {
        val aiRequest = photoData[i]
        if ((aiRequest?.hashCode() ?: 0) == hashCode) {
          return i
        }
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
    return -1
  }

  /**
   * Suspends the caller while addTopPhotoValues runs on the IO dispatcher.
   */
  suspend fun addTop(imagePathList: List<String>, cameraType: Int): List<AIPhotoValue> {
    return withContext(Dispatchers.IO) {
      addTopPhotoValues(imagePathList, cameraType)
    }
  }

  //ai检测失败则删除当前照片
  private fun removeItem(hashCode: Int, resultCode: Int) {
    // Removes the matching group from the adapter's data; with resultCode 3 its photos are first
    // added to deletePhotoData flagged with delete type 1. A missing group only triggers the
    // refresh.
    if (adapter != null && adapter!!.count > 0) {
      val list = adapter!!.data
      val viewPosition = getViewPosition(list, hashCode)
      if (viewPosition < list.size && viewPosition > -1) {
        if (resultCode == 3) {
          list[viewPosition].apply {
            deletePhotoData.addAll(this.map { aiPhotoValue -> AIPhotoViewModelData(aiPhotoValue) }
              .onEach { data ->
                data.setDeleteType(1)
              })
          }
        }
        list.removeAt(viewPosition)
      }

      refreshView(true)
    }
  }

  internal fun restWatermakr(): WaterMark {
    val waterMark = WaterMark()
    waterMark.waterMarkComposite = watermarkcomposite
    // With no handler the watermark text is an empty string.
    waterMark.waterMarkDes = if (waterMarkHandler == null) "" else waterMarkHandler!!.makeWaterMark()
    waterMark.waterMarkStyle = waterMarkStyle
    waterMark.waterMarkPosition = watermarkposition
    return waterMark
  }

  fun setEventListener(eventListener: OnEventListener<List<String>>?) {
    this.eventListener = eventListener
  }

  fun setCallBack(callBack: AISplicePhotoViewCallBack?) {
    this.callBack = callBack
  }

  fun setDeleteList(deletePhotoData: MutableList<AIPhotoViewModelData>) {
    this.deletePhotoData = deletePhotoData
  }

  @JvmName("setAiDetectCount1")
  fun setAiDetectCount(aiDetectCount: AiDetectCount) {
    this.aiDetectCount = aiDetectCount
  }

  /**
   * Must run before any click or detection, since it sets the lateinit bean; it also pushes the
   * fake and SKU flags into the adapter.
   */
  fun setControlBean(aiSplicePhotoBean: AISplicePhotoBean) {
    this.aiSplicePhotoBean = aiSplicePhotoBean
    adapter?.apply {
      setFakeDetect(this@AIScenePhotoGridView.isFakeDetect())
      setSkuDetect(this@AIScenePhotoGridView.isSkuDetect())
    }

  }

  /**
   * Maps the configured number to the AI scene type; any other value, including null, maps to "".
   */
  private fun numberTypeToAIType(optString: String?): String? {
    return when (optString) {
      "1" -> "shelf"
      "2" -> "freezer"
      "3" -> "waterheap"
      "4" -> "shophead"
      else -> ""
    }

  }


  /**
   * Recomputes the add cell with the same rule as refreshView, but does not redraw the adapter.
   */
  override fun setReadonly(isReadonly: Boolean) {
    super<FormViewBehavior>.setReadonly(isReadonly)
    mReadonly = isReadonly
    adapter?.setAddEnable(!isReadonly && photoData.size < maxPhotoCount)
  }

  /**
   * Sends an async probe tagged "scenephoto" with this view's groupId.
   */
  fun addLog(message: String, step: String) {
    val dataMap = mapOf("message" to message, "step" to step, "groupid" to groupId)
    FlyEye.sendProbeAsync { CustomProbe("scenephoto", dataMap) }
  }

  inner class PhotoAdapter(context: Context, data: List<List<AIPhotoValue>>) :
    AiSpliceGridViewBaseAdapter<List<AIPhotoValue>>(context, data) {
    /**
     * Each adapter routes its cell clicks to the enclosing view's handlers.
     */
    init {
      setOnGridItemClickListener(itemClickListener)
    }
  }

  fun setExifMapChangeListener(onExifMapChangeListener: OnExifMapChangeListener?) {
    this.onExifMapChangeListener = onExifMapChangeListener
  }
}
