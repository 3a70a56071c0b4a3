/*
 * Builds a panel control that picks one of three containers. With no title it is a plain
 * FormLayout when flex is 0 or less, or a FormScrollView otherwise. With a title it is a FormPanel
 * with header, icon, tips, extra buttons and fold state. Button view models are created from the
 * model in setModel; their views are created and given this model's callback in viewDidLoad.
 * Layout params follow the same split: a titleless container gets base params plus alignment,
 * while a titled panel gets margins, fixed vertical padding and height.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.text.TextUtils
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory
import com.ixrenix.apaas.base.component.layout.FormLayoutSetting
import com.ixrenix.apaas.base.component.layout.YogaLayoutS
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.vm.R
import com.ixrenix.apaas.vm.model.widget.FormPanelBean
import com.ixrenix.apaas.widget.view.FormPanel
import com.ixrenix.apaas.widget.view.layout.FormLayout
import com.ixrenix.apaas.widget.view.layout.FormScrollView

class FormPanelViewModel : FormControlViewModel() {
    /**
     * Null until setModel runs. If viewDidLoad came first, no buttons would be added.
     */
    private var buttonVMs: List<FormViewModel>? = null

    override fun clone(): Any {
        return super.clone()
    }

    private fun getTheModel(): FormPanelBean {
        return model as FormPanelBean
    }

    private fun getFlexValue(): Int {
        // The parsed flex decides the container type in initView and is passed to the layout
        // setting for titled panels.
        return SafeParser.safeToInt(flex)
    }

    override fun setModel(model: ControlBean?) {
        super.setModel(model)
        // Rebuilt on every setModel call. Buttons whose creation fails are left out rather than
        // stopping setup.
        buttonVMs = makeViewModel(getTheModel().buttons)
    }

    override fun initView(context: Context): FormViewBehavior<*>? {
        // For example, an empty title with flex "0" gives a FormLayout, while flex "2" gives a
        // scrollable container.
        if (TextUtils.isEmpty(title)) {
             return if (getFlexValue() <= 0) FormLayout(context) else FormScrollView(context)
        }
        return FormPanel(context, mode, getTheModel().style)
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        (formViewBehavior?.view as? FormLayout)?.setMode(mode)
        (formViewBehavior?.view as? FormScrollView)?.setMode(mode)

        (formViewBehavior?.view as? FormPanel)?.apply {
            setObservable(this@FormPanelViewModel)
            setTitle(this@FormPanelViewModel.title?.translate())
            // The indicator is hidden only when hideIndicator is exactly "1". Null or any other
            // value shows it.
            setIndicatorVisible(getTheModel().hideIndicator != "1")
            setIndicatorColor(getTheModel().iconColor)
            setIcon(getTheModel().icon, getTheModel().iconColor)
            setTips(getTheModel().tips)

            setDirection(getTheModel().flexDirection)
            setJustifycontent(getTheModel().justifyContent)
            // Missing or non-integer padding values become 0. For example, "8.5" fails toIntOrNull
            // and falls back to 0.
            val left = getTheModel().contentPaddingLeft?.toIntOrNull() ?: 0
            val top = getTheModel().contentPaddingTop?.toIntOrNull() ?: 0
            val right = getTheModel().contentPaddingRight?.toIntOrNull() ?: 0
            val bottom = getTheModel().contentPaddingBottom?.toIntOrNull() ?: 0
            setContentPadding(left, top, right, bottom)
            // -1 is passed when no content background color is configured.
            val contentBackgroundColor = if (!getTheModel().contentBgColor.isNullOrEmpty()) ColorUtil.parseColor(getTheModel().contentBgColor) else -1
            val width = getTheModel().borderWidth?.toIntOrNull() ?: 0
            val defaultBorderColor = context.getColor(R.color.bg3)
            // An unparseable or missing border color falls back to the bg3 color resource.
            setContentViewBackground(contentBackgroundColor, width, ColorUtil.parseColor(getTheModel().borderColor, defaultBorderColor), getTheModel().borderSides)
            setBackground(ColorUtil.parseColor(this@FormPanelViewModel.backGroundColor), getTheModel().shape)

            buttonVMs?.forEach {
                val buttonView = it.getView(context)
                // Each button gets the same event callback as the panel, so its events go through
                // the form's handler.
                it.setFormViewModelCallback(formViewModelCallback)
                addButton(buttonView, it.width)
            }
            // The panel can be folded only when foldStatus is non-empty. The fold state below is
            // set either way: "1" means expanded, and anything else, including null, means
            // collapsed.
            if (!TextUtils.isEmpty(getTheModel().foldStatus)) {
                setPanelFoldable()
            }
            // 折叠状态 1表示展开, 其他表示收起
            if (getTheModel().foldStatus == "1") {
                setPanelFold(false)
            } else {
                setPanelFold(true)
            }
        }

        (formViewBehavior?.view as? FormLayout)?.apply {
            this.setMode(this@FormPanelViewModel.mode)
            // An explicit backGroundColor wins. Otherwise modes "plain", "card" and "" fall back
            // to -1, which is opaque white as an ARGB int, and any other mode falls back to 0,
            // which is transparent. A null mode is not equal to "", so it gets 0.
            val direction = if (this@FormPanelViewModel.mode == "plain" || this@FormPanelViewModel.mode == "card" || this@FormPanelViewModel.mode == "") -1 else 0
            setBackgroundColor(if (!this@FormPanelViewModel.backGroundColor.isNullOrEmpty()) ColorUtil.parseColor(this@FormPanelViewModel.backGroundColor) else direction)
        }

        (formViewBehavior?.view as? FormScrollView)?.apply {
            this.setMode(this@FormPanelViewModel.mode)
            // Same background rule as the FormLayout branch, applied to the scroll container.
            val direction = if (this@FormPanelViewModel.mode == "plain" || this@FormPanelViewModel.mode == "card" || this@FormPanelViewModel.mode == "") -1 else 0
            setBackgroundColor(if (!this@FormPanelViewModel.backGroundColor.isNullOrEmpty()) ColorUtil.parseColor(this@FormPanelViewModel.backGroundColor) else direction)
        }

    }

    override fun layoutParamConfig(context: Context): YogaLayoutS.LayoutParams? {
        // 没有标题时只配置内容容器, 否则按面板配置
        if (TextUtils.isEmpty(title)) {
            return contentLayoutParamConfig(context)
        }
        // panel
        val mLayoutParams = YogaLayoutS.LayoutParams()
        val setting = FormLayoutSetting(mLayoutParams, context)
        setting.setFlex(flex)

        setting.setMargin(model.margin)
        setting.setMarginLeft(model.marginLeft)
        setting.setMarginRight(model.marginRight)
        setting.setMarginTop(model.marginTop)
        setting.setMarginBottom(model.marginBottom)
        setting.setMarginVertical(model.marginVertical)
        setting.setMarginHorizontal(model.marginHorizontal)

        setting.setPaddingTop("6")
        setting.setPaddingBottom("6")

        setting.setHeight(model.height)
        return mLayoutParams
    }

    // 内容容器,就根节点来说是 Layout 或 ScrollView
    private fun contentLayoutParamConfig(context: Context): YogaLayoutS.LayoutParams {
        // Starts from the base control params. In card mode the left and right margins are then
        // overwritten with 12dp, whatever the model says.
        val mLayoutParams = super.layoutParamConfig(context)

        if (mode == "card") {
            // 卡片风格, 左右 margin 固定为 12
            if (mLayoutParams != null) {
                mLayoutParams.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginLeft, DisplayUtil.dp2px(12f)) // 默认 12 不可更改
                mLayoutParams.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginRight, DisplayUtil.dp2px(12f)) // 默认 12 不可更改
            }
        }
        val setting = FormLayoutSetting(mLayoutParams, context)
        setting.setAlignItems(getTheModel().alignItems)
        setting.setFlexDirection(getTheModel().flexDirection)
        setting.setJustifyContent(getTheModel().justifyContent)
        // 内容容器不进行其他参数设置
        return mLayoutParams!!
    }

    /**
     * Returns an empty list for null or empty input. Beans the factory turns into null, or that
     * throw, are dropped, and the rest keep their input order.
     */
    private fun makeViewModel(viewBeans: List<ViewBean>?): List<FormViewModel> {
        val viewModels = mutableListOf<FormViewModel>()
        viewBeans?.let {
            if (it.isEmpty()) return viewModels

            for (bean in it) {
                try {
                    val vm = ViewModelFactory.makeViewModel(bean)
                    if (vm != null) {
                        viewModels.add(vm)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return viewModels
    }
}
