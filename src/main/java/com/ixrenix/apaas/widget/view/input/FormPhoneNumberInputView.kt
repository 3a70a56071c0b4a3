/*
 * Builds a phone-number form field from a Builder. The constructor copies the builder's settings
 * into fields with build, then binds and configures the child views with init, and viewReuse
 * repeats both steps on an existing view. Typed text flows from the two edit texts to the optional
 * country-code and number callbacks. getData and refresh convert between the field's single string
 * value and its two inputs, joining code and number with one space when countryCode is "optional"
 * or "required". The call and message buttons check the number against the pattern chosen by
 * legalType before starting a dial or SMS intent, and dialing waits for the CALL_PHONE permission.
 */
package com.ixrenix.apaas.widget.view.input

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.viewmodel.ViewStyle
import com.ixrenix.apaas.utils.PermissionRequestUtil
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.apaas.widget.view.FormBaseConstraintLayout
import com.ixrenix.apaas.widget.view.FormBaseEditText
import java.util.Locale
import java.util.regex.Pattern

/**
 * Only reachable through Builder.create. The superclass constructor receives the builder's uiMode
 * before build copies the remaining settings.
 */
class FormPhoneNumberInputView private constructor(context: Context, builder: Builder, model: ViewBean) :
    FormBaseConstraintLayout(context, builder.uiMode, 0, model), FormViewBehavior<String>{
    /**
     * Both start null, so edits are ignored until a caller registers them; init clears both again
     * when a view is reused.
     */
    private var countryCodeCallback: TextInputCallback? = null
    private var numberCallback:TextInputCallback? = null
    var viewObservable: ViewObservable? = null
        private set

    private var require = false
    private var title: String? = null
    private var hint: String? = null
    private var defaultValue: String? = null

    private var enableCall = true
    private var enableMsg = true

    /**
     * Only limits the content input when legalType is None; Mobile gets a fixed 11-character cap
     * from setLegalType instead.
     */
    private var maxLength = 100

    private var fontsize: String? = null
    private var contentColor:String? = null
    private var uiMode: String? = null
    private var viewStyle: ViewStyle? = null
    /**
     * build overwrites this with the builder's value, which stays null unless Builder.setLegalType
     * was called; null then validates like Mobile through the else branch of validateMobile.
     */
    private var legalType: PhoneLegalType? = PhoneLegalType.Mobile

    private lateinit var edtCountryCode: FormBaseEditText
    private lateinit var edtContent: FormBaseEditText
    private lateinit var btnCall: ImageView
    /**
     * Second call button; init switches visibility between it and btnCall according to readonly
     * and uiMode.
     */
    private lateinit var fonrtBtnCall: ImageView
    private lateinit var btnMsg: ImageView
    private lateinit var edtCountryCode_layout: LinearLayout
    /**
     * Acts as a mode string: "optional" or "required" shows the country-code input and makes
     * getData and refresh use the "code number" format, and any other non-empty value hides that
     * input.
     */
    private var countryCode: String? = null

    /**
     * Setters only store values and return this for chaining; nothing is checked until create,
     * which needs context and model set, and init asserts countryCode is non-null, so
     * setCountryCode must also be called.
     */
    class Builder {
        var context: Context? = null
        var model: ViewBean? = null

        var readonly = false
        var require: Boolean = false
        var title: String? = null
        var hint: String? = null
        var defaultValue: String? = ""

        var enableCall = true
        var enableMsg = true

        var viewObservable: ViewObservable? = null

        var fontsize: String? = null
        var color: String? = null
        var uiMode: String? = null
        var viewStyle: ViewStyle? = null
        var legalType: PhoneLegalType? = null
        var countryCode:String? = null

        fun setFontsize(v: String?) : Builder {
            fontsize=v
            return this
        }

        fun setColor(v: String?) : Builder {
            color=v
            return this
        }
        fun setContext(context:Context):Builder{
            this.context = context
            return this
        }

        fun setRequire(isRequire: Boolean): Builder {
            this.require = isRequire
            return this
        }

        fun setUiMode(uiMode: String?): Builder {
            this.uiMode = uiMode
            return this
        }

        fun setReadonly(isReadonly: Boolean): Builder {
            this.readonly = isReadonly
            return this
        }

        fun setTitle(title: String?): Builder {
            this.title = title
            return this
        }

        fun setCountryCode(countryCode: String): Builder {
            this.countryCode = countryCode
            return this
        }

        fun setHint(hint: String?): Builder {
            // An empty or null hint is replaced by a fixed default placeholder, so hint stays null
            // only if this setter is never called.
            this.hint = if (TextUtils.isEmpty(hint)) "请输入" else hint
            return this
        }

        fun setEnableMsg(enableMsg: Boolean): Builder {
            this.enableMsg = enableMsg
            return this
        }

        fun setEnableCall(enableCall: Boolean): Builder {
            this.enableCall = enableCall
            return this
        }

        fun setDefaultValue(defaultValue: String?): Builder {
            this.defaultValue = defaultValue
            return this
        }

        /**
         * Exactly "none" or "landline" select those types, a string containing both "mobile" and
         * "landline", such as "mobile,landline", selects MobileOrLandLine, and anything else, null
         * included, selects Mobile.
         */
        fun setLegalType(legalType: String?): Builder {
            if ("none" == legalType) {
                this.legalType = PhoneLegalType.None
            } else if ("landline" == legalType) {
                this.legalType = PhoneLegalType.LandLine

            } else if (legalType != null && legalType.contains("mobile") && legalType.contains("landline") == true) {
                this.legalType = PhoneLegalType.MobileOrLandLine
            } else {
                this.legalType = PhoneLegalType.Mobile
            }
            return this
        }


        fun setViewObservable(viewObservable: ViewObservable?): Builder {
            this.viewObservable = viewObservable
            return this
        }

        fun setViewStyle(viewStyle: ViewStyle?): Builder {
            this.viewStyle = viewStyle
            return this
        }


        fun setModel(model: ViewBean):Builder{
            this.model = model
            return this
        }

        /**
         * Throws if context or model was never set.
         */
        fun create():FormPhoneNumberInputView{
            return FormPhoneNumberInputView(context!!,this,model!!)
        }

        /**
         * With init(true) the child views are not looked up again, but the builder's value, title,
         * hint, legal type, country-code mode and listeners are applied to them as in create. The
         * country-code and number callbacks are cleared and must be set again.
         */
        fun viewReuse(view: FormPhoneNumberInputView) : FormPhoneNumberInputView{
            view.build(this)
            view.init(true)
            view.setReadonly(readonly)
            return view
        }
    }



    /**
     * build must come before init, because init reads every field that build copies.
     */
    init {
        build(builder)
        init(false)
    }

    /**
     * Replaces every setting, viewObservable included, so a reused view keeps nothing from its
     * previous configuration; the child views are not touched here.
     */
    private fun build(builder: Builder){
        require = builder.require
        isReadOnly = builder.readonly
        title = builder.title
        hint = builder.hint
        defaultValue = builder.defaultValue
        enableCall = builder.enableCall
        enableMsg = builder.enableMsg
        legalType = builder.legalType
        this.countryCode = builder.countryCode
        uiMode = builder.uiMode
        contentColor=builder.color
        this.fontsize=builder.fontsize
        viewStyle = builder.viewStyle
        viewObservable = builder.viewObservable
    }
    fun setContentColor(v: String?){
        this.edtContent.setTextColor(ColorUtil.parseColor(v))
    }
    fun setContentFontsize(v: String?){
        this.edtContent.setTextSize(SafeParser.safeToFloat(v))
    }
    private fun init(viewReuse:Boolean){
        // The child views are bound once in the constructor; a reused view applies the setup below
        // again with the builder's new values.
        if(!viewReuse) {
            edtContent = findViewById(R.id.formview_phonenumber_content)
            edtCountryCode = findViewById(R.id.formview_phonenumber_countrycode)
            btnCall = findViewById(R.id.formview_phonenumber_call)
            fonrtBtnCall = findViewById(R.id.formview_phonenumber_call_font)
            btnMsg = findViewById(R.id.formview_phonenumber_msg)
            edtCountryCode_layout = findViewById(R.id.countrycode_layout)
        } else {
            // The previous owner's callbacks must not receive the new value set below; the caller
            // sets its own after viewReuse.
            countryCodeCallback = null
            numberCallback = null
        }
        // The message icon is fetched again in the primary color at size 30 each time init runs.
        var iconmsg = IconDataManager.getIcon(
            context,"message-f",context.resources.getColor(R.color.primary),30
        )
        btnMsg.setImageBitmap(iconmsg)
        edtCountryCode.setViewObservable(viewObservable)
        edtContent.setViewObservable(viewObservable)
        // setReadonly runs first so the hint calls below can clear the hint for readonly or
        // compact modes; in editable mode setReadonly restores the stored hint.
        setReadonly(isReadOnly)
        setLabel(require, title)
        setHint(hint)
        if (!isReadOnly) {
            if (uiMode != null && uiMode!!.contains("compact")) {
                setHint("")
            }
        } else {
            setHint("")
        }
        // The value is split by refresh, which reads this.countryCode; build has already stored
        // the builder's mode there, so the split follows the new mode even though setCountryCode
        // runs later.
        setDefaultValue(defaultValue)
        setContentFontsize(fontsize)
        setCallListener(enableCall)
        setMessageSendListener(enableMsg)

        // Must precede setMaxLength, so that Mobile keeps its 11-digit cap and only None takes
        // maxLength, which is 100 by default.
        setLegalType(legalType)
        setMaxLength(maxLength)
        // Asserts the builder's countryCode is non-null; an empty string leaves the country-code
        // layout's visibility unchanged.
        setCountryCode(countryCode!!)
        setContentColor(contentColor)
        // These three blocks run in order and later ones win: for example readonly with uiMode
        // "compact-grid" ends with btnCall visible, because the grid block runs last.
        if (isReadOnly) {
            fonrtBtnCall!!.visibility = View.GONE
            btnCall.visibility = View.VISIBLE
            setCallListener(enableCall)
        }
        if (uiMode != null && uiMode!!.contains("compact")) {
            fonrtBtnCall!!.visibility = View.VISIBLE
            btnCall.visibility = View.GONE
            setCallListener(enableCall)
        }
        if (uiMode != null && uiMode!!.contains("grid")) {
            fonrtBtnCall!!.visibility = View.GONE
            btnCall.visibility = View.VISIBLE
            setCallListener(enableCall)
        }
        // Country-code edits go to countryCodeCallback and number edits go to numberCallback. A null
        // text is forwarded as "".
        edtCountryCode.setCallback(object : TextInputCallback {
            override fun textDidChange(text: String?) {
                if (countryCodeCallback == null) return
                if (text != null) {
                    countryCodeCallback!!.textDidChange(text!!)
                } else {
                    countryCodeCallback!!.textDidChange("")
                }
            }
        })
        edtContent.setCallback(object : TextInputCallback {
            override fun textDidChange(text: String?) {
                if (numberCallback == null) return
                if (text != null) {
                    numberCallback!!.textDidChange(text!!)
                } else {
                    numberCallback!!.textDidChange("")
                }
            }
        })
        // Fires on gaining and on losing focus, passing the current number text together with the
        // new focus state.
        edtContent.setOnFocusChangeListener { v: View?, hasFocus: Boolean ->
            if (numberCallback == null) return@setOnFocusChangeListener
            val value = if (edtContent!!.text != null) {
                String.format("%s", edtContent!!.text)
            } else ""
            numberCallback!!.textInputDidEndEdit(value, hasFocus)
        }
        relayout()
        // With countryCode "none", two specific device brands get 8 pixels of horizontal padding
        // on the number input.
        if("none" == countryCode){
            var brand = Build.BRAND.lowercase(Locale.getDefault())
            if(brand == "huawei" || brand =="honor"){
                edtContent.setPadding(8,0,8,0)
            }
        }
    }

    /**
     * Replaces any earlier callback; only one is kept per input.
     */
    fun setCountryCodeCallBack(callBack: TextInputCallback) {
        countryCodeCallback = callBack
    }
    fun setNumberCallBack(callBack: TextInputCallback){
        numberCallback = callBack
    }

    /**
     * When enabled, both call buttons, and in readonly mode the number text itself, dial the text
     * present at click time. When disabled, this call sets the icons but attaches no listener, and
     * on Android 10 and later both buttons are dimmed to 0.37 transition alpha.
     */
    fun setCallListener(enableCall: Boolean) {
        if(enableCall) {
            val listener: View.OnClickListener = object : OnSafeClickListener() {
                override fun onSafeClick(v: View) {
                    val value = if (edtContent!!.text != null) {
                        String.format("%s", edtContent!!.text)
                    } else ""
                    callMobilePhone(value)
                }
            }
            var iconphone = IconDataManager.getIcon(
                context, "phone-f", context.resources.getColor(R.color.primary), 30
            )
            btnCall.setImageBitmap(iconphone)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                this.btnCall.setTransitionAlpha(1F)
                this.fonrtBtnCall.setTransitionAlpha(1F)
            }
            fonrtBtnCall.setImageBitmap(iconphone)
            if (isReadOnly) {
                this.edtContent.setOnClickListener(listener)
            }
            btnCall.setOnClickListener(listener)
            fonrtBtnCall.setOnClickListener(listener)
        }else{
            var iconphone = IconDataManager.getIcon(
                context,"phone-f",context.resources.getColor(R.color.primary),30
            )
            fonrtBtnCall.setImageBitmap(iconphone)
            btnCall.setImageBitmap(iconphone)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                this.btnCall.setTransitionAlpha(0.37F)
                this.fonrtBtnCall.setTransitionAlpha(0.37F)
            }
        }
    }

    /**
     * A null title shows as an empty string; unlike setLabel, the stored title field is not
     * updated.
     */
    fun setTitle(title:String?){
        setTitleText(title?:"")
    }

    /**
     * 拨打电话
     */
    private fun callMobilePhone(phoneNumber: String) {
        // Empty text or a number failing validateMobile shows an error dialog and creates no
        // intent; the dialog needs the context to be an Activity.
        if (TextUtils.isEmpty(phoneNumber)) {
            TipDialog.showError((context as Activity?)!!, translate("电话号码不能为空"))
            return
        }
        if (!validateMobile(phoneNumber)) {
            TipDialog.showError((context as Activity?)!!, translate("电话号码格式有误"))
            return
        }
        val uri = Uri.parse("tel:$phoneNumber")
        val intent = Intent()
        intent.action = Intent.ACTION_CALL
        intent.data = uri
        // A fresh request code pairs this callback with this permission request; the intent starts
        // only when CALL_PHONE is granted, and the callback returns true either way.
        val requestCode = PermissionRequestUtil.getRequestCode()
        PermissionRequestUtil.addRequestPermission(requestCode, Manifest.permission.CALL_PHONE) { granted, map ->
            if (granted) {
                context.startActivity(intent)
            }
            true
        }.ensurePermissionGranted(requestCode, context as Activity)
    }

    fun setMessageSendListener(enableMsg: Boolean) {
        // A disabled button returns before any visibility change, so it keeps whatever state it
        // already had; a uiMode exactly equal to "compact" hides it.
        if (!enableMsg) return
        this.btnMsg.visibility = View.VISIBLE
        if ("compact" == uiMode) {
            this.btnMsg.visibility = View.GONE
        }
        this.btnMsg.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                // The text is read at click time, so the checks and the smsto URI use the number
                // shown at that moment; the message body starts empty.
                val controlPhoneNumber = "${edtContent?.text}"
                if (TextUtils.isEmpty(controlPhoneNumber)) {
                    TipDialog.showError((context as Activity?)!!, translate("电话号码不能为空"))
                    return
                }
                if (!validateMobile(controlPhoneNumber)) {
                    TipDialog.showError((context as Activity?)!!, translate("电话号码格式有误"))
                    return
                }
                val uri = Uri.parse("smsto:${edtContent?.text}")
                val intent = Intent(Intent.ACTION_SENDTO, uri)
                intent.putExtra("sms_body", "")
                context.startActivity(intent)
            }
        })
    }

    /**
     * Mobile and null need 1 followed by 10 digits, e.g. 10000000000 passes and 2000000000 fails.
     * LandLine allows an optional 3-4 digit area code with a dash, then 7-8 digits, then
     * optionally a dash or one other separator and a 1-5 digit extension, e.g. 0123-1234567-12.
     * MobileOrLandLine accepts either, and None accepts anything.
     */
    private fun validateMobile(number:String):Boolean{
        return when (legalType) {
            PhoneLegalType.LandLine -> {
                patternMath("^((\\d{3,4}\\-)|)\\d{7,8}(|([-\\u8f6c]{1}\\d{1,5}))\$", number)
            }
            PhoneLegalType.MobileOrLandLine -> {
                patternMath("^1\\d{10}\$", number) || patternMath("^((\\d{3,4}\\-)|)\\d{7,8}(|([-\\u8f6c]{1}\\d{1,5}))\$", number)
            }
            PhoneLegalType.None -> {
                true
            }
            else -> {
                patternMath("^1\\d{10}\$", number)
            }
        }
    }
    /**
     * Compiles the pattern on every call, and matches requires the whole string to fit, not just a
     * part of it.
     */
    private fun patternMath(patternStr:String, str:String):Boolean{
       return Pattern.compile(patternStr).matcher(str).matches()
    }

    /**
     * Readonly makes the number multi-line and clears the error text; editable restores
     * single-line and the stored hint. The input stays enabled either way, and long-press copying
     * goes through the provider only in readonly mode.
     */
    override fun setReadonly(readonly: Boolean) {
        isReadOnly = readonly
        this.edtContent.setReadonly(readonly)
        if (readonly) {
            this.edtContent.isSingleLine = false
            // Passing true hides a shown error and then calls viewObservable, which must be
            // non-null at that point.
            refreshViewAfterValidate(true, "")
        } else {
            this.edtContent.isSingleLine = true
            setHint(hint)
        }
        edtContent!!.isEnabled = true
        if (readonly) {
            edtContent.isLongClickable = false
            edtContent.readonlyLongPressCopyProvider = FormBaseEditText.ReadonlyTextProvider { edtContent.text?.toString() }
        } else {
            edtContent.isLongClickable = true
            edtContent.readonlyLongPressCopyProvider = null
        }
    }

    /**
     * Stores both values so that later setRequired and setHint calls reuse them.
     */
    fun setLabel(require: Boolean, title: String?) {
        this.title = title
        this.require = require
        setTitleText(title?:"")
        setViewRequire(require)

    }

    fun setHint(hint:String?){
        this.hint = hint
        edtContent!!.hint = hint
    }

    /**
     * With the country code shown, code "86" and number "12345" give "86 12345"; an empty code
     * still yields the leading space, " 12345". In other modes only the number text is returned.
     */
    override fun getData(): FormViewData<String> {
        var value: String
        value = if (("optional" == countryCode|| "required" == countryCode)) {
            var countryCode = edtCountryCode!!.text
            var content = edtContent!!.text
            String.format("%s %s", countryCode, content)
        } else {
            String.format("%s", edtContent!!.text)
        }
        return FormViewData(value)
    }

    /**
     * Splits at the first space: "86 12345" fills code "86" and number "12345", and a value
     * without a space gives an empty code and the whole value as the number, so values from
     * getData round-trip.
     */
    override fun refresh(data: FormViewData<String>) {
        val value =  data.value?:""
        if (("optional" == countryCode|| "required" == countryCode)) {
            var priCode = ""
            var content = ""
            if (!TextUtils.isEmpty(value)) {
                priCode = value.substringBefore(" ", "")
                content = value.substringAfter(" ", value)
            }
            edtCountryCode!!.setText(priCode)
            edtContent!!.setText(content)
        } else {
            edtContent!!.setText(value)
        }
    }

    /**
     * The first branch handles no change of visibility, legal with the error hidden or illegal
     * with it shown, and only updates the text. Otherwise visibility flips, stays hidden when
     * readonly, and viewObservable, which must be non-null, is told the height changed.
     */
    override fun refreshViewAfterValidate(isLegal: Boolean, msg: String?) {
        if(isLegal == (errorTextView.visibility == View.GONE || errorTextView.visibility == View.INVISIBLE)) {
            errorTextView.text = msg
        }else {
            errorTextView.visibility = if(isLegal || isReadOnly) GONE else VISIBLE
            errorTextView.text = msg
            viewObservable!!.onViewHeightChange()
        }
    }

    /**
     * Goes through refresh, so the value is split according to the current countryCode mode.
     */
    fun setDefaultValue(defaultValue: String?) {
        this.defaultValue = defaultValue
        refresh(FormViewData(defaultValue))
    }

    /**
     * Mobile sets a numeric keyboard and an 11-character cap; the landline types allow phone
     * characters and set no cap here; None and null leave the input types as they were.
     */
    fun setLegalType(legalType: PhoneLegalType?) {
        this.legalType = legalType
        if (legalType==PhoneLegalType.Mobile) {
            this.edtCountryCode.inputType = InputType.TYPE_CLASS_PHONE
            this.edtContent.inputType = InputType.TYPE_CLASS_NUMBER
            this.edtContent.setMaxLength(11)
        } else if (legalType==PhoneLegalType.LandLine || legalType==PhoneLegalType.MobileOrLandLine) {
            this.edtCountryCode.inputType = InputType.TYPE_CLASS_PHONE
            this.edtContent.inputType = InputType.TYPE_CLASS_PHONE
        }
        if(isReadOnly)this.edtContent.isSingleLine = false
    }

    override fun getView(): View? {
        return this
    }

    override fun setRequired(isRequired: Boolean) {
        this.require = isRequired
        setLabel(isRequired,title)
        //非必填且内容为空时隐藏错误提示
        val content: CharSequence = String.format("%s",this.edtContent!!.text)
        // Trims characters with code 32 or less from both ends: i skips leading ones, then length
        // steps back over trailing ones, so "  12 " becomes "12" and an all-space text becomes
        // empty.
        var length = content.length - 1
        var i = 0
        var startHead = false
        while (i <= length) {
            val isWhitespace = if (startHead) content[length].code <= 32 else content[i].code <= 32
            if (!startHead) {
                if (!isWhitespace) {
                    startHead = true
                } else {
                    i++
                }
            } else {
                if (!isWhitespace) {
                    break
                }
                length--
            }
        }
        val contentTemp = content.subSequence(i, length + 1).toString()
        // The error text is only hidden here; a required or non-empty field keeps its current
        // error visibility.
        if (!this.require && (TextUtils.isEmpty(contentTemp))) {
            errorTextView.visibility = View.GONE
        }
    }


    /**
     * The value is stored even when it is not applied; setLegalType does not reapply it, so
     * switching to None later needs another call to setMaxLength.
     */
    fun setMaxLength(maxLength: Int) {
        this.maxLength = maxLength
        if (legalType==PhoneLegalType.None) {
            this.edtContent.setMaxLength(maxLength)
        }
    }

    /**
     * Null or empty leaves the layout's visibility untouched; "required" and "optional" show it,
     * and any other value hides it.
     */
    private fun setCountryCode(countryCode: String?) {
        this.countryCode = countryCode
        if(!TextUtils.isEmpty(countryCode)){
            edtCountryCode_layout.visibility = if("required" == countryCode|| "optional" == countryCode) View.VISIBLE else View.GONE
        }
    }

    override fun initContentView(context: Context):View{
       // attachToRoot is false, so inflation alone does not add the returned view to this layout.
       return LayoutInflater.from(this.context).inflate(R.layout.layout_phonenumber_view, this, false)
    }

    private fun relayout() {
    }



}
