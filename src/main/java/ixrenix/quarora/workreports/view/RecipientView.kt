/*
 * A form field that shows a title, a required marker, a hint, and the chosen recipients as one
 * truncated name string, plus a "view all" link showing the total count. Clicks on the title area,
 * the name text or the link are passed to the listener, and skipType records which one was
 * clicked. The recipient list is set through setOrganSelectedRecipient, and
 * setOrganSelectRecipientId builds the id string. tvRecipientSetText and refresh then render the
 * field, and refresh also dismisses the progress dialog. recipientBeanList must be set before
 * either render path runs, because both read its size.
 */
package ixrenix.quarora.workreports.view

import android.app.ProgressDialog
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.widget.OnSafeClickListener

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import ixrenix.quarora.workreports.R
import ixrenix.quarora.workreports.recipient.Node
import ixrenix.quarora.workreports.recipient.model.RecipientBean

class RecipientView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    private val listener: RecipientClickListener? = null
) : RelativeLayout(context, attrs, defStyleAttr), FormViewBehavior<Any> {
    private var selectedRecipient: TextView? = null
    private var recipientRequired: TextView? = null
    private var recipientTitle: TextView? = null
    private var recipientHint: TextView? = null
    private var recipientLayout: RelativeLayout? = null
    private var allLoadicon: ImageView? = null
    private var selectAllView: TextView? = null
    /**
     * lateinit: reading it before setOrganSelectedRecipient throws
     * UninitializedPropertyAccessException.
     */
    lateinit var recipientBeanList: List<Node<RecipientBean>>
    private var selectRecipientName = ""
    private var selectRecipientId = ""
    private var isOnly = false

    init {
        init(context)
    }

    /**
     * A blank title falls back to the default label. readOnly only hides the icon and never shows
     * it again, but it also sets isOnly, which blocks clicks on the name text and turns that text
     * black.
     */
    fun setRecipientView(
        title: String?,
        placeholder: String?,
        readOnly: Boolean,
        require: Boolean
    ) {
        recipientRequired?.visibility = if (require) View.VISIBLE else View.GONE
        recipientTitle?.text =
            if (TextUtils.isEmpty(title)) "接收人" else title
        recipientHint?.text = placeholder
        if (readOnly) {
            allLoadicon?.visibility = View.GONE
        }
        isOnly = readOnly
    }

    fun init(context: Context) {
        val inflater = LayoutInflater.from(context)
        // With attachToRoot true, inflate returns this view itself, so the cast to RelativeLayout
        // always succeeds.
        val fatherView = inflater.inflate(R.layout.layout_recipient_view, this, true) as RelativeLayout
        recipientRequired = fatherView.findViewById(R.id.recipient_require)
        selectAllView = fatherView.findViewById(R.id.tv_select_all)
        recipientTitle = fatherView.findViewById(R.id.recipient_title)
        recipientHint = fatherView.findViewById(R.id.recipient_placeholder)
        recipientLayout = fatherView.findViewById(R.id.recipient_title_layout)
        allLoadicon = fatherView.findViewById(R.id.recipient_icon)
        selectedRecipient = fatherView.findViewById(R.id.selected_recipient)

        // The title area responds even in read-only mode. skipType is set before the callback so
        // the listener can read which area fired.
        recipientLayout?.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                if (listener != null) {
                    skipType = 1
                    listener.onRecipientClick(v)
                }
            }

        })
        selectedRecipient?.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                if (listener != null && !isOnly) {
                    skipType = 1
                    listener.onRecipientClick(v)
                }
            }
        })
        // skipType 2 marks the "view all" link. Types 1 and 2 are the only values assigned here.
        selectAllView?.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                if (listener != null) {
                    skipType = 2
                    listener.onRecipientClick(v)
                }
            }
        })
    }

    private var viewObservable: ViewObservable? = null
    fun setViewObservable(viewObservable: ViewObservable?) {
        this.viewObservable = viewObservable
    }

    /**
     * Joins user ids with commas and no trailing comma. For example, ids 7 and 9 give "7,9", and
     * an empty list gives "".
     */
    fun setOrganSelectRecipientId(recipientBeanList: List<Node<RecipientBean>>) {
        selectRecipientId = ""
        for (i in recipientBeanList.indices) {
            selectRecipientId += if (i != recipientBeanList.size - 1) {
                recipientBeanList[i].data.userid + ","
            } else {
                recipientBeanList[i].data.userid
            }
        }
    }

    /**
     * With 3 nodes the result is "A-x,B-y,C-z". With 20 nodes, indices 0–14 give 15 "name-station"
     * entries, the 15th without a comma, then index 15 adds "..." and later indices are skipped.
     */
    fun setOrganSelectedRecipient(recipientBeanList: List<Node<RecipientBean>>) {
        this.recipientBeanList = recipientBeanList
        selectRecipientName = ""
        // Only the first 15 names are shown, followed by "..."
        for (i in recipientBeanList.indices) {
            if (i <= 15) {
                selectRecipientName += if (i == 15) {
                    "..."
                } else if ((i == 14) || (i == recipientBeanList.size - 1)) {
                    "${recipientBeanList[i].data.name}-${recipientBeanList[i].data.station}"
                } else {
                    "${recipientBeanList[i].data.name}-${recipientBeanList[i].data.station},"
                }
            }
        }
    }

    private var selectType: Int = TYPE_UNSELECT
    fun setSelectType(selectType: Int) {
        this.selectType = selectType
    }

    companion object {
        private const val TYPE_UNSELECT: Int = -1
    }

    /**
     * Renders the stored name string with the stored list's size, so setOrganSelectedRecipient
     * must run first.
     */
    fun tvRecipientSetText() {
        setRecipientText(selectRecipientName, recipientBeanList.size)
    }

    fun setRecipientText(text: String?, size: Int) {
        // A null text throws here. The link appears only when some names are shown.
        selectAllView!!.visibility = if (text!!.isNotEmpty()) View.VISIBLE else View.GONE
        selectAllView!!.text = "共 " + size + " 人 查看全部"

        selectedRecipient?.text = text
        selectedRecipient?.setTextColor(if (isOnly) context.getColor(R.color.black) else context.getColor(R.color.workreport_blue))
        // INVISIBLE keeps the hint's space in the layout. The observable is then told the height
        // may have changed.
        recipientHint?.visibility = if (TextUtils.isEmpty(selectedRecipient?.text)) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
        viewObservable?.onViewHeightChange()
    }


    /**
     * Created with the view's context when the view is constructed. setLastRecipientData dismisses
     * it.
     */
    val dialog = ProgressDialog(context)
    var skipType = 1;


    private fun loading(title: String?, msg: String) {
        dialog.setMessage(msg)
        dialog.setCanceledOnTouchOutside(false)
        // A blank title becomes "" so no null is passed to the dialog.
        dialog.setTitle(if (TextUtils.isEmpty(title)) "" else title)
        dialog.show()
    }


    interface RecipientClickListener {
        fun onRecipientClick(v: View)
    }

    override fun refresh(data: FormViewData<Any>?) {
        if (data != null && data.value != null) {
            // A non-null value that is not a String throws ClassCastException.
            setLastRecipientData(data.value as String)
        }
    }

    override fun getView(): View = this

    override fun setReadonly(readonly: Boolean) {}

    private fun setLastRecipientData(value: String) {
        // If the view has no lifecycle owner yet, nothing runs. Otherwise the coroutine is tied to
        // that owner's lifecycle.
        findViewTreeLifecycleOwner()?.lifecycleScope?.launch(Dispatchers.IO) {
            var lastrecipient = ""
            if (!TextUtils.isEmpty(value)) {
                lastrecipient += value
            }
            // UI work switches to Main. It uses recipientBeanList.size, so it needs a prior
            // setOrganSelectedRecipient. The dialog closes one second after the text is set.
            withContext(Dispatchers.Main) {
                setRecipientText(lastrecipient, recipientBeanList.size)
                delay(1000)
                dialog.dismiss()
            }
        }
    }
}
