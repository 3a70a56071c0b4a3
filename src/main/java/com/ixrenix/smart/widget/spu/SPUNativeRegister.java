/*
 * Registers the SPU form module with the platform when register() runs. The key "spuform" is bound
 * to SProductFormActivity, ModuleImp and its script are registered under "SPUScript", and the
 * "spuwebview" widget is bound to model and view-model class names built as strings. The view and
 * controller steps register nothing.
 */
package com.ixrenix.smart.widget.spu;

import android.text.TextUtils;

import com.ixrenix.apaas.base.component.service.WidgetRegister;
import com.ixrenix.apaas.engine.bizuiengine.register.NativeActivityRegister;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeBizOperation;
import com.ixrenix.smart.widget.spu.activity.SProductFormActivity;
import com.ixrenix.smart.widget.spu.uiflycode.ModuleImp;

public class SPUNativeRegister {

    public static void register() {
        registerIndependentView();
        registerUIFlyCode();
        registerWidget();
        registerController();
    }

    /**
     * 独立视图注册
     */
    private static void registerIndependentView() {

    }

    /**
     * ui飞码
     */
    private static void registerUIFlyCode() {
        NativeActivityRegister.INSTANCE.register("spuform", SProductFormActivity.class);

        UIFlyCodeBizOperation.registerUIFlyCodeImp(ModuleImp.class.getName());
        UIFlyCodeBizOperation.registerUIFlyCodeScript("SPUScript", ModuleImp.script);

    }

    /**
     * 控件配置
     * id : activitykey
     * model模板名称
     * vm模板名称
     */
    private static void registerWidget() {
        WidgetRegister.INSTANCE.register("spuwebview", getAppModelClass("FormSProductBean"), getAppVMClass("FormSProductViewModel"));
    }

    private static void registerController() {
    }

    /**
     * Appends the name to the module's vm package, e.g. "FormSProductViewModel" gives
     * "com.ixrenix.smart.widget.spu.vm.FormSProductViewModel".
     */
    private static String getAppVMClass(String vmName) {
        String packageName = "com.ixrenix.smart.widget.spu.";
        return packageName + "vm." + vmName;
    }

    private static String getAppModelClass(String modelName) {
        // A null or empty name falls back to the platform's ControlBean class instead of a module
        // bean.
        if (TextUtils.isEmpty(modelName)) {
            return getDefaultModelClass();
        }
        return "com.ixrenix.smart.widget.spu." + "bean." + modelName;
    }

    private static String getDefaultModelClass() {
        return "com.ixrenix.apaas.base.component.bean.ControlBean";
    }

}
