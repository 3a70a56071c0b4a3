/*
 * Builds a map-marker view from an inflated layout holding an icon and two labels, where the icon
 * and the visible label depend on a string type code and a highlight flag. Each constructor
 * inflates the same layout and binds the three child views. The convenience constructors then
 * apply text, type code and highlight in that order. setHighlight reads the stored type code, so
 * the code must be set before highlighting for the matching branch to run. getImg and
 * getImgSelected map a type-code prefix to the normal and selected drawables.
 */
package com.ixrenix.apaas.lbs.map

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.ixrenix.apaas.lbs.LocationUtil
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.widget.R

class QuaroraMapMarker : LinearLayout {
    private val textIndexView:TextView
    private val textView: TextView
    private val imageView: ImageView
    /**
     * Stays empty until setTypeCode runs. An empty code makes both icon lookups return the
     * position drawables and sends setHighlight down its non-"-1" branch.
     */
    private var _typeCode:String = ""
    /**
     * Only records the last setHighlight argument for getHighlight; setTypeCode does not consult
     * it.
     */
    private var _highlight = false
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.layout_mapview_marker, this)
        textIndexView = findViewById(R.id.marker_text_index)
        textView = findViewById(R.id.marker_text)
        textView.text = ""
        // Whether the name label starts visible is read from LocationUtil.VIEW_POI_NAME at
        // construction time, and setHighlight can later hide it in its "-1" branch.
        if (LocationUtil.VIEW_POI_NAME) {
            textView.visibility = View.VISIBLE
        } else {
            textView.visibility = View.GONE
        }
        imageView = findViewById(R.id.maker_imageview)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_mapview_marker, this)
        textIndexView = findViewById(R.id.marker_text_index)
        textView = findViewById(R.id.marker_text)
        textView.text = ""
        if (LocationUtil.VIEW_POI_NAME) {
            textView.visibility = View.VISIBLE
        } else {
            textView.visibility = View.GONE
        }
        imageView = findViewById(R.id.maker_imageview)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.layout_mapview_marker, this)
        textIndexView = findViewById(R.id.marker_text_index)
        textView = findViewById(R.id.marker_text)
        textView.text = ""
        if (LocationUtil.VIEW_POI_NAME) {
            textView.visibility = View.VISIBLE
        } else {
            textView.visibility = View.GONE
        }
        imageView = findViewById(R.id.maker_imageview)
    }

    /**
     * _typeCode is still empty here, so setHighlight takes the non-"-1" branch: it hides the index
     * label, sizes the icon to 24 or 56 dp and shows a position drawable.
     */
    constructor(context: Context, text: String, highlight: Boolean) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.layout_mapview_marker, this)
        textIndexView = findViewById(R.id.marker_text_index)
        textView = findViewById(R.id.marker_text)
        textView.text = ""
        if (LocationUtil.VIEW_POI_NAME) {
            textView.visibility = View.VISIBLE
        } else {
            textView.visibility = View.GONE
        }
        imageView = findViewById(R.id.maker_imageview)
        setText(text)
        setHighlight(highlight)
    }

    constructor(context: Context, text: String, typeCode:String, highlight: Boolean) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.layout_mapview_marker, this)
        textIndexView = findViewById(R.id.marker_text_index)
        textView = findViewById(R.id.marker_text)
        textView.text = ""
        if (LocationUtil.VIEW_POI_NAME) {
            textView.visibility = View.VISIBLE
        } else {
            textView.visibility = View.GONE
        }
        imageView = findViewById(R.id.maker_imageview)
        setText(text)
        // The type code is stored before setHighlight so the highlight branch and icon match it;
        // swapping these two calls would highlight with an empty code.
        setTypeCode(typeCode)
        setHighlight(highlight)
    }

    /**
     * Shows the unselected icon without re-running setHighlight. On a highlighted marker the 56 dp
     * size stays, but the icon reverts to the normal drawable until setHighlight is called again.
     * A "-1" code gets the position drawable here until setHighlight swaps in the address marker.
     */
    fun setTypeCode(typeCode: String){
        _typeCode = typeCode
        imageView.setImageResource(getImg(typeCode))
    }
    fun getTypeCode():String{
        return _typeCode
    }
    /**
     * Reads the name label; setText keeps the index label equal to it.
     */
    fun getText():String{
        return textView.text.toString()
    }
    fun setText(text: String){
        textView.text = text
        textIndexView.text = text
    }
    /**
     * The "-1" code uses the address-marker drawables and shows the index label instead of the
     * name label, leaving the icon size untouched. Every other code hides the index label, resizes
     * the icon and picks a drawable by prefix. Those non-"-1" branches never change the name
     * label's visibility.
     */
    fun setHighlight(highlight:Boolean){
        _highlight = highlight
        if(highlight) {
            if (_typeCode == "-1") {
                imageView.setImageResource(R.drawable.img_address_marker_orange)
                textIndexView.setTextColor(Color.parseColor("#FC6905"))
                textIndexView.visibility = View.VISIBLE
                textView.visibility = View.GONE
            } else {
                textIndexView.visibility = View.GONE
                // The icon's layout params come from the inflated layout, and assigning them back
                // is what makes the view re-lay out at the new size.
                val layoutParams = imageView.layoutParams
                layoutParams.width = DisplayUtil.dp2px(56f)
                layoutParams.height = DisplayUtil.dp2px(56f)
                imageView.layoutParams = layoutParams
                imageView.setImageResource(getImgSelected(_typeCode))
            }
        } else {
            if (_typeCode == "-1") {
                imageView.setImageResource(R.drawable.img_address_marker)
                textIndexView.setTextColor(Color.parseColor("#4B80E8"))
                textIndexView.visibility = View.VISIBLE
                textView.visibility = View.GONE
            } else {
                textIndexView.visibility = View.GONE
                val layoutParams = imageView.layoutParams
                layoutParams.width = DisplayUtil.dp2px(24f)
                layoutParams.height = DisplayUtil.dp2px(24f)
                imageView.layoutParams = layoutParams
                imageView.setImageResource(getImg(_typeCode))
            }
        }
    }

    fun getHighlight():Boolean{
        return _highlight
    }

    /**
     * Matches the code by its two-character prefix, and the first match wins, so "150104" returns
     * traffic. An empty code, or one with no listed prefix such as "11" or a single character,
     * falls through to position. Prefixes 15, 18 and 99 all share the traffic drawable.
     */
    fun getImg(typeCode: String) :Int{
        // 01：汽车服务;
        // 08：体育休闲服务;09：医疗保健服务;10：住宿服务;
        // 14：学校教育;15：交通设施服务;20：公共设施;
        // 05：餐饮服务;06：购物服务;07：生活服务;
        // 18：地名地址信息;99：其他;12：商务住宅;17：公司企业

        if (TextUtils.isEmpty(typeCode)) {
            return R.drawable.position
        }
        if (typeCode.startsWith("15")) {
            return R.drawable.traffic
        }
        if (typeCode.startsWith("10")) {
            return R.drawable.bed
        }
        if (typeCode.startsWith("08")) {
            return R.drawable.sport
        }
        if (typeCode.startsWith("20")) {
            return R.drawable.toilet
        }
        if (typeCode.startsWith("17")) {
            return R.drawable.company  
        }
        if (typeCode.startsWith("09")) {
            return R.drawable.medical
        }
        if (typeCode.startsWith("12")) {
            return R.drawable.building
        }
        if (typeCode.startsWith("01")) {
            return R.drawable.car
        }
        if (typeCode.startsWith("07")) {
            return R.drawable.service
        }
        if (typeCode.startsWith("14")) {
            return R.drawable.book
        }
        if (typeCode.startsWith("06")) {
            return R.drawable.shop
        }
        if (typeCode.startsWith("05")) {
            return R.drawable.food
        }
        if (typeCode.startsWith("18")) {
            return R.drawable.traffic
        }
        if (typeCode.startsWith("99")) {
            return R.drawable.traffic
        }
        return R.drawable.position
    }

    /**
     * Uses the same prefix order and fallbacks as getImg but returns each group's selected
     * drawable; the two tables must change together to keep normal and highlighted icons paired.
     */
    fun getImgSelected(typeCode: String): Int {
        if (TextUtils.isEmpty(typeCode)) {
            return R.drawable.position_selected
        }
        if (typeCode.startsWith("15")) {
            return R.drawable.traffic_selected
        }
        if (typeCode.startsWith("10")) {
            return R.drawable.bed_selected
        }
        if (typeCode.startsWith("08")) {
            return R.drawable.sport_selected
        }
        if (typeCode.startsWith("20")) {
            return R.drawable.toilet_selected
        }
        if (typeCode.startsWith("17")) {
            return R.drawable.company_selected
        }
        if (typeCode.startsWith("09")) {
            return R.drawable.medical_selected
        }
        if (typeCode.startsWith("12")) {
            return R.drawable.building_selected
        }
        if (typeCode.startsWith("01")) {
            return R.drawable.car_selected
        }
        if (typeCode.startsWith("07")) {
            return R.drawable.service_selected
        }
        if (typeCode.startsWith("14")) {
            return R.drawable.book_selected
        }
        if (typeCode.startsWith("06")) {
            return R.drawable.shop_selected
        }
        if (typeCode.startsWith("05")) {
            return R.drawable.food_selected
        }
        if (typeCode.startsWith("18")) {
            return R.drawable.traffic_selected
        }
        if (typeCode.startsWith("99")) {
            return R.drawable.traffic_selected
        }
        return R.drawable.position_selected
    }
}
