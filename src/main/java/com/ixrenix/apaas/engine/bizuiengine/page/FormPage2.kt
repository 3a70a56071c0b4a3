/*
 * Runs one form page described by a PageBean. binding() stores the host callback, observes the
 * activity lifecycle and builds the view-model tree through PageUISet. It then wires the cache and
 * interface-event listeners and runs the init event followed by the first onload event. Only after
 * those events does it render the menu, title, body and floating overlay and restore the cache.
 * Each helper object gets an inner callback that hands back this page, or its viewVMResponse.
 * Activity lifecycle events fan out to every view model, and unbinding() undoes the binding in a
 * fixed order.
 */
package com.ixrenix.apaas.engine.bizuiengine.page

import android.app.Activity
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.bizuiengine.FormViewModelCallback
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelRenderer
import com.ixrenix.apaas.base.component.bizuiengine.bean.PageBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.layout.YogaLayoutS
import com.ixrenix.apaas.base.component.view.IFormLayout
import com.ixrenix.apaas.base.component.view.OnPageCacheNeedChangeListener
import com.ixrenix.apaas.base.component.view.PageCacheGetValueDelegate
import com.ixrenix.apaas.base.component.view.PageCacheSetValueDelegate
import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView
import com.ixrenix.apaas.base.component.vm.MemoryVM
import com.ixrenix.apaas.base.component.vm.firstViewVM
import com.ixrenix.apaas.engine.bizuiengine.category.PageCacheOperation
import com.ixrenix.apaas.engine.bizuiengine.category.PageCloseResponse
import com.ixrenix.apaas.engine.bizuiengine.category.PageDataVMSet
import com.ixrenix.apaas.engine.bizuiengine.category.PageEventHandler
import com.ixrenix.apaas.engine.bizuiengine.category.PageProbeManager
import com.ixrenix.apaas.engine.bizuiengine.category.PageUISet
import com.ixrenix.apaas.engine.bizuiengine.category.PageViewVMResponse
import com.ixrenix.apaas.engine.bizuiengine.debug.disablePageDebugHelper
import com.ixrenix.apaas.engine.bizuiengine.debug.enablePageDebugHelperIfNeed
import com.ixrenix.apaas.engine.bizuiengine.debug.setPageDebugHelperInvisible
import com.ixrenix.apaas.engine.bizuiengine.debug.setPageDebugHelperVisible
import com.ixrenix.apaas.engine.js.flyuicode.EngineUIFlyCodeOperation2
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeBizOperation
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup
import com.ixrenix.apaas.servicese.biztask.BizTaskRequest
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.utils.GlobalObservable

/**
 * 基于规范的UI页面运行框架
 */
open class FormPage2(val pageBean: PageBean) : LifecycleObserver {

    /**
     * These tags mark the inserted wrapper and the body view inside it, so preparePageOverlay can
     * spot a body that is already wrapped and reuse its parent instead of nesting a second
     * wrapper.
     */
    companion object {
        private const val FLOAT_WRAPPER_TAG = "float_wrapper"
        private const val FLOAT_WRAPPED_TAG = "float_wrapped"
    }

    /**
     * Exposed only through its BizTaskRequest view, taskRequest; unbinding cancels everything here
     * before any other teardown.
     */
    private val _taskGroup = BizTaskGroup()
    val taskRequest: BizTaskRequest get() = _taskGroup
    /**
     * Assigned by binding(); several methods check isInitialized first because they can be reached
     * before binding.
     */
    lateinit var pageCallback: FormPage2Callback
        private set

    val formID: String
        get() = pageBean.code

    val title: String
        get() = pageBean.title.orEmpty()

    /**
     * Each helper receives an inner callback object whose getters read this page on every access
     * rather than capturing a value at construction.
     */
    val eventHandler = PageEventHandler(PageEventHandlerCallbackImp())
    val dataVMSet = PageDataVMSet()
    val viewVMResponse = PageViewVMResponse(PageViewResponseCallbackImp())
    val closeResponse = PageCloseResponse(PageCloseResponseCallbackImp())
    val cacheOperation = PageCacheOperation(PageCacheOperationCallbackImp())
    val uiFlyCodePage = EngineUIFlyCodeOperation2(EngineUIFlyCodeOperation2CallbackImp())
    val uiSet = PageUISet(PageUISetCallbackImp())
    /**
     * Sends the begin probe in binding, a receive probe for each interface event and the end probe
     * at the end of unbinding.
     */
    val pageProbeManager = PageProbeManager(pageBean)

    /**
     * Read once in binding() as the begin-probe params, with null becoming an empty map, so it
     * must be set before binding.
     */
    var navigationParams: Map<String, Any>? = null
    private var floatWrapper: FrameLayout? = null
    private var floatContainer: View? = null
    private var overlayLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * Nesting count for hideFloatOverlay/showFloatOverlay; pendingHide mirrors count > 0 and stops
     * the layout listener from revealing the overlay; overlayDetached, set by unbinding, makes
     * later hide and show calls no-ops.
     */
    private var overlayHideCount = 0
    private var pendingHide = false
    private var overlayDetached = false

    /**
     * 绑定宿主 Fragment 的生命周期，把 pause/resume 同步到 debug helper 的可见性。
     */
    fun bindFragmentLifecycle(owner: androidx.lifecycle.LifecycleOwner) {
        // This observer only toggles the debug helper's visibility; the page's own lifecycle
        // handling is attached separately to the activity in bindActivityLifeCycle.
        owner.lifecycle.addObserver(fragmentLifecycleObserver)
    }

    fun unbindFragmentLifecycle(owner: androidx.lifecycle.LifecycleOwner) {
        owner.lifecycle.removeObserver(fragmentLifecycleObserver)
    }

    private val fragmentLifecycleObserver = object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        private fun onFragmentResume() {
            this@FormPage2.setPageDebugHelperVisible()
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        private fun onFragmentPause() {
            this@FormPage2.setPageDebugHelperInvisible()
        }
    }

    /**
     * Order matters: async tasks are cancelled first, then the activity observer is removed, and
     * the device listener is dropped only when pageCallback exists because exitExternalListener
     * dereferences it.
     */
    open fun unbinding() {
        // 先取消所有正在执行的异步任务
        _taskGroup.cancelAll()

        unbindActivityLifeCycle()
        if (this::pageCallback.isInitialized) {
            exitExternalListener(from = "unbinding")
        }

        // The global layout listener is removed before the overlay view, so it cannot fire against
        // a detached overlay.
        overlayLayoutListener?.let { listener ->
            floatWrapper?.viewTreeObserver?.removeOnGlobalLayoutListener(listener)
        }
        overlayLayoutListener = null
        floatContainer?.let { container ->
            floatWrapper?.removeView(container)
        }
        floatContainer = null
        // Resets the hide count and marks the overlay detached so hideFloatOverlay and
        // showFloatOverlay ignore any later calls.
        overlayHideCount = 0
        pendingHide = false
        overlayDetached = true
        uiSet.allViewModels.forEach { it.onDestroy() }

        // Removes every GlobalObservable subscription made with this page as observer, including
        // all those created in interfaceEventListener.
        GlobalObservable.deleteObserverWithObserver(this)

        // 退出页面时销毁调试帮助器
        disablePageDebugHelper()
        pageProbeManager.sendPageEndProbe()
    }

    /**
     * Yields null before binding and also when the host activity is finishing or destroyed, so
     * callers only ever see a live activity.
     */
    val activity: Activity?
        get() {
            if (!this::pageCallback.isInitialized){
                return null
            }
            val fa = pageCallback.getActivity()
            if(fa == null ||  fa.isFinishing || fa.isDestroyed) {
                return null
            }
            return fa
        }

    /**
     * Java-friendly entry point that binds without automatic cache restore.
     */
    @JvmOverloads
    fun binding(callback: FormPage2Callback, parentGroupId: String? = null) {
        binding(isAutoRestore = false, callback = callback, parentGroupId = parentGroupId)
    }

    /**
     * Sets up and starts the page. The callback is stored before bindActivityLifeCycle because
     * that method returns early without it.
     */
    @JvmOverloads
    fun binding(
        isAutoRestore: Boolean,
        callback: FormPage2Callback,
        parentGroupId: String? = null,
    ) {
        // The begin probe is sent before anything else, with an empty parentGroupId when none is
        // given.
        pageProbeManager.sendPageBeginProbe(params = navigationParams ?: emptyMap(), parentGroupId = parentGroupId ?: "")
        pageCallback = callback
        // 绑定控制器生命周期
        bindActivityLifeCycle()
        // The default pageWillRunAfterBinding runs this block at once; an override decides when,
        // or whether, the whole setup runs.
        pageWillRunAfterBinding {
            // After this call uiSet.allViewModels is populated, and the next steps (VM set, cache
            // listeners, rendering) all depend on it.
            uiSet.makeViewModelTree(pageBean.body, pageBean.menu, pageBean.subviews, pageBean.floatlayout)
            dataVMSet.appendVM(uiSet.allViewModels)
            // 以IPageCacheDataSource协议为判断依据，将虚拟数据仓库的VM更新从IPageCacheDataSource返回给外部调用方后，外部缓存到本地
            // 但如果FormPageCacheVM切换了数据源控件，它的新控件内部数据仓库数据需要调用IPageCacheDataSource协议手动同步到外部本地，这里交给FormPageCacheVM自己完成
            // Form的VM内部，如果不在FormPageCacheVM内部的VM属性更新后，属性对外通知新值的方式都应该符合IPageCacheDataSource的规范
            bindingPageCacheLinstener()
            // 事件只需要在[关闭、unbind]时解绑
            interfaceEventListener()
            // 外部监听是一个生命周期，整个表单运营时即存在
            initExternalListener(from = "pageBinding",true)
            // Rendering waits for both page events to report completion, whatever their boolean
            // result; if they complete later, the debug helper below is enabled before rendering.
            // preparePageOverlay must run before renderPageBody and renderPageOverlay so the body
            // sits inside the wrapper and floatWrapper is set.
            execPageInitAndLoadEvent {
                execPagePreprocessor()
                renderPageMenu()
                renderPageTitle()
                preparePageOverlay()
                renderPageBody()
                renderPageOverlay()
                restorePageCache(isAutoRestore)
            }
            // 启用页面级调试帮助器
            enablePageDebugHelperIfNeed()
        }
    }

    /**
     * One-shot hook: only the first registered callback is kept and later ones are ignored. It
     * runs at the end of restorePageCache, and any exception it throws is caught and printed.
     */
    private var onLoadComplete: (() -> Unit)? = null
    open fun pageWillRunAfterBinding(completionCallback: () -> Unit) {
        // 页面加载前相关动作，子页面可以继承方法，做子类要做的事情
        completionCallback()
    }
    fun onLoadComplete(completionCallback: () -> Unit) {
        if (null == onLoadComplete) {
            onLoadComplete = completionCallback
        }
    }

    // 绑定控制器生命周期
    private fun bindActivityLifeCycle() {
        // If there is no activity, or it is not a LifecycleOwner, nothing is observed and the
        // ON_START/RESUME/PAUSE/STOP handlers below never run.
        if(!this::pageCallback.isInitialized){
            return
        }
        val activity = pageCallback.getActivity() ?: return
        if (activity !is LifecycleOwner) return
        activity.lifecycle.addObserver(this)
    }

    private fun unbindActivityLifeCycle() {
        if(!this::pageCallback.isInitialized){
            return
        }
        val activity = pageCallback.getActivity() ?: return
        if (activity !is LifecycleOwner) return
        activity.lifecycle.removeObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun onPageStart() {
        // With isInit false this does nothing until binding has registered once; afterwards it
        // re-registers the device listener that ON_STOP removed.
        initExternalListener(from = "pageStart", false)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun onPageResume() {
        uiSet.allViewModels.forEach { it.onResume() }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun onPagePause() {
        uiSet.allViewModels.forEach { it.onPause() }
    }

    /**
     * Backgrounding cancels concurrent events, drops the device listener, then notifies every view
     * model.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun onPageStop() {
        // 表单在切后台时，取消正在进行的异步事件
        eventHandler.cancelAllConcuerrency()
        exitExternalListener(from = "pageStop")
        uiSet.allViewModels.forEach { it.onStop() }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onPageDestory() {

    }

    // **************************** 通过GlobalObservable实现事件通信 ****************************
    /*
    *  GlobalObservable的observerKey应该详细设计，按照业务模块进行key管理
    *  这个机制很容易内存泄露，处理时尽量使用Page的生命周期及时移除
    * */

    // 1. 绑定页面所属接口事件监听
    private fun interfaceEventListener() {
        // Each interface entry subscribes under its key, with a null key becoming an empty string.
        // The payload is read as a map with "trace" and "params", and any other shape yields empty
        // maps. For example, the payload {"params": {"a": 1}} runs the event named by code with
        // one MemoryVM("a", 1).
        val interFace = pageBean.interFace ?: return
        interFace.forEach { interFaceInfo ->
            // 从UI提供的页面级接口事件（这些接口可以返回vmid对应的数据）
            // 在这里进行消息监听，将数据转发EvenContext转发
            GlobalObservable.addObserver(this, interFaceInfo.key.orEmpty()) {
                val params = it as? Map<String, Any?> ?: emptyMap()
                val trace = params["trace"] as? Map<String, Any> ?: emptyMap()
                val pageParams = params["params"] as? Map<String, Any> ?: emptyMap()
                pageProbeManager.sendReceiveCallUpdateProbe(key = interFaceInfo.key.orEmpty(), code = interFaceInfo.code, trace = trace, params = pageParams)
                execInterfaceEvent(interFaceInfo.code, pageParams.map { MemoryVM(it.key, it.value) })
            }
        }
    }
    // 2. 监听外部消息
    private var hasFirstInit = false
    /**
     * Registration below happens only when the page's interface list has an entry whose key equals
     * demoKey; demoType is passed through as the listener type.
     */
    private val demoKey = "iscan"
    private val demoType = "IDataScanPdaAction"
    /**
     * Before the first call with isInit true, calls are ignored; after it, every call registers
     * again. Device data is posted to GlobalObservable under the matched key, which reaches the
     * interfaceEventListener subscription for that key and runs its event.
     */
    private fun initExternalListener(from: String, isInit: Boolean) {
        if (!hasFirstInit) {
            if (isInit) {
                hasFirstInit = true
            } else {
                return
            }
        }
        val page = this
        val targetKey = pageBean.interFace?.find { it.key == demoKey}
        if(targetKey != null){
            Log.d("ExternalListener", "init call by $from")
            pageCallback.registerDeviceListener(demoType, pageBean.code.orEmpty(),{data->
                Log.d("ExternalListener", "call with data ${page.pageBean.code} $data")
                GlobalObservable.postUpdate(targetKey.key.orEmpty(), data)
            })
        }
    }
    /**
     * Unregisters only when the matching interface entry exists; it needs pageCallback to be
     * initialized.
     */
    private fun exitExternalListener(from: String) {
        val targetKey = pageBean.interFace?.find { it.key == demoKey}
        if(targetKey != null){
            Log.d("ExternalListener", "exit call by $from")
            pageCallback.unregisterDeviceListener(demoType, pageBean.code)
        }
    }
    //**************************** 执行表单内通过EventContext实现事件通信 ****************************
    private fun execInterfaceEvent(handlerID: String, params: List<MemoryVM>?) {
        // Builds a context for the named handler, with null params becoming an empty list, and
        // runs it without a completion callback.
        val eventContext = EventContext()
        eventContext.handlerID = handlerID
        eventContext.addParams(params ?: emptyList())
        eventHandler.executeEvent(eventContext, null)
    }
    private fun execPageInitAndLoadEvent(completionCallback: () -> Unit) {
        // Chains the init event, then the onload event, then completionCallback; the boolean
        // results are ignored at each step.
        runPageInitEvent(object : EventCompletionCallback {
            override fun handler(result: Boolean) {
                runPageOnLoadEvents(object : EventCompletionCallback {
                    override fun handler(result: Boolean) {
                    completionCallback()
                    }
                })
            }
        })
    }

    // 特殊的事件，页面预处理
    @Deprecated("兼容部分旧表单")
    private fun execPagePreprocessor() {
        // Runs the preprocessor script through the fly-code operation only when it is non-empty,
        // labelled with the title plus "-preprocessor".
        if (pageBean.preprocessor.length > 0) {
            UIFlyCodeBizOperation.execUIFlyCodeNoException2(
                uiFlyCodePage,
                pageBean.title + "-preprocessor",
                pageBean.preprocessor,
                null
            )
        }
    }

    open fun renderPageMenu(){
        if (!this::pageCallback.isInitialized){
            return
        }
        val currentActivity = pageCallback.getActivity() ?: return
        var menuView: View? = null
        // With no menu view model, menuView stays null and the host is still asked to render with
        // null.
        uiSet.menuViewModel?.let {
            menuView = it.getView(currentActivity)
        }
        pageCallback.renderPageMenu(menuView = menuView)
    }

    open fun renderPageTitle(){
        if (!this::pageCallback.isInitialized){
            return
        }
        if (pageCallback.getActivity() == null){
            return
        }
        // A null title is passed as an empty string.
        pageCallback.renderPageTitle(pageTitle = pageBean.title.orEmpty())
    }

    open fun renderPageBody(){
        if (!this::pageCallback.isInitialized){
            return
        }
        val currentActivity = pageCallback.getActivity() ?: return
        // The host's body view must be a FormDynamicView; otherwise nothing is rendered into it.
        val view = pageCallback.renderBodyToView() as? FormDynamicView ?: return
        uiSet.rootViewModel?.let { ViewModelRenderer.render(currentActivity, view, it) }
    }

    /**
     * Open switch; returning false skips both preparePageOverlay and renderPageOverlay.
     */
    open fun supportPageOverlay(): Boolean {
        return true
    }

    /**
     * Wraps the body view in a FrameLayout so an overlay can be stacked above it. The body must
     * already have a ViewGroup parent, and a float layout view model must exist.
     */
    private fun preparePageOverlay() {
        if (!supportPageOverlay()) return
        if (uiSet.floatLayoutViewModel == null) return
        val currentActivity = pageCallback.getActivity() ?: return
        val bodyView = pageCallback.renderBodyToView() ?: return
        val parent = bodyView.parent as? ViewGroup ?: return
        // A body tagged as wrapped from an earlier pass keeps its parent as the wrapper, so no
        // second wrapper is created.
        if (bodyView.tag == FLOAT_WRAPPED_TAG) {
            floatWrapper = bodyView.parent as? FrameLayout
            return
        }

        val wrapper = FrameLayout(currentActivity)
        wrapper.tag = FLOAT_WRAPPER_TAG
        // Clipping is disabled so overlay content can draw outside the wrapper's bounds.
        wrapper.clipChildren = false
        wrapper.clipToPadding = false

        // The index is read before removal so the wrapper takes the body's slot; for example, a
        // body at index 2 is replaced by the wrapper at index 2, which inherits the body's layout
        // params.
        val index = parent.indexOfChild(bodyView)
        val layoutParams = bodyView.layoutParams ?: ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        parent.removeView(bodyView)
        parent.addView(wrapper, index, layoutParams)
        wrapper.addView(
            bodyView,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        // The tag overwrites whatever tag the body view had.
        bodyView.tag = FLOAT_WRAPPED_TAG
        floatWrapper = wrapper
    }

    private fun renderPageOverlay() {
        if (!supportPageOverlay()) return
        val wrapper = floatWrapper ?: return
        val floatViewModel = uiSet.floatLayoutViewModel ?: return
        val currentActivity = pageCallback.getActivity() ?: return
        val hasAccount = UserInfo.accountInfo != null
        // 是否存在未隐藏的浮层子控件
        val needOverlay = floatViewModel.childNodes.any { !it.isHidden }
        // When an account is present and every float child is hidden, no overlay is built; without
        // an account, the overlay is built even if all its children are hidden.
        if (hasAccount && !needOverlay) return

        val overlayView = floatViewModel.getView(currentActivity) ?: return
        // The float view must be a FloatOverlay, a YogaLayoutS and an IFormLayout at once; if any
        // check fails, nothing is added.
        if (overlayView !is FloatOverlay) return
        val overlay = overlayView as? YogaLayoutS ?: return
        val nodeRender = overlayView as? IFormLayout ?: return

        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.TOP or Gravity.START
        )
        // Added after the body inside the FrameLayout, so it is drawn above the body, anchored
        // top-start at its own content size.
        wrapper.addView(overlay, layoutParams)
        floatContainer = overlay

        floatViewModel.childNodes.forEach {
            ViewModelRenderer.render(currentActivity, overlay, nodeRender, it)
        }

        // Drops any earlier listener so repeated calls do not stack listeners.
        overlayLayoutListener?.let { listener ->
            wrapper.viewTreeObserver.removeOnGlobalLayoutListener(listener)
        }
        // Reveals the overlay only after layout gives it a positive size, no hide is pending and
        // some child is visible. For example, 0x0 stays invisible, while 120x48 with pendingHide
        // false and needOverlay true becomes VISIBLE.
        val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            val width = overlay.width.toFloat()
            val height = overlay.height.toFloat()
            if (width <= 0f || height <= 0f) {
                return@OnGlobalLayoutListener
            }
            if (pendingHide) {
                return@OnGlobalLayoutListener
            }
            if (needOverlay && overlay.visibility == View.INVISIBLE) {
                overlay.visibility = View.VISIBLE
            }
        }
        overlayLayoutListener = layoutListener
        wrapper.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        // Starts invisible so the overlay is not seen before it has been measured.
        overlay.visibility = View.INVISIBLE
    }

    fun hideFloatOverlay() {
        if (overlayDetached) return
        // Each hide must be balanced by a show before the overlay is visible again.
        overlayHideCount++
        pendingHide = true
        floatContainer?.visibility = View.INVISIBLE
    }

    fun showFloatOverlay() {
        // overlay 已彻底回收时直接丢弃这次 show
        if (overlayDetached) return
        // The count never drops below zero. Trace: hide, hide, show leaves count 1 with
        // pendingHide true and the overlay hidden; a second show reaches 0 and makes it VISIBLE.
        if (overlayHideCount > 0) {
            overlayHideCount--
        }
        pendingHide = overlayHideCount > 0
        if (overlayHideCount > 0) return
        floatContainer?.visibility = View.VISIBLE
    }

    // 页面缓存，由于返回、重新打开、跳转等操作相对单一，可以由控制器自己恢复
    // 但缓存的定义因为页面多样性的原因，交给了Form的表单数据类型ViewModel来自己决定具体的缓存机制（FormPageCacheVM）
    // 具体使用需要子类重写pageCacheKey和isPageCacheEnable两个属性
    private fun restorePageCache(isAutoRestore: Boolean) {
        // cacheOperation decides whether and what to restore, using isAutoRestore.
        cacheOperation.restorePageCache(isAutoRestore) { pageCacheData ->
            if (pageCacheData?.isNotEmpty() == true) {
                // Each cached entry goes to the first view VM whose code matches its ctrlCode, and
                // only if that VM implements PageCacheSetValueDelegate.
                dataVMSet.readVM { vms ->
                    pageCacheData.forEach {
                        val cacheCtrlKey = it.ctrlCode
                        val vm = vms.firstViewVM(cacheCtrlKey)
                        val cacheVM = vm as? PageCacheSetValueDelegate
                        cacheVM?.setCacheValue(it)
                    }
                    // Every delegate VM is told that restore finished, including VMs that had no
                    // cached entry; null or empty data skips both loops.
                    vms.forEach {
                        val cacheVM = it as? PageCacheSetValueDelegate
                        cacheVM?.onCacheRestoreFinished()
                    }
                }
            }
            // onLoadComplete runs whether or not any cache was restored.
            try {
                onLoadComplete?.invoke()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Only the first entry of initial is run; a null or empty list completes immediately with
     * true.
     */
    private fun runPageInitEvent(eventCompletionCallback: EventCompletionCallback) {
        val initial = pageBean.initial
        if (initial.isNullOrEmpty()) {
            eventCompletionCallback.handler(true)
            return
        }
        val data = initial.first()
        val eventContext = EventContext().apply { handlerID = data.code }
        executeEvent(eventContext, eventCompletionCallback)
    }

    /**
     * Only the first event with trigger "onload" and a non-empty handler is run; with none, it
     * completes immediately with true.
     */
    fun runPageOnLoadEvents(eventCompletionCallback: EventCompletionCallback) {
        val onloadEventList = pageBean.eventList.filter {
            it.trigger == "onload" && it.handler.length > 0
        }
        val onloadEvent = onloadEventList.firstOrNull()
        if (onloadEvent == null) {
            eventCompletionCallback.handler(true)
            return
        }
        val eventContext = EventContext()
        eventContext.handlerID = onloadEvent.handler
        executeEvent(eventContext, eventCompletionCallback)
    }

    fun executeEvent(eventContext: EventContext, eventCompletionCallback: EventCompletionCallback?) {
        eventHandler.executeEvent(eventContext, eventCompletionCallback)
    }

    // 使用PageUISet生成的UI重新渲染和处理Menu
    fun rerenderPageMenu() {
        // Re-runs renderPageMenu with the current menu view model and activity.
        renderPageMenu()
    }

    /**
     * The close decision is made by closeResponse and reported through the Boolean callback.
     */
    fun tryToClosePage(callback: (Boolean) -> Unit) {
        closeResponse.tryToClosePage(callback)
    }

    // **************************** UI和ViewModel的交管实现 ****************************
    //PageEventHandler持有该回调实现，该类是内部类，回调加UI调用必须在FormPage内部
    inner class PageEventHandlerCallbackImp : PageEventHandler.Callback {
        /**
         * Getters like this resolve to the outer page on each access.
         */
        override val formPage: FormPage2 get() {
            return this@FormPage2
        }
    }

    //ViewModel的执行这里PageUISet，返回UI结果这里是PageViewVMResponse,相应的PageUISetCallbackImp持有PageViewVMResponse
    inner class PageUISetCallbackImp : PageUISet.Callback {
        /**
         * View-model callbacks from PageUISet are routed to viewVMResponse, not to the page
         * itself.
         */
        override val formViewModelCallback: FormViewModelCallback get() {
            return viewVMResponse
        }
    }

    //PageViewVMResponse的回调实现
    inner class PageViewResponseCallbackImp : PageViewVMResponse.Callback {
        override val formPage: FormPage2 get() {
            return this@FormPage2
        }
    }

    //PageCloseResponse的虚拟实现
    inner class PageCloseResponseCallbackImp : PageCloseResponse.Callback {
        override val formPage: FormPage2 get() {
            return this@FormPage2
        }
    }

    //PageCacheOperation 来自于FormPageCacheVM的缓存交管回调的虚拟实现
    inner class PageCacheOperationCallbackImp : PageCacheOperation.Callback {
        override val formPage: FormPage2 get() {
            return this@FormPage2
        }
    }

    //FlyCodeContext 来自js编译器对应的操作脚本能力的虚拟实现
    inner class EngineUIFlyCodeOperation2CallbackImp : EngineUIFlyCodeOperation2.Callback {
        override fun getFormPage(): FormPage2 {
            return this@FormPage2
        }
    }

    // **************************** 页面提供缓存功能功能实现 ****************************
    /*
    * 原则是谁使用，谁定义
    * */
    open val pageCacheKey: List<String>
        get() {
            // Default is a one-element list holding cacheOperation's key.
            return mutableListOf(cacheOperation.cacheKey)
        }

    /**
     * bindingPageCacheLinstener reads cacheOperation.isCacheEnable directly, so overriding this
     * property does not change listener binding.
     */
    open val isPageCacheEnable: Boolean
        get() {
            return cacheOperation.isCacheEnable
        }

    private fun bindingPageCacheLinstener() {
        if (!cacheOperation.isCacheEnable) {
            return
        }
        // Only view models that exist at binding time get a listener.
        uiSet.allViewModels.forEach {
            it.setOnPageCacheNeedChangeListener(object : OnPageCacheNeedChangeListener {
                override fun onPageCacheNeedChange(callback: PageCacheGetValueDelegate?) {
                    // A null delegate or a null value is ignored; anything else is handed to
                    // cacheOperation to save.
                    val cacheValue = callback?.getCacheValue() ?: return
                    cacheOperation.saveCache(cacheValue)
                }
            })
        }
    }

    // **************************** 结束 ****************************
}
