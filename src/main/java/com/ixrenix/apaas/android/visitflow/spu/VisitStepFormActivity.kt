/*
 * Shows the visit steps for the store held in VisitWorkNavigation: a header with store image, type
 * label and chosen purposes, then one list row per step. initData reads the store info, may open
 * purpose selection first, loads the steps through SpuCoreControll and rebuilds the adapter from
 * VisitWorkNavigation.visitWorkStepModels. A GlobalObservable observer reacts to step-status
 * updates from the SPU side: it rebuilds the list and starts or stops an in-store countdown. When
 * the countdown ends, or the stored in-store time already exceeds the configured limit, a tip asks
 * the user to sign out. Row taps are checked by visitWorkStepIsSelectable before
 * VisitWorkNavigation opens the step.
 */
package com.ixrenix.apaas.android.visitflow.spu

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.ixrenix.apaas.android.visitflow.R
import com.ixrenix.apaas.android.visitflow.VisitWorkConst
import com.ixrenix.apaas.android.visitflow.VisitWorkNavigation
import com.ixrenix.apaas.android.visitflow.model.VisitPurposeModel
import com.ixrenix.apaas.android.visitflow.model.VisitWorkModel
import com.ixrenix.apaas.android.visitflow.model.VisitWorkStepModel
import com.ixrenix.apaas.android.visitflow.model.WorkRecordModel
import com.ixrenix.apaas.engine.bizuiengine.FormPageNavigation
import com.ixrenix.apaas.engine.bizuiengine.category.PageProbeManager
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2Callback
import com.ixrenix.apaas.photolib.QuaroraPhotoService
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.servicese.exceptioninteraction.showExceptionAlert
import com.ixrenix.apaas.servicese.storageservice.OSSStorageService
import com.ixrenix.apaas.utils.DateFormat
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.GlobalObservable
import com.ixrenix.apaas.utils.formatTimestamp
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.ActivityRecord
import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.apaas.widget.activity.NavigationActivity
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog
import com.ixrenix.apaas.widget.view.CustomLinearLayoutManager
import com.ixrenix.smart.engine.web.corecontroll.SpuCoreControll
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Acts as the adapter's click callback, the XRecyclerView pull-to-refresh listener and the
 * FormPage2Callback for the native form page registered in onCreate.
 */
class VisitStepFormActivity : NavigationActivity() , VisitStepAdapter.Callback, XRecyclerView.LoadingListener, FormPage2Callback {
     lateinit var stepView: XRecyclerView
     lateinit var adapter: VisitStepAdapter
     lateinit var storeImg : ImageView
     lateinit var storeName : TextView
     lateinit var storeTypeTv : TextView
     lateinit var purposeView: ConstraintLayout
     lateinit var  purposeName : TextView
     /**
      * Purpose ids chosen for this visit; they order the purpose label and are sent with every
      * step-list request.
      */
     private var purposeidsList: List<String> = ArrayList()
     /**
      * Set from the store's customertype in initData and used to pick the header label and to
      * query purposes and in-store duration.
      */
     private var storeType: String? = null
     /**
      * Page registered with FormPageNavigation in onCreate; onDestroy removes it and stops the
      * countdown only when this is non-null.
      */
     private var formPage : FormPage2? = null
     /**
      * Once a duration tip has been shown, parseOutTimeConfig returns early, so the tip appears at
      * most once per activity instance.
      */
     private var isShowTipFlag = false
     /**
      * True while the purpose flow is pending; after the first successful step load it triggers
      * firstTurnPage once and is then cleared.
      */
     private var isFirst = false

     //计时
     private var isDownDoing = false

     private var mCountDownJob: Job? = null //倒计时协程


     override fun onCreate(savedInstanceState: Bundle?) {
        Log.d("visitOb","VisitStepFormActivity on create")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_visit_step_form)
        stepView = findViewById(R.id.recyclerview_visit_step)
        // Pull-to-refresh stays enabled through the listener below, while load-more is switched
        // off because every step arrives in one response.
        stepView.layoutManager = CustomLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = VisitStepAdapter(this, emptyList(),this)
        stepView.adapter = adapter
        navigationBar.setTitle("拜访步骤")
        stepView.setLoadingListener(this)
         stepView.setLoadingMoreEnabled(false)

        // The content view is passed only for layout params; attachToRoot is false because
        // XRecyclerView adds the view itself as a header.
        val headView = LayoutInflater.from(this).inflate(R.layout.item_visit_step_head, findViewById(android.R.id.content), false)
        storeImg = headView.findViewById(R.id.img_store)
        storeName = headView.findViewById(R.id.tv_store_name)
        storeTypeTv = headView.findViewById(R.id.tv_store_type)
        purposeView = headView.findViewById(R.id.lly_purpose)
        purposeName = headView.findViewById(R.id.tv_purposename)

        // Reopens purpose selection with the current ids preselected; a missing workId becomes an
        // empty string, so the null-workId error path is not taken from here.
        purposeView.setOnClickListener {
            gotoVisitPurposeListPage(
                this,
                VisitWorkNavigation.visitWorkModel?.workID?:"",
                storeType?:"",
                VisitWorkNavigation.storeInfo?.get("id")?:"",
            )
        }
        stepView.addHeaderView(headView)
         stepView.setLoadingMoreEnabled(false)


        // The native form page is registered before initData, which may navigate straight into the
        // first step.
        formPage = FormPageNavigation.startANativePage(this)
        initData()
    }
    private fun initData(){
        // Without store info nothing below can be filled, so the error tip is shown instead.
        if ( VisitWorkNavigation.storeInfo == null){
            showErrorTips()
            return
        }
        purposeidsList =  VisitWorkNavigation.purposeids

        storeType = VisitWorkNavigation.storeInfo?.get("customertype").toString()
        // storeimg holds a JSON array; only its first element's source and datetime are used, both
        // for the thumbnail and for the full-size viewer.
        if(VisitWorkNavigation.storeInfo!= null && VisitWorkNavigation.storeInfo!!.containsKey("storeimg") && !TextUtils.isEmpty( VisitWorkNavigation.storeInfo?.get("storeimg")) ){
            try {
                val jsonArray= JSONArray( VisitWorkNavigation.storeInfo?.get("storeimg"))
                if(jsonArray.length()!=0){
                    val jsonArrayItem = jsonArray.get(0) as JSONObject
                    val url = getUrl(jsonArrayItem.get("source").toString(),jsonArrayItem.get("datetime").toString() )
                    if (!TextUtils.isEmpty(url)){
                        // Glide shows the empty-store drawable when loading fails; when getUrl
                        // returns empty, nothing is loaded and the layout's own image stays.
                        Glide.with(this)
                            .load(url)
                            .error(R.drawable.pic_empty_store)
                            .into(storeImg)
                     }
                    // 展示大图
                    storeImg.setOnClickListener {
                        val imageUri = ImageUri()
                        imageUri.fileName = jsonArrayItem.get("source").toString()
                        imageUri.createtime = jsonArrayItem.get("datetime").toString()
                        // Opens the stored file by name and creation time in the photo viewer
                        // instead of the stripped URL shown in the thumbnail.
                        QuaroraPhotoService.show(this, imageUri, true, null)
                    }
                }
           }
            catch (e:Exception){}
        }
        // Leaves 120dp of the screen width for the type label and margins beside the name.
        storeName.maxWidth = DisplayUtil.screenWidth() - DisplayUtil.dp2px(120f)
        // Three fixed customertype ids select a label and background; any other type shows the
        // channel name when present, or else the store name with the same label as the first
        // branch.
        if(storeType == "905324680615956480"){
            storeTypeTv.text = "终端"
            storeTypeTv.background = getDrawable(R.drawable.visit_step_store_bg)
            storeName.text = VisitWorkNavigation.storeInfo?.get("storename").toString()
        }else if(storeType== "905324761813487717"){
            storeTypeTv.text = "分销商"
            storeTypeTv.background = getDrawable(R.drawable.visit_step_fen_bg)
            storeName.text = VisitWorkNavigation.storeInfo?.get("storename").toString()
        }else if(storeType == "1722144740876619776"){
            storeTypeTv.background = getDrawable(R.drawable.visit_step_qk_bg)
            storeTypeTv.text = "潜客"
            storeName.text = VisitWorkNavigation.storeInfo?.get("storename").toString()
        } else {
            val channelname = VisitWorkNavigation.storeInfo?.get("channelname")?.toString() ?: ""

            if (channelname.isNotEmpty()) {
                storeTypeTv.text = "经销商"
                storeTypeTv.background = getDrawable(R.drawable.visit_step_channle_bg)
                storeName.text = channelname
            } else {
                val storename = VisitWorkNavigation.storeInfo?.get("storename").toString()
                storeTypeTv.text = "终端"
                storeTypeTv.background = getDrawable(R.drawable.visit_step_store_bg)
                storeName.text = storename
            }
        }
         intent.extras?.getString("visitcache")
         //观察者
         // 获取当前页面的VM : PageProbeManager
         val pageProbeManager: PageProbeManager? = VisitWorkNavigation.pageProbeManager

         // Runs for every step-status update; the payload is forwarded to the page probe and the
         // list is rebuilt before the countdown is checked.
         GlobalObservable.addObserver(VisitWorkConst.stepStatusUpdated_fromspu) {
             if (pageProbeManager != null) {
                 //将步骤信息传入spu
                 pageProbeManager.sendCustomProbe("receiveStepStatusUpdate", it as? Map<String, Any> ?: emptyMap())
             }
             buildAdapterData()
             runOnUiThread {
                 val steps = VisitWorkNavigation.visitWorkStepModels
                 // The countdown starts once the start step has a record and stops once the end
                 // step has one, but only when both VisitDownTimerManager checks are on.
                 val startStep = steps?.firstOrNull { it.isStartNode() }
                 val endEnode = steps?.lastOrNull { it.isEndNode() }
                 if(startStep?.workRecord != null && !isDownDoing && VisitDownTimerManager.visitTimeCheck && VisitDownTimerManager.visitTimeOutCheck){
                     val visitTime = startStep?.workRecord?.visitTime ?: ""
                     // Passes the start step's visitTime so the in-store flag and timestamp from
                     // the duration config are skipped; the config still has to have arrived,
                     // since an empty map fails the needCheckDuration test.
                     parseOutTimeConfig(timeConfigMap,visitTime)
                 }else if(endEnode?.workRecord != null && isDownDoing && VisitDownTimerManager.visitTimeCheck && VisitDownTimerManager.visitTimeOutCheck){
                     stopDown()
                     Log.d("剩余时间---","结束了")
                 }
             }
         }

         // Purpose handling: with no saved ids the selection page opens first, with saved ids
         // their names are loaded before the steps, and without the flag the first step opens
         // immediately.
         if (VisitWorkNavigation.needpurposeFlag){
             purposeView.visibility = View.VISIBLE
         }else{
             purposeView.visibility = View.GONE
         }
         if (VisitWorkNavigation.needpurposeFlag && purposeidsList.size == 0 ){
             isFirst = true
             gotoVisitPurposeListPage(
                 this,
                 VisitWorkNavigation.visitWorkModel?.workID,
                 storeType?:"",
                 VisitWorkNavigation.storeInfo?.get("id").toString()
             )
         }else if (VisitWorkNavigation.needpurposeFlag && purposeidsList.size > 0){
             isFirst = true
             showPurposeStr( )
         }else{
             VisitWorkNavigation.firstTurnPage(this)
         }

         if (VisitDownTimerManager.visitTimeCheck && VisitDownTimerManager.visitTimeOutCheck){
             // Fetches the in-store duration config asynchronously; its result fills timeConfigMap
             // for the observer above.
             parseVisitTimeOutTip(storeType,VisitWorkNavigation.storeInfo?.get("id").toString())
         }
         // Draws whatever steps VisitWorkNavigation already holds; the asynchronous loads above
         // rebuild the list again when they return.
         buildAdapterData()
    }
    //拜访计时超过最大拜访时长提示
    private var timeConfigMap :MutableMap<String, Any?>  = mutableMapOf()
     /**
      * Loads every purpose to turn the saved ids into names, then loads the step list; the
      * progress dialog closes in finally even when parsing fails.
      */
     private fun showPurposeStr() {
         ProgressDialog.Continue.open(this,"加载中，请稍候")
         SpuCoreControll.getPurposeList(object:SpuCoreControll.SpuLastVisitStoreCallBack{
             override fun onSuccess(objects: Map<String,Any>) {
                 try {
                     var list = objects.get("list") as List<Map<String,Any>>
                     var visitPurposeModelList = list.map { VisitPurposeModel(it) }
                     runOnUiThread{
                         purposeName.text = parsePurposeNam(visitPurposeModelList);
                     getVisitStepList( VisitWorkNavigation.visitWorkModel?.workID)
                     }

                 } catch (ee: Exception) {
                     ee.printStackTrace()
                 }finally {
                     runOnUiThread{
                         ProgressDialog.Continue.close()
                     }
                 }
             }
         })

    }
     /**
      * Names follow the order of purposeidsList, not of the model list, joined with "、". Example:
      * ids [b, a] with names a→X and b→Y gives "Y、X"; ids with no match add nothing, and duplicate
      * ids repeat the name.
      */
     private fun parsePurposeNam(visitPurposeModelList: List<VisitPurposeModel>): String {
         if (visitPurposeModelList.isEmpty())
             return ""

         var byteBuffer = StringBuilder()
         for ( purposeid in purposeidsList ){
             for( visitPurposeModel in visitPurposeModelList ){
                 if (purposeid == visitPurposeModel.purposeId){
                     byteBuffer.append(visitPurposeModel.purposename).append("、")
                 }
             }
         }
         val outStr = if(TextUtils.isEmpty(byteBuffer)){
             ""
         }else{
             // Drops the trailing separator left by the last append.
             byteBuffer.deleteCharAt(byteBuffer.length - 1).toString()
         }
         return outStr
     }

    private fun parseVisitTimeOutTip( storetype: String? ,storeid:String?){
        val workId = VisitWorkNavigation.visitWorkModel?.workID?:""
        SpuCoreControll.getDurationInStore(workId, storetype ?: "", storeid ?: "", object : SpuCoreControll.SpuLastVisitStoreCallBack{
            override fun onSuccess(objects: Map<String, Any>) {
                // The config map is kept so later step-status updates can re-run the check with
                // the start step's visit time.
                timeConfigMap=objects as MutableMap<String, Any?>
                parseOutTimeConfig(timeConfigMap,"")
            }
        })
    }

    /**
     * Returns without acting when the start step is unfinished, the end step is finished, a tip
     * was already shown, the check is off, the user is not in store, or the timestamp or limit is
     * missing.
     */
    private fun parseOutTimeConfig(mapValue: MutableMap<String, Any?>,inStoreTime:String){

        val steps = VisitWorkNavigation.visitWorkStepModels
        val startStep = steps?.firstOrNull { it.isStartNode() }
        val endEnode = steps?.lastOrNull { it.isEndNode() }

        if (startStep?.workRecord == null){
            return;
        }

        if (endEnode?.workRecord != null){
            return;
        }

        if (isShowTipFlag == true){
            return;
        }
        val needCheckDuration = if (mapValue.get("needCheckDuration") == null) false else mapValue.get("needCheckDuration") as Boolean
        if (!needCheckDuration){
            return;
        }
        // A non-empty inStoreTime overrides the config: hadInStore is taken as true and
        // inStoreTime replaces inStoreTimeStamp.
        val hadInStore = if (TextUtils.isEmpty(inStoreTime)) {
            if (mapValue.get("hadInStore") == null) false else mapValue.get("hadInStore") as Boolean
        }else{
            true
        }
        if (!hadInStore){
            return ;
        }
        val inStoreTimeStamp = if (TextUtils.isEmpty(inStoreTime)) {
            if (mapValue.get("inStoreTimeStamp") == null) ""  else mapValue.get("inStoreTimeStamp").toString()
        }else{
            inStoreTime
        }
        if (TextUtils.isEmpty(inStoreTimeStamp)){
            return;
        }
        val atMostDuration = if (mapValue.get("atMostDuration") != null) mapValue.get("atMostDuration").toString() else ""
        if (TextUtils.isEmpty(atMostDuration)){
            return;
        }
        val diff = VisitDownTimerManager.timeParse(inStoreTimeStamp.toLong())
        // The limit is in minutes and diff is subtracted as seconds. Example: limit "30" and diff
        // 1500 gives 1800 - 1500 = 300, a 300-second countdown; diff 2000 gives -200 and an
        // immediate tip of 33 minutes, since 2000 / 60 truncates.
        val maxDuration = atMostDuration.toLong() * 60 - diff;
        if (maxDuration > 0) {
            startDownTimer(atMostDuration, maxDuration.toInt()  );

        } else {
            runOnUiThread{
                isShowTipFlag = true
                // Under one minute is shown as 1 minute, so the message never reports 0.
                var prefix:String = "当前在店时长：" + (if (diff < 60) 1 else diff / 60) +"分钟，已达到单店拜访时长最大值:"+ atMostDuration + "分钟"
                var sufix:String = "，请尽快离店签退"
                var tipStr = prefix + sufix
                // The tip is shown on the last activity in ActivityRecord, so it appears above
                // whatever page is open rather than only on this one.
                ActivityRecord.get(ActivityRecord.size - 1)?.let {
                    TipDialog.showTip(
                        it,
                        "提示",
                        tipStr,
                        "确定",
                        null,
                        null
                    ) {
                        //点击确定回调函数
                        when (this) {
                            TipDialog.ButtonType.POSITIVE -> {
                            }
                            else -> {}
                        }
                    }
                }
            }
        }
    }

    /**
     * The countdown runs in lifecycleScope, so it is cancelled together with this activity.
     */
    private fun startDownTimer(atMostDuration:String,differTime:Int){
        var downTime = differTime
        this.countDown(downTime, this.lifecycleScope, object :VisitDownTimerManager.VisitTimeTaskListener{
            override fun countDownTaskEnd() {
                runOnUiThread {
                    isShowTipFlag = true
                    // By the time the countdown ends the full limit has passed, so the limit is
                    // shown as both the in-store time and the maximum.
                    var prefix:String = "当前在店时长：" + atMostDuration +"分钟，已达到单店拜访时长最大值:"+ atMostDuration + "分钟"
                    var sufix:String = "，请尽快离店签退"
                    var tipStr = prefix + sufix
                    ActivityRecord.get(ActivityRecord.size - 1)?.let {
                        TipDialog.showTip(
                            it,
                            "提示",
                            tipStr,
                            "确定",
                            null,
                            null
                        ) {
                            //点击确定回调函数
                            when (this) {
                                TipDialog.ButtonType.POSITIVE -> {
                                }
                                else -> {}
                            }
                        }
                    }
                }
            }
        })
    }
    /**
     * Opens purpose selection with the current ids; a result replaces the ids and label and
     * reloads the steps, and leaving without a choice closes this page.
     */
    private fun  gotoVisitPurposeListPage(activity: Activity, workId:String?, customertype: String?, customerid: String){
            if(workId!=null && customertype!=null){
                var optionsTs: MutableMap<String, Any> = LinkedHashMap()
                optionsTs.put("workId", workId)
                optionsTs.put("customertype", customertype)
                optionsTs.put("customerid", customerid)
                optionsTs.put("purposeids", purposeidsList)
                VisitPageHelper.start(
                    activity,
                    VisitSelectPurposeActivity::class.java,
                    optionsTs,
                    object : VisitPageHelper.LinkToActivityListener{
                        override fun onResuletListener(visitPurposeModel: MutableList<VisitPurposeModel>) {
                            // Collects only the ids so they can be sent to getVisitStepList and
                            // shown again next time.
                            val moduleiditem = ArrayList<String>()
                           for (itdata in visitPurposeModel){
                                moduleiditem.add(itdata.purposeId)
                           }
                            runOnUiThread{
                                purposeidsList = moduleiditem
                                purposeName.text = parsePurposeNam(visitPurposeModel.toMutableList());
                            }
                            // Called outside runOnUiThread; getVisitStepList moves its dialog and
                            // result handling to the UI thread itself.
                            getVisitStepList( workId)
                        }
                        override fun onReturnPageListener(returnPage: Boolean) {
                            //没有选择目的,返回上一页
                            if (!returnPage){
                               finishActivity()
                            }
                        }
                    }
                )
            }else{
                showErrorTips()
            }
    }



    override fun onResume() {
        Log.d("visitOb","VisitStepFormActivity on resume")
        super.onResume()
    }
     override fun onLoadMore() {
     }
     override fun onRefresh() {
         // Reloads the step records through VisitWorkNavigation before rebuilding, then ends the
         // refresh animation.
         VisitWorkNavigation.findVisitWorkStepRecord(null, true)
         buildAdapterData()
         stepView.refreshComplete()
     }

    /**
     * Loads the steps for the chosen purposes, replaces VisitWorkNavigation's steps and rebuilds
     * the list; an empty response map or empty steps list keeps the current steps.
     */
    private fun getVisitStepList(workId:String?){
         if(workId == null){
             showErrorTips()
             return;
         }
         runOnUiThread {
             ProgressDialog.Continue.open(this,"加载中，请稍候")
         }
        SpuCoreControll.getVisitStepList(workId,purposeidsList.toTypedArray(),VisitWorkNavigation.needpurposeFlag, object:SpuCoreControll.SpuLastVisitStoreCallBack{
            override fun onSuccess(objects: Map<String,Any>) {
                runOnUiThread{
                    ProgressDialog.Continue.close()
                     if (objects.size != 0){
                         // Read before restWorkSteps replaces the steps, so it reflects the state
                         // from before this load.
                         var firstWorkRecordStatus = VisitWorkNavigation.firstWorkRecordStatus()
                         var list = objects.get("steps") as List<Map<String,String>>
                         if(list.isNotEmpty()) {
                             val steplist = list.map { VisitWorkStepModel(it) }.toTypedArray()
                             VisitWorkNavigation.restWorkSteps(steplist)
                             buildAdapterData()
                         }
                         // After the purpose flow, the first step opens automatically only once,
                         // and only if that status check was false.
                         if (isFirst  && !firstWorkRecordStatus){
                             VisitWorkNavigation.firstTurnPage(this@VisitStepFormActivity)
                             isFirst = false
                         }
                     }
                }
            }
        })
    }


    /**
     * 当前倒计时时间
     * duration单位：秒
     */
    private fun countDown(
        duration: Int,
        lifecycleScope: CoroutineScope,
        visitTimeTaskListener: VisitDownTimerManager.VisitTimeTaskListener
    ) {
        // A running countdown is never restarted; a new one starts only after stopDown or after it
        // finishes.
        if (isDownDoing == true) {
            return
        }
        mCountDownJob?.cancel()
        isDownDoing = true
        // onTick keeps the flag set; onFinish clears it before notifying the listener, so the
        // stopDown call afterwards returns at once.
        mCountDownJob = countDownCoroutine(
            total = duration,
            onTick = {
               isDownDoing = true
            },
            onStart = {
            },
            onFinish = {
                isDownDoing = false
                visitTimeTaskListener.countDownTaskEnd()
                stopDown()
            },
            scope = lifecycleScope
        )
    }

    /**
     * 取消倒计时
     */
    private fun stopDown() {
        if (!isDownDoing) return
        isDownDoing = false
        mCountDownJob?.cancel()
    }
    private fun countDownCoroutine(
        total: Int,
        interval: Int = 1,
        scope: CoroutineScope,
        onTick: (Int) -> Unit,
        onStart: ((Int) -> Unit)? = null,
        onFinish: (() -> Unit)? = null
    ): Job {
        // A zero remaining time throws here, but parseOutTimeConfig calls this only when the
        // remaining time is above zero.
        if (total <= 0 || interval <= 0){
            throw IllegalArgumentException("duration or interval can not less than zero")
        }
        return flow {
            // Each value waits interval seconds before it is emitted, and the range includes 0.
            // Example: total 3 emits 3, 2, 1, 0 over about 4 seconds.
            for (item in total downTo 0 step interval){
                delay((interval * 1000).toLong())
                emit(item)
            }
        }.onEach {
            onTick.invoke(it)
        }.onStart { onStart?.invoke(total) }
            .onCompletion { if (it == null) onFinish?.invoke() }
            .flowOn(Dispatchers.Main)
            .launchIn(scope)
    }

    /**
     * Returns the file URL without its query string; a URL with no "?", or a lookup failure,
     * yields an empty string.
     */
    private fun getUrl(fileName:String,datetime:String):String {
        var url = ""
        try {
            val fullUrl =
                OSSStorageService.getFileFullUrl("", datetime, fileName)
            if (fullUrl.contains("?")) {
                url = fullUrl.substring(0, fullUrl.indexOf("?"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return url
    }

     /**
      * 刷新视图
      */
     private fun buildAdapterData() {
         // Runs on Main, so it is safe to call from the observer callback; the dialog stays open
         // while one row config per step index is built.
         lifecycleScope.launch(Dispatchers.Main){
             ProgressDialog.Continue.open(this@VisitStepFormActivity, "正在更新列表".translate())

             withContext(Dispatchers.Main){
                 val cells = arrayListOf<ViewHolderConfig>()
                 VisitWorkNavigation.visitWorkStepModels?.indices?.forEach { index ->
                     cells.add(viewHolderConfigForIndex(index))
                 }
                 adapter.refreshData(cells)
             }
             ProgressDialog.Continue.close()
         }
     }
     /// Build
     internal fun viewHolderConfigForIndex(index: Int): ViewHolderConfig {
         // Without a work model or steps, a row shows as UNKNOW with empty text and is not
         // selectable.
         val visitWorkModel = VisitWorkNavigation.visitWorkModel ?: return ViewHolderConfig(ViewHolderConfig.StatueType.UNKNOW, "", "", "", "", false, false)
         val visitSetModel = VisitWorkNavigation.visitWorkStepModels ?: return ViewHolderConfig(ViewHolderConfig.StatueType.UNKNOW, "", "", "", "", false, false)
         val model = visitSetModel[index]
         val title = model.stepName
         var statueType: ViewHolderConfig.StatueType = ViewHolderConfig.StatueType.UNKNOW
         val isSelectable = visitWorkStepIsSelectable(visitWorkModel, visitSetModel, index)
         var isMustDo = model.isMustDo()
         // Start and end steps always show as must-do, whatever their own setting.
         if (model.isStartNode() || model.isEndNode()){
             isMustDo = true
         }
         var vistSatrttime = model.satrtTime
         var vistEndtime = model.endtime
         val workRecord = model.workRecord
         var vistTimeStr = ""
         if (workRecord != null) {
             val visitStatus = workRecord!!.visitStatus
             // Only VISITED and SKIP records map to a row status; any other visit status stays
             // UNKNOW.
             statueType = when (visitStatus) {
                 WorkRecordModel.VisitStatusType.VISITED -> ViewHolderConfig.StatueType.FINISH
                 WorkRecordModel.VisitStatusType.SKIP -> ViewHolderConfig.StatueType.SKIP
                 else -> ViewHolderConfig.StatueType.UNKNOW
             }
             // The time text appears only when the record has a non-empty recordDate, and is then
             // formatted from visitTime with DateFormat.Hm.
             if( workRecord.recordDate.length >0){
                 vistTimeStr = workRecord.visitTime.formatTimestamp(DateFormat.Hm) ?: ""
             }
         }

         return ViewHolderConfig(statueType, title, vistTimeStr,vistSatrttime,vistEndtime, isMustDo, isSelectable)
     }
     /// handle Function
     override fun clickedItemAtIndex(index: Int) {
         val visitWorkModel = VisitWorkNavigation.visitWorkModel?:return
         val visitSetModel = VisitWorkNavigation.visitWorkStepModels?:return
         var storeInfo  = VisitWorkNavigation.storeInfo ?: return
         if (!visitWorkStepIsSelectable(visitWorkModel, visitSetModel, index)) {
             return
         }
         val model = visitSetModel[index]
         var spuSelectPageCode: String? = null
         if ( model.workRecord != null ) {

             // A finished step opens its edit page when MULTIPLESUBMIT is "1" or "2"; otherwise,
             // including when the setting is missing, it opens its view page. An unfinished step
             // always uses the edit page.
             val type = model.settings.firstOrNull{ it.key == VisitWorkStepModel.Setting.KeyType.MULTIPLESUBMIT }?.value ?: "0"
             if (type == "1" || type == "2"){
                 spuSelectPageCode = model.getEditPageCode()?.toString()
             } else {
                 spuSelectPageCode = model.getViewPageCode()?.toString()
             }
         } else {
             spuSelectPageCode = model.getEditPageCode()?.toString()
         }

         // Light forms may lack a page code; any other step without one only shows a message.
         if (spuSelectPageCode == null && !model.isLightForm()) {
             showInfo("没有配置编辑表单")
             return
         }
         try {
             // Navigation failures are caught and shown as an alert instead of closing the
             // activity.
             VisitWorkNavigation.gotoFirstStep(this@VisitStepFormActivity, model)
         } catch (error: Exception) {
             this@VisitStepFormActivity.showExceptionAlert(error)
         }
     }
     /**
      * Without a required order, no step but the start step can be opened until the start step has
      * a record, and the end step stays locked while any must-do step other than the end step
      * lacks one. With a required order, a step opens only when the step before it has a record,
      * and index 0 always can.
      */
     private fun visitWorkStepIsSelectable(
         visitWorkModel: VisitWorkModel,
         visitWorkStepModels: Array<VisitWorkStepModel>,
         index: Int
     ): Boolean {
         val model  = visitWorkStepModels[index]

         var result = true
         // 先看“起始、进度、结束”的流转要求
         if (!visitWorkModel.isExeBySeq) {
             // 不按顺序（✅ 即可任意流转）
             // 起始节点未完成，除起始外不能操作
             val startNode = visitWorkStepModels.firstOrNull { it.isStartNode() }
             if (startNode != null) {
                 if (startNode.workRecord == null) {
                     // 起始节点未完成
                     if (model.stepID != startNode.stepID) {
                         // 当前节点不是 起始节点
                         result = false
                     }
                 }
             }
             // 结束节点之前所有必须节点完成，否则不可操作结束节点
             if (model.isEndNode()) {
                 // 是 结束节点
                 val mustDoSteps = visitWorkStepModels.filter {
                     it.isMustDo() && (it.workRecord == null) && !it.isEndNode()
                 }
                 if (mustDoSteps.isNotEmpty()) {
                     result = false
                 }
             }
         } else {
             // 按顺序（✅ 即只可按顺序依次流转）
             // 顺序要求：参考前一个节点，前一个节点完成则即认为当前节点可操作
             if (index > 0) {
                 // 非第一个节点（第一个节点无需判断，可直接操作）
                 if (visitWorkStepModels[index - 1].workRecord == null) {
                     result = false
                 }
             }
         }
         // Each helper's non-null answer replaces the result computed above; null keeps it.
         result = startNodeIsSelectableIfFinish(visitWorkModel, visitWorkStepModels, index)?: result  // 起始节点 完成状态下 可否流转
         result = endNodeIsSelectableIfFinish(visitWorkModel, visitWorkStepModels, index)?: result  // 结束节点 完成状态下 可否流转
         result = otherNodeIsSelectableIfFinish(visitWorkModel, visitWorkStepModels, index)?: result  // 进度节点 完成状态下 可否流转
         return result
     }
     // 起始节点 完成状态下 可否流转
     private fun startNodeIsSelectableIfFinish(
         visitWorkModel: VisitWorkModel,
         visitWorkStepModels: Array<VisitWorkStepModel>,
         index: Int
     ): Boolean? {
         val model  = visitWorkStepModels[index]
         if (model.isStartNode()) {
         }
         return null
     }
     // 结束节点 完成状态下 可否流转
     private fun endNodeIsSelectableIfFinish(
         visitWorkModel: VisitWorkModel,
         visitWorkStepModels: Array<VisitWorkStepModel>,
         index: Int
     ): Boolean? {
         val model  = visitWorkStepModels[index]
         if (model.isEndNode()) {
         }
         return null
     }
     // 进度节点 完成状态下 可否流转
     private fun otherNodeIsSelectableIfFinish(
         visitWorkModel: VisitWorkModel,
         visitWorkStepModels: Array<VisitWorkStepModel>,
         index: Int
     ): Boolean? {
         val model  = visitWorkStepModels[index]
         if (model.isOtherNode) {
         }
         return null
     }
    override fun getActivity(): Activity {
        return this
    }
    /**
     * The form page needs a body view; this activity's own layout holds the real content, so an
     * empty View is returned.
     */
    override fun renderBodyToView(): View {
        return View(this)
    }
    override fun renderPageTitle(anyElement: Any) {
    }
    override fun renderPageMenu(menuView: View?) {
    }
    override fun onDestroy() {
        Log.d("visitOb","VisitStepFormActivity on destroy")
        super.onDestroy()
        // The observer key must match the one used in initData, or updates would still reach this
        // destroyed activity.
        VisitPageHelper.removeListenerAndCleanParams()
        // 销毁
        GlobalObservable.deleteObserverWithKey(VisitWorkConst.stepStatusUpdated_fromspu)
        if(formPage!=null){
            FormPageNavigation.removeAPage(formPage!!)
            stopDown()
        }
    }

    private fun showErrorTips(){
        TipDialog.showTip(
            this,
            "提示".translate(),
            "终端信息加载失败，请重新进入终端".translate()
        ) {
            // Closing the tip finishes two pages through FormPageNavigation instead of only this
            // activity.
            FormPageNavigation.finishPageCount(2)
        }
    }

}
