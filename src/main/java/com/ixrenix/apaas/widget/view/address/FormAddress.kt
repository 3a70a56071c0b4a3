/*
 * Form field that shows a LocationValue address and passes taps, text edits and clears to a
 * FormAddressCallback. refresh stores the value, fills either a region line plus detail text or
 * one deduplicated address string, then switches the field between select mode and edit mode. In
 * select mode the text is not editable and taps ask the callback to pick an address. In edit mode
 * those taps are swallowed, and the text is editable only if addressEditable is set and the field
 * is not read-only. The read-only flag, "compact" mode and whether a value is present decide icon
 * dimming and the clear button, and layout changes notify viewObservable.
 */
package com.ixrenix.apaas.widget.view.address

import android.content.Context
import android.os.Build
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.photolib.util.setOnSafeClickListener
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.apaas.widget.util.ReadOnlyCopyHelper
import com.ixrenix.apaas.widget.util.RemoveDuplicateUtil
import com.ixrenix.apaas.widget.util.SolveTextViewScrollUtil
import com.ixrenix.apaas.widget.view.FormBaseConstraintLayout
import com.ixrenix.apaas.widget.view.setCleanIcon

class FormAddress(
    context: Context, mode: String?,orientation: Int?, model: ViewBean
) : FormBaseConstraintLayout(context, mode, orientation,model), FormViewBehavior<LocationValue> {

    /**
     * Receives picker clicks, every text change of the content field and a null update when the
     * clear button is pressed.
     */
    var callback: FormAddressCallback? = null

    var viewObservable: ViewObservable? = null

    private lateinit var resetBtn: ImageView
    private lateinit var ivView: ImageView
    private lateinit var regionTextView: TextView
    private lateinit var contentTextView: AddressEditText
    private lateinit var compactShowAddr: ImageView
    private lateinit var layoutSetAddr: LinearLayout

    /**
     * The value last passed to refresh; null means nothing is selected, which refresh treats as
     * select mode.
     */
    private var currentValue: LocationValue? = null

    /**
     * Applies to the content field at once. resetToEdit later combines it with the read-only
     * state.
     */
    var addressEditable: Boolean = true
        set(value) {
            field = value
            setContentEditable(value)
        }

    /**
     * Clearing the flag hides the region line. Setting it only changes how the next refresh fills
     * the text; it does not show the line itself.
     */
    var regionMark: Boolean = false
        set(value) {
            field = value
            if (!regionMark) {
                regionTextView.visibility = View.GONE
            }
        }

    /**
     * relayout reads the lateinit views, so initContentView must already have assigned them before
     * this block runs.
     */
    init {
        relayout()
    }

    private var hint: String? = ""
    override fun initContentView(context: Context): View {
        val contentView = LayoutInflater.from(context)
            .inflate(R.layout.layout_address_with_regisons, this@FormAddress, false)
        resetBtn = contentView.findViewById(R.id.layout_clear_addr)
        resetBtn.setCleanIcon()
        layoutSetAddr = contentView.findViewById(R.id.layout_set_addr)
        ivView = contentView.findViewById(R.id.iv_address_view)
        val locationBm = IconDataManager.getIconOrigin(context,"location-f",context.getColor(R.color.primary),25,false)
        if(locationBm!=null){
            ivView.setImageBitmap(locationBm)
        }
        regionTextView = contentView.findViewById(R.id.address_region)
        contentTextView = contentView.findViewById(R.id.address_content)
        compactShowAddr = contentView.findViewById(R.id.iv_set_addr_small)

        val listAddressIcon = IconDataManager.getIconOrigin(context,"list_adress",context.getColor(R.color.text3),25,false)
        if(listAddressIcon!=null){
            compactShowAddr.setImageBitmap(listAddressIcon)
        }
        // The compact icon only calls back when a usable value exists. With no address, tapping it
        // does nothing, even when the field is editable.
        compactShowAddr.setOnSafeClickListener {
            if (!isCurrentValueInvalid()) {
                callback?.onClick(this)
            }
        }

        contentTextView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Also fires for the programmatic setText calls in refresh and resetToSelect, not only
            // for user typing.
            override fun afterTextChanged(s: Editable?) {
                callback?.onEditTextChanged(s.toString())
            }

        })
        // Clearing drops the value locally first, returns to select mode, and then reports null.
        resetBtn.setOnSafeClickListener {
            currentValue = null
            regionTextView.text = ""
            regionTextView.visibility = View.GONE
            resetBtn.visibility = View.GONE
            resetToSelect()
            callback?.onAddressUpdate(null)
        }
        layoutSetAddr.setOnSafeClickListener {
            checkAndResetAddr()
        }
        return contentView
    }

    /**
     * A value counts as empty when it is null, or when its address is blank and both coordinates
     * are exactly 0.0. For example, address "" at (0.0, 0.0) is empty, but address "" at longitude
     * 116.4 is not.
     */
    private fun isCurrentValueInvalid(): Boolean {
        val value = currentValue ?: return true
        val addr = value.address
        if ((addr.isNullOrBlank()) && currentValue?.longitude == 0.0 && currentValue?.latitude == 0.0) {
            return true
        }
        return false
    }

    private fun checkAndResetAddr() {
        // A read-only field still opens the callback when it holds a value, so the address can be
        // viewed. Only read-only plus empty is ignored.
        if (isReadOnly() && isCurrentValueInvalid()) return
        callback?.onClick(this)
    }

    private fun setResetAddrStyle() {
        val ivView = this.findViewById<ImageView>(R.id.iv_address_view)
        val resetAddr = this.findViewById<TextView>(R.id.tv_set_addr)
        val readOnly = isReadOnly()
        // Dims the label and both icons to 0.37 only when nothing can be shown or picked.
        if (readOnly && isCurrentValueInvalid()) {
            resetAddr.alpha = 0.37f
            setIconAlpha(ivView, 0.37f)
            setIconAlpha(compactShowAddr, 0.37f)
        } else {
            resetAddr.alpha = 1.0f
            setIconAlpha(ivView, 1.0f)
            setIconAlpha(compactShowAddr, 1.0F)
        }
    }

    private fun setContentEditable(editable: Boolean) {
        contentTextView.isFocusable = editable
        contentTextView.isFocusableInTouchMode = editable
        contentTextView.isCursorVisible = editable
        // The input type is reset to multi-line text whether editing is enabled or disabled.
        contentTextView.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
    }

    private fun resetToSelect() {
        contentTextView.setText("")
        contentTextView.clearFocus()
        // Hides the soft keyboard so it does not stay open after the typed text is wiped.
        val inputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(contentTextView.windowToken, 0)
        setContentEditable(false)

        // Outside read-only mode, a tap on the text or on the whole widget opens the address
        // picker.
        if (!isReadOnly()) {
            contentTextView.setOnSafeClickListener {
                checkAndResetAddr()
            }
            setOnSafeClickListener {
                checkAndResetAddr()
            }
        }
    }

    private fun resetToEdit() {
        // Typing is allowed only if addressEditable is true and the field is not read-only.
        setContentEditable(addressEditable && !isReadOnly())
        if (isReadOnly()) {
            setOnClickListener(null)
            isClickable = false
            return
        }

        // 编辑模式下用空点击事件替换选择模式的点击事件
        contentTextView.setOnSafeClickListener { }
        setOnSafeClickListener { }
    }

    override fun refresh(data: FormViewData<LocationValue>) {
        currentValue = data.value
        setResetAddrStyle()
        if (regionMark) {
            val city = currentValue?.city ?: ""
            val cityName = translate(city)
            val district = currentValue?.district ?: ""
            val districtName = translate(district)
            val provinceName = currentValue?.province ?: ""
            // Strips repeated prefixes so each level appears once. If translate leaves the text
            // unchanged, province "Prov", city "ProvCity" and district "ProvCityDist" give "Prov"
            // + "City" + "Dist".
            regionTextView.text = "${translate(provinceName)}${cityName.replace(translate(provinceName),"")}${districtName.replace(cityName,"").replace(translate(provinceName),"")}"
            if (regionTextView.text != null && regionTextView.text.isNotBlank()) {
                regionTextView.visibility = View.VISIBLE
            } else {
                regionTextView.visibility = View.GONE
            }
            val detailaddr = currentValue?.detailaddr ?: ""
            contentTextView.setText(translate(detailaddr), TextView.BufferType.EDITABLE)
        } else {
            regionTextView.visibility = View.GONE
            // Without region display, the address and the POI name are merged into one string by
            // the dedup helper.
            val newAddress = RemoveDuplicateUtil.removeDuplicate(data.value?.address, data.value?.poiname)
            contentTextView.setText(
                translate(newAddress), TextView.BufferType.EDITABLE
            )
        }
        setResetBtnVisible()
        // A present value moves the field to edit mode; null moves it back to select mode.
        if (currentValue != null) {
            resetToEdit()
        } else {
            resetToSelect()
        }
        viewObservable?.onViewHeightChange()
    }

    override fun getView(): View {
        return this@FormAddress
    }


    override fun refreshViewAfterValidate(isLegal: Boolean, msg: String?) {
        // The error line stays hidden in read-only mode even when validation fails.
        getErrorTextView().visibility = if (isLegal || isReadOnly()) View.GONE else View.VISIBLE
        getErrorTextView().text = if (msg == null) null else translate(msg)
        viewObservable?.onViewHeightChange()
    }

    override fun setRequired(isRequired: Boolean) {
        setViewRequire(isRequired)
        viewObservable?.onViewHeightChange()
        // A field that is no longer required also has any previous error cleared.
        if (!isRequired) {
            refreshViewAfterValidate(true, "")
        }
    }


    override fun setReadonly(readonly: Boolean) {
        // The base state is updated first, so every isReadOnly() call below, including the one in
        // refresh, sees the new value.
        super.setReadOnly(readonly)
        contentTextView.setReadOnly(readonly)
        contentTextView.isCursorVisible = !readonly
        contentTextView.isFocusable = !readonly
        contentTextView.isFocusableInTouchMode = !readonly
        if (readonly) {
            refreshViewAfterValidate(true, "")
        }
        setResetAddrStyle()
        setResetBtnVisible()
        setHint(hint)
        // Refreshing with the same value re-applies edit or select mode and the click handlers
        // under the new read-only state.
        refresh(FormViewData(currentValue))

        // 设置长按复制功能
        if (readonly) {
            ReadOnlyCopyHelper.setupLongPressCopy(this) {
                // 获取地址信息，包括行政区划和详细地址
                val regionText = if (regionTextView.visibility == View.VISIBLE) {
                    regionTextView.text?.toString() ?: ""
                } else ""
                val contentText = contentTextView.text?.toString() ?: ""

                // 组合地址信息
                val addressParts = listOf(regionText, contentText).filter { it.isNotBlank() }
                addressParts.joinToString(" ")
            }
        } else {
            ReadOnlyCopyHelper.clearLongPressCopy(this)
        }
    }

    fun setTitle(title: String) {
        setTitleText(translate(title))
    }

    fun setHint(hint: String?) {
        // A null hint is stored as the translated default. In read-only mode the visible hint is
        // always empty.
        this.hint = hint ?: translate("请选择地址")
        contentTextView.hint = if (isReadOnly()) {
            ""
        } else {
            if (hint == null || hint.isBlank()) {
                translate("请选择地址")
            } else translate(hint)
        }
    }

    fun setContentColor(color: String?) {
        // The same color string is used for both texts, but unparseable input falls back to text3
        // for the region and text1 for the content.
        regionTextView.setTextColor(ColorUtil.parseColor(color, context.getColor(R.color.text3)))
        contentTextView.setTextColor(ColorUtil.parseColor(color, context.getColor(R.color.text1)))
    }

    fun setFontSize(fontSize: String?) {
        // Falls back to 14 when fontSize is missing or cannot be parsed.
        contentTextView.textSize = SafeParser.safeToFloat(fontSize, 14f)
    }

    private fun setResetBtnVisible() {
        resetBtn.visibility =
            if (getMode() == "compact" || isReadOnly() || currentValue == null || currentValue?.address == null) {
                View.GONE
            } else {
                View.VISIBLE
            }
    }


    private fun setCompactIconEnable() {
        val compact = getMode() == "compact"
        if (compact && currentValue == null) {
            setIconAlpha(compactShowAddr, 0.37f)
            compactShowAddr.isEnabled = false
        } else {
            setIconAlpha(compactShowAddr, 1.0f)
            compactShowAddr.isEnabled = true
        }
    }

    private fun setIconAlpha(icon: ImageView, alpha: Float) {
        // transitionAlpha needs API 29, so on older devices the icons are never dimmed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            icon.transitionAlpha = alpha
        }
    }

    private fun applyDefaultHeight(hasRegion: Boolean) {
        if (getMode() != "compact") {
            if (hasRegion) {
                applyCustomContentMinHeight(70f)
            } else {
                applyCustomContentMinHeight(55f)
            }
        }
    }

    private fun relayout() {
        // A read-only field gets no scroll touch handler on the content text.
        if (isReadOnly()) {
            contentTextView.setReadOnly(true)
        } else {
            contentTextView.setOnTouchListener(
                SolveTextViewScrollUtil(
                    contentTextView
                )
            )
        }

        // Compact mode swaps the set-address row for the small icon and always hides the clear
        // button.
        if (getMode() == "compact") {
            compactShowAddr.visibility = View.VISIBLE
            layoutSetAddr.visibility = View.GONE
            resetBtn.visibility = View.GONE
        } else {
            compactShowAddr.visibility = View.GONE
            layoutSetAddr.visibility = View.VISIBLE
            setResetBtnVisible()
        }
        viewObservable?.onViewHeightChange()
    }

}
