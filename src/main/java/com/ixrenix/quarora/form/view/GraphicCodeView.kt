/*
 * A form field that turns a string value into a QR code, Code128 barcode or UPC-E code image and
 * shows it under an optional title label. Configuration flows from Builder into the view's fields
 * through builder(), and initView() then sets up the inflated label and image. refresh() starts a
 * background task that picks the encoder from objectType. The task's result step shows the bitmap,
 * or an 80dp placeholder when no bitmap comes back, then notifies the ViewObservable and the value
 * callback. initView() must run before the first refresh, because it records the image's default
 * layout params that the success path restores.
 */
package com.ixrenix.quarora.form.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.AsyncTask
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.zxing.extra.QRCodeEncoder
import com.google.zxing.extra.QRCodeUtil
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.viewmodel.ViewStyle
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.widget.view.FormBaseLabelView
import com.ixrenix.smartsfa.R
import com.ixrenix.quarora.form.activity.PreGraphicCodeImageActivity

class GraphicCodeView(context: Context?, builder: Builder) : RelativeLayout(context),
    FormViewBehavior<String> {
    var labelBaseView: FormBaseLabelView? = null
    private var layout: View? = null
    var graphicImage: ImageView? = null
    private var mRequired = false
    private var readonly = false
    var title: String? = null
    var height: String? = null
    var width: String? = null
    var fontSize: String? = null
    private var mBitmap: Bitmap? = null
    /**
     * Recorded only on first inflation, so later reuse and placeholder swaps can restore the
     * layout's own scale type.
     */
    private var defaultScaleType: ImageView.ScaleType? = null
    /**
     * Recorded at first inflation so a successful encode can undo the fixed 80dp params set by an
     * earlier failed one.
     */
    private var defaultImageParams: ViewGroup.LayoutParams? = null
    var objectType: String? = null
    var mContext: Context? = null
    private var viewStyle: ViewStyle? = null
    private var viewObservable: ViewObservable? = null

    /**
     * 图形码更新值的回调
     */
    private var graphicCodeCallBack: GraphicCodeCallBack? = null

    override fun getView(): View? {
        return this
    }

    fun setViewObservable(viewObservable: ViewObservable?) {
        this.viewObservable = viewObservable
    }

    /**
     * Shared by init and Builder.viewReuse, so a reused view takes the new configuration; the
     * bitmap, observable and callback fields are left as they were.
     */
    private fun builder(builder: Builder) {
        mContext = builder.mContext
        mRequired = builder.isRequired
        readonly = builder.isReadonly
        title = builder.title
        objectType = builder.objecttype
        height = builder.height
        width = builder.width
        fontSize = builder.fontSize
        viewStyle = builder.viewStyle

    }

    /**
     * All fields are declared above this block, so their null initializers have already run and
     * cannot overwrite what builder() assigns; initView() reads viewStyle, title and objectType,
     * so it must come second.
     */
    init {
        builder(builder)
        initView(false)
    }

    /**
     * With viewReuse true, inflation is skipped and the existing children are reconfigured, so a
     * changed viewStyle does not swap the sheet and normal layouts.
     */
    private fun initView(viewReuse: Boolean) {
        if (!viewReuse) {
            layout = if (viewStyle == ViewStyle.Sheet) {
                LayoutInflater.from(context).inflate(R.layout.graphiccode_view_sheet, this, true)
            } else {
                LayoutInflater.from(context).inflate(R.layout.graphiccode_view, this, true)
            }
            // inflate with attachToRoot true returns the root, so layout is this view and both
            // lookups search the same tree.
            labelBaseView = layout?.findViewById<View>(R.id.graphiccode_title) as FormBaseLabelView
            graphicImage = findViewById<View>(R.id.graphiccode_image) as ImageView
            defaultScaleType = graphicImage!!.scaleType
            defaultImageParams = graphicImage!!.layoutParams
        }
        // The image stays hidden until a generation task finishes.
        if (null != graphicImage) {
            graphicImage!!.visibility = GONE
        }
        labelBaseView?.apply {
            isRequire = mRequired
        }
        if (TextUtils.isEmpty(title)) {
            labelBaseView?.apply {
                visibility = GONE
            }
        } else {
            labelBaseView?.apply {
                visibility = VISIBLE
                title = this@GraphicCodeView.title
            }
        }
        // mBitmap is read when the click happens, so the preview gets the latest result, or null
        // after a failed encode.
        graphicImage?.setOnClickListener { preViewGraphicImage(mBitmap) }
        // The null-safe String equals lets a null objectType fall through to the default scale
        // type; FIT_XY stretches the barcode to the image bounds.
        if (objectType.equals(GRAPHIC_TYPE_CODE128)) {
            graphicImage?.scaleType = ImageView.ScaleType.FIT_XY
        } else {
            defaultScaleType?.let { graphicImage?.scaleType = it }
        }
    }

    /**
     * The bitmap is handed over through a static field on the activity rather than through intent
     * extras.
     */
    private fun preViewGraphicImage(bitmap: Bitmap?) {
        context.let {
            val intent = Intent(context, PreGraphicCodeImageActivity::class.java)
            PreGraphicCodeImageActivity.bitmap = bitmap
            context.startActivity(intent)
        }
    }

    /**
     * The three generators are identical; the task chooses the encoder from objectType when it
     * runs. A new task is made per call because an AsyncTask instance can execute only once.
     */
    private fun generateQRCodeImage(graphicValue: String?) {
        GenerateGraphicCodeTask().execute(graphicValue)
    }

    private fun generateCode128Image(graphicValue: String?) {
        GenerateGraphicCodeTask().execute(graphicValue)
    }

    private fun generateUpcImage(graphicValue: String?) {
        GenerateGraphicCodeTask().execute(graphicValue)
    }

    /**
     * As an inner class the task keeps a reference to this view while it runs.
     */
    @SuppressLint("StaticFieldLeak")
    private inner class GenerateGraphicCodeTask : AsyncTask<String, Void, Bitmap>() {
        /**
         * Kept so onPostExecute can report the encoded value to the callback.
         */
        private var value: String? = null
        override fun doInBackground(vararg params: String?): Bitmap? {
            value = params[0]
            // Any other object type is encoded as a QR code, matching refresh.
            when (objectType.takeIf { it == GRAPHIC_TYPE_CODE128 || it == GRAPHIC_TYPE_UPC_E } ?: GRAPHIC_TYPE_QR) {
                GRAPHIC_TYPE_QR -> {
                    // QR sizes are read as dp and converted to pixels, unlike the Code128 branch.
                    val widthPx = QRCodeUtil.dp2px(context, SafeParser.safeToFloat(width))
                    val heightPx = QRCodeUtil.dp2px(context, SafeParser.safeToFloat(height))
                    return QRCodeEncoder.syncEncodeQRCode(value, widthPx, heightPx)
                }
                GRAPHIC_TYPE_CODE128 -> {
                    // Code128 sizes are used as raw pixel values
                    val widthPx = SafeParser.safeToInt(width)
                    val heightPx = SafeParser.safeToInt(height)
                    // The label font is fixed at 14sp for both barcode types.
                    val fontSizePx = QRCodeUtil.sp2px(context, 14.0f)
                    return QRCodeEncoder.syncEncodeBarcode(value, widthPx, heightPx, fontSizePx)
                }
                GRAPHIC_TYPE_UPC_E -> {
                    val widthPx = QRCodeUtil.dp2px(context, SafeParser.safeToFloat(width))
                    val heightPx = QRCodeUtil.dp2px(context, SafeParser.safeToFloat(height))
                    val fontSizePx = QRCodeUtil.sp2px(context, 14.0f)
                    return QRCodeEncoder.syncEncodeUPCEcode(value, widthPx, heightPx, fontSizePx)
                }
            }
            // Needed because the compiler does not treat this when as exhaustive, even though the
            // selector is limited to the three constants.
            return null
        }

        /**
         * Runs on the main thread, so the image views can be changed here.
         */
        override fun onPostExecute(result: Bitmap?) {
            if (null != result) {
                mBitmap = result
                defaultImageParams?.let { graphicImage?.layoutParams = it }
                graphicImage?.visibility = VISIBLE
                graphicImage?.setImageBitmap(result)
                // Called after the visibility change so the container can re-measure this field.
                if (viewObservable != null) {
                    viewObservable!!.onViewHeightChange()
                }
                if (graphicCodeCallBack != null) {
                    graphicCodeCallBack!!.valueChange(value)
                }
            } else {
                // Any null from the encoder lands here: the preview bitmap is cleared and the
                // callback is not told of a value.
                mBitmap = null
                graphicImage?.visibility = VISIBLE
                if (viewObservable != null) {
                    viewObservable!!.onViewHeightChange()
                }
                // These constraint params take effect only when the image's parent is a
                // ConstraintLayout; they center an 80dp square horizontally.
                val layoutParams =
                    ConstraintLayout.LayoutParams(DisplayUtil.dp2px(80f), DisplayUtil.dp2px(80f))
                layoutParams.horizontalBias = 0.5f
                layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                graphicImage?.layoutParams = layoutParams
                graphicImage?.setImageResource(R.drawable.img_empty_placholder)
            }
        }

    }

    /**
     * Always null, so the form gets no value back from this view.
     */
    override fun getData(): FormViewData<String>? {
        return null;
    }

    /**
     * Example: objectType "code_128" with value "" starts the Code128 task with null. A null or
     * empty objectType starts no task, leaving the image hidden.
     */
    override fun refresh(data: FormViewData<String>) {
        // A null value or an empty string becomes null before it reaches the encoder.
        val value = data.value?.takeIf { it.isNotEmpty() }
        if (!TextUtils.isEmpty(objectType)) {
            when (objectType) {
                GRAPHIC_TYPE_QR -> generateQRCodeImage(value)
                GRAPHIC_TYPE_CODE128 -> generateCode128Image(value)
                GRAPHIC_TYPE_UPC_E -> generateUpcImage(value)
                else -> generateQRCodeImage(value)
            }
        }
    }

    /**
     * Empty, so background color requests have no effect on this view.
     */
    override fun setBackgroundColor(backgroundColor: Int) {

    }

    /**
     * Empty, so read-only changes after construction have no effect.
     */
    override fun setReadonly(readonly: Boolean) {
    }

    /**
     * 更新图形码值的回调
     * */
    interface GraphicCodeCallBack {
        fun valueChange(value: String?)
    }

    /**
     * 设置图形码更新值的回调
     * */
    fun setGraphicCodeCallBack(graphicCodeCallBack: GraphicCodeCallBack?) {
        this.graphicCodeCallBack = graphicCodeCallBack
    }

    /**
     * Fluent holder whose setters return the same instance; its fields are copied into the view by
     * builder().
     */
    class Builder {
        var mContext: Context? = null
        var isRequired = false
        var isReadonly = false
        var title: String? = null
        var objecttype: String? = null
        var height: String? = null
        var width: String? = null
        var fontSize: String? = null
        var viewStyle: ViewStyle? = null

        fun setContext(context: Context): Builder {
            mContext = context
            return this
        }

        fun setRequired(required: Boolean): Builder {
            isRequired = required
            return this
        }

        fun setReadonly(readonly: Boolean): Builder {
            isReadonly = readonly
            return this
        }

        fun setTitle(title: String?): Builder {
            this.title = title
            return this
        }

        fun setObjectType(objectType: String?): Builder {
            objecttype = objectType
            return this
        }

        fun setHeight(height: String?): Builder {
            this.height = height
            return this
        }

        fun setWidth(width: String?): Builder {
            this.width = width
            return this
        }

        fun setFontSize(fontSize: String?): Builder {
            this.fontSize = fontSize
            return this
        }

        fun setViewStyle(viewStyle: ViewStyle?): Builder {
            this.viewStyle = viewStyle
            return this
        }

        fun create(): GraphicCodeView {
            return GraphicCodeView(mContext, this)
        }

        /**
         * Reconfigures an existing view instead of creating one; a null view is returned as is
         * with nothing done.
         */
        fun viewReuse(view: GraphicCodeView?): GraphicCodeView? {
            if (null != view) {
                view.builder(this)
                view.initView(true)
            }
            return view
        }
    }

    /**
     * objectType is compared against these strings to choose the encoder and scale type.
     */
    companion object {
        /**
         * 二维码
         */
        private const val GRAPHIC_TYPE_QR = "qr_code"

        /**
         * 条形码（Code128）
         */
        private const val GRAPHIC_TYPE_CODE128 = "code_128"

        /**
         * UPC Code-E Codes
         */
        private const val GRAPHIC_TYPE_UPC_E = "upc_e_codes"
    }
}
