/*
 * Registers the AI form widgets and the AI script hooks with the platform engine through the
 * single entry point register(). Each widget type key is bound to a model class name and a
 * view-model class name, both given as strings. The UI flow code step registers AigcWorkImp and a
 * script that defines an AigcWork object whose getAIGCAsyncResult call forwards to AigcWorkImp.
 * The controller and independent-view steps register nothing.
 */
package com.ixrenix.quarora;

import android.text.TextUtils;

import com.ixrenix.apaas.base.component.service.WidgetRegister;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeBizOperation;
import com.ixrenix.quarora.uiflycode.AigcWorkImp;

/**
 * 组件注册，原生实现逻辑
 */
public class AINativeRegister {

    public static void register() {

        //组件管理机制
        registerWidget();

        //独立容器
        registerController();

        //部件弹出的独立页面
        registerIndependentView();

        //ui流程码
        registerUIFlyCode();
    }

    /**
     * 注册表单组件
     */
    private static void registerWidget() {
        WidgetRegister.INSTANCE.register("aiphoto", getAppModelClass("AIPhotoBean"), getAppVMClass("AIPhotoViewModel"));
        WidgetRegister.INSTANCE.register("aisplicephoto", getAppModelClass("AISplicePhotoBean"), getAppVMClass("AISplicePhotoViewModel"));
        WidgetRegister.INSTANCE.register("aiscenephoto", getAppModelClass("AISplicePhotoBean"), getAppVMClass("AIScenePhotoViewModel"));
        WidgetRegister.INSTANCE.register("aivideo", getAppModelClass("AIVideoBean"), getAppVMClass("AIVideoViewModel"));
        // This widget passes an empty model name, so getAppModelClass falls back to the base
        // ControlBean class.
        WidgetRegister.INSTANCE.register("aivideodetail", getAppModelClass(""), getAppVMClass("AIVideoDetailViewModel"));
        WidgetRegister.INSTANCE.register("externalbutton", getAppModelClass("FormExternalButtonBean"), getAppVMClass("FormExternalButtonViewModel"));
    }

    /**
     * UI流程码
     */
    private static void registerUIFlyCode() {

        //注册apaas的UI流程码内置方法
        UIFlyCodeBizOperation.registerUIFlyCodeImp(AigcWorkImp.class.getName());

        //自定义变量的脚本
        UIFlyCodeBizOperation.registerUIFlyCodeScript("AIGCScript", "" +
                "var AigcWork = {\n" +
                "    getAIGCAsyncResult: function (object) {\n" +
                "        return AigcWorkImp.getAIGCAsyncResult(object);\n" +
                "    },\n" +
                "}");
    }

    private static void registerIndependentView() {

    }

    /**
     * Builds a class name by adding the view-model package in front, so "AIVideoViewModel" becomes
     * "com.ixrenix.quarora.form.viewmodel.AIVideoViewModel".
     */
    private static String getAppVMClass(String vmClass) {
        return "com.ixrenix.quarora.form.viewmodel."+vmClass;
    }

    private static String getAppModelClass(String modelClass) {
        // TextUtils.isEmpty is true for both null and "", and either case returns the base
        // ControlBean name instead of a name in the model package.
        if(TextUtils.isEmpty(modelClass))
            return getDefaultModelClass();

        return "com.ixrenix.quarora.form.model."+modelClass;
    }

    private static String getDefaultModelClass() {
        return "com.ixrenix.apaas.base.component.bean.ControlBean";
    }

    private static void registerController() {
        //独立容器
    }
}
