/*
 * Drives a form button that opens the URL in urlValue with an ACTION_VIEW intent. setModel copies
 * the label, URL, colors and disabled state from FormExternalButtonBean into fields. viewDidLoad
 * applies those fields and the model's style settings to the FormExternalButton. Later,
 * setProperty, setBackgroundColor and updateValue change the fields and the view together. A
 * function code on the model hides the button from accounts that lack it, and the value protocol
 * reads and writes the label while the "value" property holds the URL.
 */
package com.ixrenix.quarora.form.viewmodel

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.View
import com.google.android.flexbox.FlexboxLayout
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ThemeColor
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.vm.common.transform
import com.ixrenix.apaas.vm.viewmodel.FormControlViewModel
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.quarora.aiphoto.view.ExternalButtonFontWeight
import com.ixrenix.quarora.aiphoto.view.FormExternalButton
import com.ixrenix.quarora.aiphoto.view.FormExternalButtonStyle
import com.ixrenix.quarora.form.model.FormExternalButtonBean
import com.ixrenix.quarora.widget.AITipDialog

class FormExternalButtonViewModel : FormControlViewModel(), SimpleValueProtocol {
    /**
     * The model is cast again on each access, and the cast fails if it is not a
     * FormExternalButtonBean.
     */
    private val theModel get() = model as FormExternalButtonBean
    private var functionCode: String? = null
    private var text: String? = null
    var urlValue: String? = null
    private var enable = true
    private var tintColor = Color.WHITE
    /**
     * Kept apart from the disabled gray, so setEnable(true) can restore it.
     */
    private var bgColor = 0

    override fun setModel(model: ControlBean) {
        super.setModel(model)
        (model as FormExternalButtonBean).run {
            functionCode = this.functionCode
            text = this.text
            urlValue = this.value
            // The button is enabled unless check(disabled) gives "1".
            enable = check(this.disabled) != "1"
            bgColor = this.bgColor
            tintColor = this.tintColor
        }
    }


    private fun isMatchFunction(): Boolean{
        if (functionCode.isNullOrEmpty()) {
            return true
        }
        // With no function code every user matches. Otherwise the account's function codes must
        // contain it, and a missing account or list counts as no match.
        return UserInfo.accountInfo?.functionCodes?.toList()?.contains(functionCode) ?: false
    }
    override fun setHidden(hidden: String) {
        // A user who does not match gets the button hidden, whatever value is requested.
        if (isMatchFunction()) {
            super.setHidden(hidden)
        } else {
            super.setHidden("1")
        }
    }

    override fun isHidden(): Boolean {
        return if (isMatchFunction()) {
            super.isHidden()
        } else {
            true
        }
    }
    override fun initView(context: Context): FormViewBehavior<*> {
        return FormExternalButton(context)
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        // The view settings below run only when the behavior is a FormExternalButton; the enable,
        // text and URL calls after the block run either way.
        val view = (formViewBehavior as? FormExternalButton)
        view?.run {
            this.setTextSize(theModel.fontSize.transform())
            this.fontWeight = ExternalButtonFontWeight.match(theModel.fontWeight)
            this.setIcon(theModel.icon ?: "")
            this.setTitleColor(tintColor)
            this.isBorderVisible = theModel.canVisibleBorder
            this.setReadonly(this@FormExternalButtonViewModel.isReadonly())
            this.setHidden(this@FormExternalButtonViewModel.isHidden())
            this.buttonStyle = FormExternalButtonStyle.match(theModel.bgStyle)
            this.setEnabled(enable)
            this.setColor(bgColor, tintColor)
            // The padding flag is true when the control's height parses to zero or less.
            this.setPadding(SafeParser.safeToInt(this@FormExternalButtonViewModel.height) <= 0)
            val debounceInterval = SafeParser.safeToLong(theModel.debounceInterval)
            // The model's debounce interval goes through SafeParser.safeToLong and is passed to
            // OnSafeClickListener.
            this.setOnClickListener(object : OnSafeClickListener(debounceInterval){
                override fun onSafeClick(v: View?) {
                    if (urlValue ==null || urlValue?.isBlank() == true) {
                        // A null or blank URL shows an error dialog and does not launch anything;
                        // this cast needs the context to be an Activity.
                        AITipDialog.showError(this@FormExternalButtonViewModel.context as Activity, "请输入正确的参数")
                    } else {
                        parseExternalValue(urlValue)
                    }
                }
            })
        }
        setEnable(enable)
        // Label and URL are passed through translate before being stored; setText also sends the
        // label to the view.
        setText(text?.translate())
        setValue(urlValue?.translate())
    }

    fun parseExternalValue(value: String?) {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        // Any non-blank string is parsed and given to whichever app handles it.
        val content_url = Uri.parse(value)
        intent.data = content_url
        // startActivity throws ActivityNotFoundException when no app handles the URI; the click is
        // then ignored.
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
        }
    }

    override fun getFlexParams(): FlexboxLayout.LayoutParams {
        // Wrap-content size with a 5dp margin on every side.
        return FlexboxLayout.LayoutParams(
            FlexboxLayout.LayoutParams.WRAP_CONTENT,
            FlexboxLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            DisplayUtil.dp2px(5f).let {
                setMargins(it, it, it, it)
            }
        }
    }

    override fun setProperty(property: String, value: String) {
        // The base class handles the property first; then the local field and the view are updated
        // for the four names listed here.
        super.setProperty(property, value)
        when (property) {
            "text" -> {
                setText(value)
            }
            "color" -> {
                setTintColor(value)
            }
            "value" -> {
                setValue(value)
            }
            "disabled" -> {
                // Same rule as setModel: check(value) equal to "1" disables the button.
                setEnable("1" != check(value))
            }
        }
    }

    override fun getProperty(propertyName: String): String {
        var result = super.getProperty(propertyName)
        when (propertyName) {
            "functionCode", "functioncode" -> {
                // Both spellings read the function code straight from the model.
                result = theModel.functionCode ?: ""
            }
            "text" -> {
                result = this.text ?: ""
            }
            "value" -> {
                result = this.urlValue ?: ""
            }
            "disabled" -> {
                // Reports "1" when the button is disabled and "0" when it is enabled.
                result = if (enable) "0" else "1"
            }
        }
        // A null from the base class becomes an empty string.
        return result ?: ""
    }

    override fun setBackgroundColor(color: String?) {
        super.setBackgroundColor(color)
        // A color that cannot be parsed keeps the previous bgColor. While the button is disabled
        // only the field changes, and the new color shows once setEnable(true) runs.
        bgColor = ColorUtil.parseColor(color, bgColor)
        (behavior as? FormExternalButton)?.run {
            if (enable) this.setColor(bgColor, tintColor)
        }
    }

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        // The form value is the label, not the URL; null becomes empty.
        setText(value?.toString() ?: "")
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?) = text


    private fun setEnable(enable: Boolean) {
        this.enable = enable
        (behavior as? FormExternalButton)?.run {
            this.setEnabled(enable)
            // Disabled look: a white title on the theme's flat light gray. The custom colors stay
            // in their fields.
            if (!enable) {
                this.setTitleColor(Color.WHITE)
                this.setColor(ThemeColor.flatLightGray(), Color.WHITE)
            } else {
                this.setTitleColor(tintColor)
                this.setColor(bgColor, tintColor)
            }
        }
    }

    private fun setText(text: String?) {
        this.text = text
        behavior?.refresh(FormViewData(text ?: ""))
    }

    private fun setValue(text: String?) {
        this.urlValue = text
    }

    private fun setTintColor(color: String?) {
        // As with the background, a bad color keeps the old tint, and a disabled button keeps its
        // white title.
        tintColor = ColorUtil.parseColor(color, tintColor)
        (behavior as? FormExternalButton)?.run {
            if (enable) this.setTitleColor(tintColor)
        }
    }
}
