/*
 * Sets up the form and widget layer. startup wires file downloaders into
 * QuaroraWidgetModelManager, hooks user login, logout and cache clearing, and fills the page,
 * action and widget registries with string keys bound to bean, handler, page and view-model
 * classes. The only state kept here is imagerMerchantModule: the login callback creates it, and
 * the logout and clear-cache callbacks read it. Scene actions and pages are bound with class
 * references, while platform widgets are bound with class-name strings built from two package
 * prefixes. The keys below are registered only when startup runs, so lookups of them depend on
 * startup having been called first.
 */
package com.ixrenix.apaas.vm

import com.ixrenix.apaas.base.component.bizuiengine.ActionRegister
import com.ixrenix.apaas.base.component.service.WidgetRegister
import com.ixrenix.apaas.engine.bizuiengine.PageTypeFactory
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeBizOperation
import com.ixrenix.apaas.servicese.clearcache.Clear
import com.ixrenix.apaas.servicese.clearcache.ClearCacheRegister
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.servicelifecycle.ServiceLifecycle
import com.ixrenix.apaas.servicese.servicelifecycle.ServiceLifecycleRegister
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.FileUtil
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.vm.form.FormAttachmentDownloader
import com.ixrenix.apaas.vm.form.FormPhotoDownloader
import com.ixrenix.apaas.vm.form.FormRecordDownloader
import com.ixrenix.apaas.vm.form.FormRichTextDownloader
import com.ixrenix.apaas.vm.form.FormShortVideoDownloader
import com.ixrenix.apaas.vm.form.FormWebViewFileDownloader
import com.ixrenix.apaas.vm.scene.flowPage.FormFlowPage
import com.ixrenix.apaas.vm.scene.flowPage.FormFlowPageActivity2
import com.ixrenix.apaas.vm.scene.flowPage.bean.FlowPageBean
import com.ixrenix.apaas.vm.scene.popview.CloseSubviewHandler
import com.ixrenix.apaas.vm.scene.popview.FormPopViewViewModel
import com.ixrenix.apaas.vm.scene.popview.PopSubviewHandler
import com.ixrenix.apaas.vm.scene.popview.bean.CloseSubviewBean
import com.ixrenix.apaas.vm.scene.popview.bean.FormPopViewBean
import com.ixrenix.apaas.vm.scene.popview.bean.PopSubviewBean
import com.ixrenix.apaas.vm.scene.print.PrintBean
import com.ixrenix.apaas.vm.scene.print.PrintHandler
import com.ixrenix.apaas.vm.scene.receipt.beanhandler.ReceiptBean
import com.ixrenix.apaas.vm.scene.receipt.beanhandler.ReceiptHandler
import com.ixrenix.apaas.vm.scene.report.FormReportPage
import com.ixrenix.apaas.vm.scene.report.ReportImp
import com.ixrenix.apaas.vm.scene.report.bean.RPConditionRequestBean
import com.ixrenix.apaas.vm.scene.report.bean.RPDatarequestBean
import com.ixrenix.apaas.vm.scene.report.bean.ReportPageBean
import com.ixrenix.apaas.vm.scene.report.handler.RPConditionRequestHandler
import com.ixrenix.apaas.vm.scene.report.handler.RPDatarequestHandler
import com.ixrenix.apaas.vm.scene.scan.ScanBean
import com.ixrenix.apaas.vm.scene.scan.ScanHandler
import com.ixrenix.apaas.vm.scene.share.ShareBean
import com.ixrenix.apaas.vm.scene.share.ShareHandler
import com.ixrenix.apaas.widget.service.ImagerMerchantModule
import com.ixrenix.apaas.widget.view.QuaroraWidgetModelManager

/**
 * A Kotlin object, so one instance holds the shared module field for the whole process, and every
 * callback registered in startup reads the same field.
 */
object VMService {

    /**
     * Null until the first login callback runs. It is replaced on each login and is not reset to
     * null on logout, so a cache clear after logout still reaches the last instance through the
     * safe call.
     */
    private var imagerMerchantModule: ImagerMerchantModule? = null

    /**
     * The order matters in two places. The widget manager is initialised before any downloader is
     * set on it. The widget table is registered last, so its "table" entry can be registered again
     * inside registerPlatformWidget. Each call builds new anonymous lifecycle and clear-cache
     * objects and hands them to their registers.
     */
    fun startup(){

        //处理图片、附件等文件的下载
        QuaroraWidgetModelManager.init(ApplicationContext.context)
        // Each of the six media kinds gets its own Form downloader. They are set once at startup,
        // before any user is known, and do not change on later logins.
        QuaroraWidgetModelManager.setPhotoDownloader(FormPhotoDownloader())
        QuaroraWidgetModelManager.setAttchmentDownloader(FormAttachmentDownloader())
        QuaroraWidgetModelManager.setRichTextDownloader(FormRichTextDownloader())
        QuaroraWidgetModelManager.setWebViewFileDownloader(FormWebViewFileDownloader())
        QuaroraWidgetModelManager.setShortVideoDownloader(FormShortVideoDownloader())
        QuaroraWidgetModelManager.setRecordDownloader(FormRecordDownloader())

        // Only the object is handed over here. When onUserLogin and onUserLogout run is decided by
        // ServiceLifecycleRegister.
        ServiceLifecycleRegister.register(object : ServiceLifecycle{
            override fun onUserLogin() {
                // The unique user id is read on each login callback, so a new login picks up a
                // different user.
                val userId = UserInfo.getUserUniqueID()

                // The manager was initialised in startup without a user. This call gives it the
                // context and the id of the user now logged in, and it repeats on every login.
                QuaroraWidgetModelManager.setPathRoot(ApplicationContext.context,userId)

                //初始化平台
                imagerMerchantModule=ImagerMerchantModule()
                // The !! cannot fail, because the field was assigned on the line above and nothing
                // runs between the two lines.
                imagerMerchantModule!!.onUserLogIn(userId)
            }

            override fun onUserLogout() {
                // The teardown order is: clear the web-view download store, then destroy the
                // widget manager, then notify the module. The module call uses ?. because no login
                // callback may have run yet, in which case the field is still null.
                FormWebViewFileDownloader.clearStoreDir()
                QuaroraWidgetModelManager.onDestory()
                imagerMerchantModule?.onUserLogOut()
            }
        })

        // The run step clears three things in turn: the module's cache, if a module exists, then
        // the audio directory, then the video directory.
        ClearCacheRegister.register(object: Clear{
            override fun run() {
                imagerMerchantModule?.onClearCache()
                clearAudio()
                clearVideo()
            }
        })

        // Page type "3" binds together the bean that parses the page, the page class and the
        // activity class that hosts it, which is FormFlowPageActivity2.
        PageTypeFactory.register("3", FlowPageBean::class.java, FormFlowPage::class.java, FormFlowPageActivity2::class.java)
        // The subview open and close actions and the "popview" widget are bound with class
        // references, so a rename is caught when compiling. The platform widgets further down use
        // plain strings instead.
        ActionRegister.register("popsubview", PopSubviewBean::class.java.name, PopSubviewHandler::class.java.name)
        ActionRegister.register("closesubview", CloseSubviewBean::class.java.name, CloseSubviewHandler::class.java.name)
        WidgetRegister.register("popview", FormPopViewBean::class.java.name, FormPopViewViewModel::class.java.name)

        //打印
        ActionRegister.register("print", PrintBean::class.java.name, PrintHandler::class.java.name)
        //扫描
        ActionRegister.register("scan", ScanBean::class.java.name, ScanHandler::class.java.name)
        //组件分享
        ActionRegister.register("share", ShareBean::class.java.name, ShareHandler::class.java.name)
        //业务统计
        ActionRegister.register("rp_datarequest", RPDatarequestBean::class.java.name, RPDatarequestHandler::class.java.name)
        //业务统计
        ActionRegister.register("rp_conditionrequest", RPConditionRequestBean::class.java.name, RPConditionRequestHandler::class.java.name)

        //业务统计
        PageTypeFactory.register("201", ReportPageBean::class.java, FormReportPage::class.java, FormPageActivity2::class.java)
        // Page types "201" and "7" both resolve to the same report bean, page and
        // FormPageActivity2, so either key opens the same report page.
        PageTypeFactory.register("7", ReportPageBean::class.java, FormReportPage::class.java, FormPageActivity2::class.java)
        // The implementation is registered by its class name. Its script is registered separately
        // under the "ReportScript" key, using the text taken from ReportImp.script.
        UIFlyCodeBizOperation.registerUIFlyCodeImp(ReportImp::class.java.name)
        UIFlyCodeBizOperation.registerUIFlyCodeScript("ReportScript", ReportImp.script)

        // The receipt action follows the same name-string pattern as print, scan and share above.
        ActionRegister.register("receipt", ReceiptBean::class.java.name, ReceiptHandler::class.java.name)


        // Called last in startup, after all page types, actions and the popview widget have been
        // registered.
        registerPlatformWidget()
    }

    /**
     * Some widget keys share one model and view-model pair: text and distance, fragmenteditor and
     * dynamicpanel, datepicker with date and filterdatepicker, searchbar and filtertextinput,
     * dropdownbox and filterdropdownbox, and signature and sign.
     */
    private fun registerPlatformWidget(){
        WidgetRegister.register("text", getModelClass("FormTextBean"), getViewModelClass("FormTextViewModel"))
        WidgetRegister.register("distance", getModelClass("FormTextBean"), getViewModelClass("FormTextViewModel"))
        WidgetRegister.register("list", getModelClass("FormNormalListBean"), getViewModelClass("FormListViewModel"))
        WidgetRegister.register("filter", getModelClass("FormFilterBean"), getViewModelClass("FormFilterViewModel"))
        WidgetRegister.register("searchbar", getModelClass("FormSearchBarBean"), getViewModelClass("FormSearchBarViewModel"))
        WidgetRegister.register("icon", getModelClass("FormIconBean"), getViewModelClass("FormIconViewModel"))
        WidgetRegister.register("fragmenteditor", getModelClass("FormFragmentEditorBean"), getViewModelClass("FormFragmentEditorViewModel"))
        WidgetRegister.register("dynamicpanel", getModelClass("FormFragmentEditorBean"), getViewModelClass("FormFragmentEditorViewModel"))
        WidgetRegister.register("textinput", getModelClass("FormTextInputBean"), getViewModelClass("FormTextInputViewModel"))
        WidgetRegister.register("textinputarea", getModelClass("FormTextInputAreaBean"), getViewModelClass("FormTextInputAreaViewModel"))
        WidgetRegister.register("switch", getModelClass("FormSwitchBean"), getViewModelClass("FormSwitchViewModel"))
        WidgetRegister.register("button", getModelClass("FormButtonBean"), getViewModelClass("FormButtonViewModel"))
        WidgetRegister.register("datepicker", getModelClass("FormDatePickerBean"), getViewModelClass("FormDatePickerViewModel"))
        WidgetRegister.register("dropdownbox", getModelClass("FormDropdownListBean"), getViewModelClass("FormDropdownListViewModel"))
        WidgetRegister.register("functionmenu", getModelClass("FormFunctionMenuBean"), getViewModelClass("FormFunctionMenuViewModel"))
        WidgetRegister.register("location", getModelClass("FormLocationBean"), getViewModelClass("FormLocationViewModel"))
        // This "report" widget uses FormReportBean, which is separate from the report page types
        // registered in startup.
        WidgetRegister.register("report", getModelClass("FormReportBean"), getViewModelClass("FormReportViewModel"))
        // The key is "accordion", but the view model it maps to is FormAccordionExViewModel.
        WidgetRegister.register("accordion", getModelClass("FormAccordionBean"), getViewModelClass("FormAccordionExViewModel"))
        WidgetRegister.register("dynamictext", getModelClass("FormDynamicTextBean"), getViewModelClass("FormDynamicTextViewModel"))
        WidgetRegister.register("photo", getModelClass("FormPhotoBean"), getViewModelClass("FormPhotoViewModel"))
        WidgetRegister.register("groupphoto", getModelClass("FormGroupPhotoBean"), getViewModelClass("FormPhotoGroupViewModel"))
        WidgetRegister.register("shortvideo", getModelClass("FormShortVideoBean"), getViewModelClass("FormShortVideoViewModel"))
        WidgetRegister.register("audiorecorder", getModelClass("FormRecordBean"), getViewModelClass("FormRecordViewModel"))
        WidgetRegister.register("attachment", getModelClass("FormAttachmentBean"), getViewModelClass("FormAttachmentViewModel"))
        WidgetRegister.register("selectbox", getModelClass("FormSelectBoxBean"), getViewModelClass("FormSelectBoxViewModel"))
        WidgetRegister.register("address", getModelClass("FormAddressBean"), getViewModelClass("FormAddressViewModel"))
        WidgetRegister.register("phonenumber", getModelClass("FormPhoneNumberBean"), getViewModelClass("FormPhoneNumberViewModel"))
        // This binds "table" to the original table classes. If the switch below is on, the same
        // key is registered a second time.
        WidgetRegister.register("table", getModelClass("FormXWTableBean"), getViewModelClass("FormXWTableViewModel"))

        // 开关打开时，table 改用新表格
        WidgetRegister.register("table2", getModelClass("FormXWTableBean2"), getViewModelClass("FormXWTableViewModel2"))
        // When TableSwitcher.useTable2 is true, "table" is registered again with the same pair as
        // "table2". The comment above expects this second registration to win. When the flag is
        // false, "table2" is still available under its own key.
        if(TableSwitcher.useTable2){
            WidgetRegister.register("table", getModelClass("FormXWTableBean2"), getViewModelClass("FormXWTableViewModel2"))
        }

        WidgetRegister.register("checkbutton", getModelClass("FormCheckButtonBean"), getViewModelClass("FormCheckButtonViewModel"))
        WidgetRegister.register("tabboard", getModelClass("FormTabBoardBean"), getViewModelClass("FormTabBoardViewModel"))
        WidgetRegister.register("image", getModelClass("FormImageBean"), getViewModelClass("FormImageViewModel"))
        WidgetRegister.register("sectionlist", getModelClass("FormSectionListBean"), getViewModelClass("FormSectionListViewModel"))
        WidgetRegister.register("currency", getModelClass("FormCurrencyBean"), getViewModelClass("FormCurrencyViewModel"))
        // The key "daterange" maps to FormNewDateRangeViewModel, not to a view model named after
        // the key.
        WidgetRegister.register("daterange", getModelClass("FormDateRangeBean"), getViewModelClass("FormNewDateRangeViewModel"))
        WidgetRegister.register("menu", getModelClass("FormMenuBean"), getViewModelClass("FormMenuViewModel"))
        WidgetRegister.register("menuitem", getModelClass("FormMenuItemBean"), getViewModelClass("FormMenuItemViewModel"))
        WidgetRegister.register("periodicpicker", getModelClass("FormPeriodicPickerBean"), getViewModelClass("FormPeriodicPickerViewModel"))
        WidgetRegister.register("buttongroup", getModelClass("FormButtonGroupBean"), getViewModelClass("FormButtonGroupViewModel"))
        WidgetRegister.register("buttongroupitem", getModelClass("FormButtonGroupItemBean"), getViewModelClass("FormButtonGroupItemViewModel"))
        WidgetRegister.register("signature", getModelClass("FormSignatureBean"), getViewModelClass("FormSignatureViewModel"))
        WidgetRegister.register("sign", getModelClass("FormSignatureBean"), getViewModelClass("FormSignatureViewModel"))
        WidgetRegister.register("rulevalidator", getModelClass("FormRuleValidatorBean"), getViewModelClass("FormRuleValidatorViewModel"))
        WidgetRegister.register("map", getModelClass("FormItineraryMapBean"), getViewModelClass("FormItineraryMapViewModel"))
        WidgetRegister.register("staticlist", getModelClass("FormStaticListBean"), getViewModelClass("FormStaticListViewModel"))
        // Unlike the other entries, the second class here is named FormLayoutModel rather than a
        // ...ViewModel.
        WidgetRegister.register("layout", getModelClass("FormLayoutBean"), getViewModelClass("FormLayoutModel"))
        WidgetRegister.register("dynamiclayout", getModelClass("FormDynamicLayoutBean"), getViewModelClass("FormDynamicLayoutViewModel"))
        WidgetRegister.register("floatlayout", getModelClass("FormFloatLayoutBean"), getViewModelClass("FormFloatLayoutViewModel"))
        // This key is camel-case, unlike the other all-lowercase keys. Keys are matched as given,
        // so the name it is looked up by must use the same case.
        WidgetRegister.register("showRequireSwitch", getModelClass("FormShowRequireSwitchBean"), getViewModelClass("PageShowRequireSwitchViewModel"))
        WidgetRegister.register("tabboardcontent", getModelClass("FormTabCardBean"), getViewModelClass("FormTabBoardContentViewModel"))
        WidgetRegister.register("panel", getModelClass("FormPanelBean"), getViewModelClass("FormPanelViewModel"))
        WidgetRegister.register("row", getModelClass("FormRowBean"), getViewModelClass("FormRowViewModel"))

        //筛选器控件
        WidgetRegister.register("filtertextinput", getModelClass("FormSearchBarBean"), getViewModelClass("FormSearchBarViewModel"))
        // "scan" and "filteradvancesearch" below use the generic ControlBean model instead of a
        // widget-specific bean.
        WidgetRegister.register("filterdropdownbox", getModelClass("FormDropdownListBean"), getViewModelClass("FormDropdownListViewModel"))
        // Both "date" and "filterdatepicker" reuse the datepicker pair, so all three keys build
        // the same widget type.
        WidgetRegister.register("date", getModelClass("FormDatePickerBean"), getViewModelClass("FormDatePickerViewModel"))
        WidgetRegister.register("filterdatepicker", getModelClass("FormDatePickerBean"), getViewModelClass("FormDatePickerViewModel"))
        WidgetRegister.register("sortbutton", getModelClass("FormSortButtonBean"), getViewModelClass("FormSortButtonViewModel"))
        // The key "scan" is also registered as an action in startup. The two use different
        // registers, ActionRegister and WidgetRegister, so they do not collide.
        WidgetRegister.register("scan", getDefaultModelClass(), getViewModelClass("FormScanViewModel"))
        WidgetRegister.register("filtersort", getModelClass("FormFilterSortBean"), getViewModelClass("FormFilterSortViewModel"))
        WidgetRegister.register("filteradvancesearch", getDefaultModelClass(), getViewModelClass("FormFilterAdvanceSearchViewModel"))

        //可交互的webview
        WidgetRegister.register("interactivewebview", getModelClass("FormInteractiveBean"), getViewModelClass("FormInteractiveViewModel"))

        //标准的webview
        WidgetRegister.register("ultrawebview", getModelClass("FormUltraWebBean"), getViewModelClass("FormUltraWebViewModel"))

        //业务统计图表
        WidgetRegister.register("xcprogress", getModelClass("FormXcProgressBean"), getViewModelClass("FormXcProgressViewModel"))
        // The chart widgets xcprogress, xcpie, xcbar and xclinebar each get their own bean and
        // view model.
        WidgetRegister.register("xcpie", getModelClass("FormXcPieBean"), getViewModelClass("FormXcPieViewModel"))
        WidgetRegister.register("xcbar", getModelClass("FormXcBarBean"), getViewModelClass("FormXcBarViewModel"))
        WidgetRegister.register("xclinebar", getModelClass("FormXcLineBarBean"), getViewModelClass("FormXcLineBarViewModel"))

        //富文本编辑器
        WidgetRegister.register("richtexteditor", getModelClass("FormRichTextEditorBean"), getViewModelClass("FormRichTextEditorViewModel"))

        //排序列表
        WidgetRegister.register("reorderlist", getModelClass("FormReorderListBean"), getViewModelClass("FormReorderListViewModel"))

        //表格标题
        WidgetRegister.register("tabletitle", getModelClass("FormTextBean"), getViewModelClass("FormTableTitleViewModel"))

        //成员选择器
        WidgetRegister.register("memberpicker", getModelClass("FormMemberPickerBean"), getViewModelClass("FormMemberPickerViewModel"))

        //对象选择器
        WidgetRegister.register("objpicker", getModelClass("FormObjPickerBean"), getViewModelClass("FormObjPickerViewModel"))

        //门店场景类组件
        WidgetRegister.register("storeinput", getModelClass("FormStoreInputBean"), getViewModelClass("FormStoreInputViewModel"))
        // The two store widgets follow the same key-to-bean-and-view-model pattern as the rest.
        WidgetRegister.register("storerecommendation", getModelClass("FormStoreRecommendationBean"), getViewModelClass("FormStoreRecommendationViewModel"))

        //智能体场景类组件
        WidgetRegister.register("smartctrl", getModelClass("FormSmartBean"), getViewModelClass("FormSmartViewModel"))

    }

    /**
     * Class names are passed as strings, so the compiler does not check a rename or typo. For
     * example, "FormTextViewModel" becomes "com.ixrenix.apaas.vm.viewmodel.FormTextViewModel".
     */
    private fun getViewModelClass(className:String):String = "com.ixrenix.apaas.vm.viewmodel.$className"

    /**
     * This builds the model class name the same way. For example, "FormTextBean" becomes
     * "com.ixrenix.apaas.vm.model.widget.FormTextBean".
     */
    private fun getModelClass(className: String) = "com.ixrenix.apaas.vm.model.widget.$className"

    //工具类方法
    private fun getDefaultModelClass() = "com.ixrenix.apaas.base.component.bean.ControlBean"

    /**
     * Called from the clear-cache run above. It empties the directory at PathConstant.AUDIOPATH
     * through FileUtil.clearDir. Being internal, it can also be called from elsewhere in the
     * module.
     */
    internal fun clearAudio(){
        FileUtil.clearDir(PathConstant.AUDIOPATH)
    }
    /**
     * Runs right after clearAudio in the clear-cache callback and empties the directory at
     * PathConstant.VIDEOPATH in the same way.
     */
    internal fun clearVideo(){
        FileUtil.clearDir(PathConstant.VIDEOPATH)
    }
}
