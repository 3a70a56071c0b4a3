/*
 * Registers the app's native components with the platform through the single entry point
 * register(). It binds one action, "miniProgram", to bean and handler classes, and binds 29 widget
 * type keys to model and view-model class names. It also maps message type codes to detail
 * controller class names. Most names are built as strings from fixed package prefixes, so renaming
 * a class is not caught at compile time. The independent-view step registers nothing.
 */
package com.ixrenix.quarora;

import android.text.TextUtils;

import com.ixrenix.apaas.base.component.bizuiengine.ActionRegister;
import com.ixrenix.apaas.base.component.service.WidgetRegister;
import com.ixrenix.apaas.engine.message.customermessage.MessageDisplayRegister;
import com.ixrenix.quarora.action.miniprogram.MiniProgramBean;
import com.ixrenix.quarora.action.miniprogram.MiniProgramHandler;

/**
 * 组件注册，原生实现逻辑
 */
public class NativeRegister {

    public static void register() {
        //注册原生ACTION
        registerAction();

        //组件管理机制
        registerWidget();

        //独立容器
        registerController();

        //部件弹出的独立页面
        registerIndependentView();
    }

    private static void registerAction() {
        // Class literals are used here, so a renamed bean or handler fails to compile instead of
        // failing at lookup.
        ActionRegister.INSTANCE.register("miniProgram", MiniProgramBean.class.getName(), MiniProgramHandler.class.getName());
    }

    /**
     * 注册表单组件
     */
    private static void registerWidget() {
        WidgetRegister.INSTANCE.register("quarora_attence", getAppModelClass("AttenceBean"), getAppVMClass("AttenceViewModel"));
        WidgetRegister.INSTANCE.register("timeline", getAppModelClass("TimeLineBean"), getAppVMClass("TimeLineViewModel"));
        // Widgets without a bean of their own get the base ControlBean directly, which is the same
        // result as getAppModelClass("").
        WidgetRegister.INSTANCE.register("quarora_attence_record", getDefaultModelClass(), getAppVMClass("AttenceRecordViewModel"));
        WidgetRegister.INSTANCE.register("personal_page", getDefaultModelClass(), getAppVMClass("PersonalViewModel"));
        // The receive and send report widgets share one model class but have different view
        // models.
        WidgetRegister.INSTANCE.register("receiveReport", getAppModelClass("AbstractWorkReportBean"), getAppVMClass("WorkReportReceiveViewModel"));
        WidgetRegister.INSTANCE.register("sendReport", getAppModelClass("AbstractWorkReportBean"), getAppVMClass("WorkReportSendViewModel"));
        WidgetRegister.INSTANCE.register("reportDetail", getDefaultModelClass(), getAppVMClass("WorkReportDetailViewModel"));
        WidgetRegister.INSTANCE.register("writeDailyReport", getAppModelClass("WriteWorkReportBean"), getAppVMClass("WriteWorkReportViewModel"));
        WidgetRegister.INSTANCE.register("track", getAppModelClass("TrackMapBean"), getAppVMClass("TrackMapViewModel"));
        WidgetRegister.INSTANCE.register("affairlistnav", getDefaultModelClass(), getAppVMClass("ExpenseManageViewModel"));
        WidgetRegister.INSTANCE.register("continuescan", getAppModelClass("ContinueScanBean"), getAppVMClass("ContinueScanViewModel"));
        WidgetRegister.INSTANCE.register("scanner", getAppModelClass("FormScannerBean"), getAppVMClass("FormScannerViewModel"));
        WidgetRegister.INSTANCE.register("recipient", getAppModelClass("RecipientViewBean"), getAppVMClass("RecipientViewModel"));
        WidgetRegister.INSTANCE.register("organization", getDefaultModelClass(), getAppVMClass("OrganizationViewModel"));
        WidgetRegister.INSTANCE.register("graphiccode", getAppModelClass("GraphicCodeBean"), getAppVMClass("GraphicCodeViewModel"));
        WidgetRegister.INSTANCE.register("datatree", getAppModelClass("DataTreeBean"), getAppVMClass("DataTreeViewModel"));
        WidgetRegister.INSTANCE.register("workmoments", getAppModelClass("WorkMomentsBean"), getAppVMClass("WorkMomentsViewModel"));
        WidgetRegister.INSTANCE.register("workmomentssetting", getAppModelClass("WorkMomentsSettingBean"), getAppVMClass("WorkMomentsSettingViewModel"));
        WidgetRegister.INSTANCE.register("poitypeconfig", getAppModelClass("AddressPoiTypeConfigBean"), getAppVMClass("AddressPoiTypeConfigViewModel"));
        WidgetRegister.INSTANCE.register("picklist", getAppModelClass("FormPickListBean"), getAppVMClass("FormPickListViewModel"));
        WidgetRegister.INSTANCE.register("number", getAppModelClass("FormNumberBean"), getAppVMClass("NumberViewModel"));
        WidgetRegister.INSTANCE.register("numberinputrange", getAppModelClass("NumberInputRangeBean"), getAppVMClass("NumberInputRangeViewModel"));
        WidgetRegister.INSTANCE.register("cascade", getAppModelClass("FormCascadeBean"), getAppVMClass("FormCascadeViewModel"));
        WidgetRegister.INSTANCE.register("grouplist", getAppModelClass("GroupListBean"), getAppVMClass("GroupListViewModel"));
        WidgetRegister.INSTANCE.register("webview", getAppModelClass("WebViewerBean"), getAppVMClass("WebViewerViewModel"));
        WidgetRegister.INSTANCE.register("calendar", getAppModelClass("CalendarBean"), getAppVMClass("CalendarViewModel"));
        WidgetRegister.INSTANCE.register("tagselector", getAppModelClass("FormTagSelectorBean"), getAppVMClass("FormTagSelectorViewModel"));
        WidgetRegister.INSTANCE.register("imagebrowse", getAppModelClass("ImageBrowseBean"), getAppVMClass("ImageBrowseViewModel"));
        WidgetRegister.INSTANCE.register("timelinerow", getDefaultModelClass(), getAppVMClass("FormTimeLineRowViewModel"));
    }

    private static void registerIndependentView() {

    }

    /**
     * For example, "TimeLineViewModel" becomes
     * "com.ixrenix.quarora.form.viewmodel.TimeLineViewModel". The suffix is not checked, so a typo
     * only shows up when the class is looked up.
     */
    private static String getAppVMClass(String vmClass) {
        return "com.ixrenix.quarora.form.viewmodel."+vmClass;
    }

    private static String getAppModelClass(String modelClass) {
        // A null or empty name falls back to the default model. Otherwise "AttenceBean" becomes
        // "com.ixrenix.quarora.form.model.AttenceBean".
        if(TextUtils.isEmpty(modelClass))
            return getDefaultModelClass();

        return "com.ixrenix.quarora.form.model."+modelClass;
    }

    private static String getDefaultModelClass() {
        // The default model lives in the platform's base package, not in the app's model package.
        return "com.ixrenix.apaas.base.component.bean.ControlBean";
    }

    private static void registerController() {
        //独立容器
        MessageDisplayRegister.INSTANCE.registerMessageLink(new String[]{"3001", "3002", "3003"}, "com.ixrenix.quarora.controller.WorkReportDetailController");
        MessageDisplayRegister.INSTANCE.registerMessageLink(new String[]{"4001"}, "com.ixrenix.quarora.controller.NoticeDetailController");
        MessageDisplayRegister.INSTANCE.registerMessageLink(new String[]{"5001", "5002", "5003", "5004"}, "com.ixrenix.quarora.controller.StorePerformanceDetailController");
        MessageDisplayRegister.INSTANCE.registerMessageLink(new String[]{"3101"}, "com.ixrenix.quarora.controller.StoreApplyDetailController");
        MessageDisplayRegister.INSTANCE.registerMessageLink(new String[]{"1003"}, "com.ixrenix.quarora.controller.LanlingDetailDetailController");
    }
}
