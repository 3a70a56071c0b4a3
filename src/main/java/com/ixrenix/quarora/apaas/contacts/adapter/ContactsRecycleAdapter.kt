/*
 * Shows a contact list in a RecyclerView and lets the user call a contact or open their details.
 * setContactlist copies the caller's list and redraws every row. onBindViewHolder then builds each
 * row from one ContactBean: a letter header, a name with position, an avatar made from the name, a
 * part-time line and a shortened organization path. Tapping the call icon collects the contact's
 * non-empty numbers and shows a confirm or pick dialog. Every path ends in call1Num, which asks
 * for CALL_PHONE before dialing.
 */
package com.ixrenix.quarora.apaas.contacts.adapter

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.ixrenix.apaas.app.QuaroraApplication
import com.ixrenix.apaas.photolib.core.ImageLoader
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.PermissionRequestUtil
import com.ixrenix.smartsfa.R
import com.ixrenix.quarora.apaas.contacts.activity.ContactsDetailActivity
import com.ixrenix.quarora.apaas.contacts.model.ContactBean
import java.util.ArrayList
import java.util.Locale
import java.util.regex.Pattern

class ContactsRecycleAdapter(private val mContext: Context) : RecyclerView.Adapter<ContactsRecycleAdapter.ContactsVH>() {

    /**
     * Owned by the adapter; callers only replace its whole contents through setContactlist.
     */
    private val mContactlist = mutableListOf<ContactBean>()

    /**
     * Copies the list rather than keeping the caller's reference, so later changes to the source
     * list do not reach the adapter until this is called again.
     */
    fun setContactlist(list: List<ContactBean>) {
        this.mContactlist.clear()
        this.mContactlist.addAll(list)
        // A full refresh, because the old and new lists are not compared.
        notifyDataSetChanged()
    }

    class ContactsVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var contactsLayout: RelativeLayout = itemView.findViewById(R.id.contacts_layout)
        var contactName: TextView = itemView.findViewById(R.id.contact_name)
        var contactOrgan: TextView = itemView.findViewById(R.id.contact_organ)

        var multiplePositionNameTv: TextView = itemView.findViewById(R.id.contact_organ_last)

        var contactAlpha: TextView = itemView.findViewById(R.id.contact_alpha)
        var contactsCall: ImageView = itemView.findViewById(R.id.contacts_call)
        var contactsAvator: TextView = itemView.findViewById(R.id.contacts_avator)
        var dividerView: View = itemView.findViewById(R.id.address_listview_divider)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactsVH {
        var view = LayoutInflater.from(parent.context).inflate(R.layout.layout_contact_item, parent, false)
        return ContactsVH(view)
    }

    override fun getItemCount(): Int {
        return mContactlist.size
    }

    override fun onBindViewHolder(holder: ContactsVH, position: Int) {
        var bean = mContactlist[position]
        // Tag is the avatar value joined with the position, so two rows with the same avatar still
        // get different tags.
        holder.contactName.tag = bean.avator + position.toString()
        if (mContactlist.size > 0) {
            // The header letter is shown only on the first row of each run of equal letters. This
            // assumes the list is already sorted by firstAlpha, or the same letter can appear as
            // several headers.
            var currentstr: String = getAlpha(mContactlist.get(position).firstAlpha)
            // The first row has no previous row, so it compares against "" and always shows its
            // header.
            var previewstr: String = if (position - 1 >= 0) getAlpha(mContactlist.get(position - 1).firstAlpha) else ""
            if (previewstr == currentstr) {
                holder.contactAlpha.visibility = View.GONE
            } else {
                holder.contactAlpha.visibility = View.VISIBLE
                holder.contactAlpha.text = currentstr
            }
            holder.contactName.text = bean.beanName + (if (TextUtils.isEmpty(bean.positionName)) "" else "  (${bean.positionName})")
            // The avatar shows the last two characters of the name, e.g. "张三丰" becomes "三丰"; names
            // of two characters or fewer are shown whole.
            if (bean.beanName.length <= 2)
                holder.contactsAvator.text = bean.beanName
            else
                holder.contactsAvator.text = bean.beanName.substring(bean.beanName.length - 2, bean.beanName.length)

            if (!TextUtils.isEmpty(bean.multiplePositionName)){
                holder.multiplePositionNameTv.text = "兼职：${bean.multiplePositionName}"
            }else{
                holder.multiplePositionNameTv.text = "兼职：-"
            }
            // The organization label reads "组织(主)" when a part-time position exists, to mark the
            // main organization, and plain "组织" otherwise; an empty fullname shows "-".
            if (!TextUtils.isEmpty(bean.fullname)) {
                // 兼职为空时显示为“组织：xxx”
                if (!TextUtils.isEmpty(bean.multiplePositionName)) {
                    holder.contactOrgan.text = "组织(主)：${changeFullname(bean.fullname, '/')}"
                } else {
                    holder.contactOrgan.text = "组织：${changeFullname(bean.fullname, '/')}"
                }
            } else {
                holder.contactOrgan.text = "组织：-"
            }

            // Listeners are set again on every bind, so a recycled row always acts on the bean it
            // currently shows.
            holder.contactsCall.setOnClickListener {
                callContactPhone(bean)
            }
            holder.contactsLayout.setOnClickListener {
                gotoContactsDetails(bean)
            }
        }
    }

    private fun loadPhoto(imageUri: ImageUri, imageView: ImageView) {
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        val options = RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
        ImageLoader.setImageIntoView(imageUri, imageView, options, ApplicationContext.getContext()
                .getDrawable(R.drawable.bar_avatar_w))
    }

    /**
     * Gathers the phone, tele and short numbers in that order, skipping null or empty ones, so
     * count always equals list.size. One number gets a confirm dialog, two or three get a pick
     * list, and none does nothing.
     */
    private fun callContactPhone(contact: ContactBean?) {
        if (contact != null) {
            var list: MutableList<String> = ArrayList()
            try {
                val phonenumber = contact.phonenumber
                val telenumber = contact.telenumber
                val shortnumber = contact.shortnumber
                var count = 0
                if (phonenumber != null && !"".equals(phonenumber)) {
                    list.add(phonenumber)
                    count += 1
                }
                if (telenumber != null && !"".equals(telenumber)) {
                    list.add(telenumber)
                    count += 1
                }
                if (shortnumber != null && !"".equals(shortnumber)) {
                    list.add(shortnumber)
                    count += 1
                }
                when (count) {
                    1 -> {
                        AlertDialog.Builder(mContext)
                                .setIcon(R.drawable.alert_dialog_icon)
                                .setTitle(QuaroraApplication.instance.getResources().getString(R.string.base_sf_system_information))
                                .setMessage(QuaroraApplication.instance.getResources().getString(R.string.makesure_call) + list[0] + "?")
                                .setPositiveButton(QuaroraApplication.instance.getResources().getString(R.string.call)) { dialog, whichButton -> call1Num(list[0]) }
                                .setNegativeButton(QuaroraApplication.instance.getResources().getString(R.string.cancel)) { dialog, whichButton -> }
                                .show()
                    }
                    2 -> choose2Number(list[0], list[1])
                    // With three numbers all are non-empty, so choose3Number receives the original
                    // fields and labels each one by its kind.
                    3 -> choose3Number(phonenumber, telenumber, shortnumber)
                    else -> {
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 拨打电话，并进行权限检查
     */
    fun call1Num(number: String) {
        // A fresh request code ties the permission result back to this one dial.
        var requestCode = PermissionRequestUtil.getRequestCode()
        val requestPermission = PermissionRequestUtil.addRequestPermission(requestCode, "android.permission.CALL_PHONE",
                { isGranted, resultMap ->
                    if (isGranted) {
                        try {
                            // ACTION_CALL dials immediately with no dialer screen, which is why
                            // CALL_PHONE must be granted first.
                            val intent = Intent(Intent.ACTION_CALL)
                            val uri = Uri.parse("tel:$number")
                            intent.data = uri
                            // NEW_TASK lets the call start even when mContext is not an Activity,
                            // but the cast below still requires mContext to be an Activity.
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            mContext.startActivity(intent)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        Toast.makeText(mContext, "电话服务已被禁用，将无法拨打电话", Toast.LENGTH_SHORT).show()
                    }
                    true
                })
        // mContext must be an Activity here, or this cast throws.
        requestPermission.ensurePermissionGranted(requestCode, mContext as Activity)
    }

    private fun gotoContactsDetails(contact: ContactBean) {
        val intent = Intent(mContext, ContactsDetailActivity::class.java)
        val bundle = Bundle()
        // Passes the whole bean under "contactdetail", so ContactBean must stay Serializable.
        bundle.putSerializable("contactdetail", contact)
        intent.putExtras(bundle)
        mContext.startActivity(intent)
    }

    /**
     * 两个号码的选择界面
     */
    private fun choose2Number(number1: String, number2: String) {
        val sett = arrayOfNulls<String>(2)
        sett[0] = QuaroraApplication.instance.getString(R.string.number_1) + number1//第一个号码
        sett[1] = QuaroraApplication.instance.getString(R.string.number_2) + number2//第二个号码
        val builder = AlertDialog.Builder(mContext)
        builder.setTitle(QuaroraApplication.instance.getString(R.string.select_num))
        builder.setNegativeButton(QuaroraApplication.instance.getResources().getString(R.string.cancel)) { dialog, whichButton -> }
        builder.setItems(sett) { dialog, which ->
            try {
                // Drops the first two characters of the item text to recover the number, which
                // holds only while the number_1 and number_2 labels are exactly two characters
                // long.
                val selectednum = sett[which]!!.substring(2)
                call1Num(selectednum)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            dialog.dismiss()
        }
        builder.create().show()
    }

    private fun choose3Number(phonenumber: String?, telenumber: String?, shortnumber: String?) {
        val sett = arrayOfNulls<String>(3)
        sett[0] = QuaroraApplication.instance.getString(R.string.phonenum_show) + ':' + phonenumber//手机号
        sett[1] = QuaroraApplication.instance.getString(R.string.telenum_show) + ':' + telenumber//电话号
        sett[2] = QuaroraApplication.instance.getString(R.string.shortnum_num) + ':' + shortnumber//短号
        val builder = AlertDialog.Builder(mContext)
        builder.setTitle(QuaroraApplication.instance.getString(R.string.select_num))
        builder.setNegativeButton(QuaroraApplication.instance.getResources().getString(R.string.cancel)) { dialog, whichButton -> }
        builder.setItems(sett) { dialog, which ->
            try {
                // Drops the first three characters, that is a two-character label plus the ':'
                // added above; a longer label would leave part of it in the dialed number.
                val selectednum = sett[which]!!.substring(3)
                call1Num(selectednum)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            dialog.dismiss()
        }
        builder.create().show()
    }

    /**
     * 取首字母，非英文字母时返回#
     */
    fun getAlpha(str: String?): String {
        // Stays "#" for null input, since the null branch only evaluates to null and never
        // reassigns it.
        var retstr = "#"
        when (str) {
            null -> null
            else -> {
                // Blank input gives "#". Otherwise the check looks at the first character after
                // trimming, e.g. " bob" gives "B", "张三" gives "#" and "9x" gives "#".
                if (str.trim { it <= ' ' }.length == 0) {
                    return "#"
                }
                var pattern = Pattern.compile("^[A-Za-z]+$")//正则表达式
                // 首字母前有空格时取不到，先去除空格
                var str2 = str.trim { it <= ' ' }.substring(0, 1)//去除空格后取第一个字符：
                if (pattern.matcher(str2).matches()) {//是英文字母
                    retstr = str2.uppercase(Locale.getDefault())
                }
            }
        }
        return retstr
    }

    //返回str中key出现次数
    fun countStr(str: String, key: Char): Int {
        // Counts exact matches of key; an empty str gives 0.
        var count = 0
        for (c in str) {
            if (c == key)
                count++
        }
        return count
    }

    //返回str中第count-2个key之后字符的位置
    fun targetPosition(str: String, key: Char, count: Int): Int {
        // index is incremented before the check, so when the (count-2)th key is found it points to
        // the character just after that key.
        var index = 0
        var nowcount = 0

        for (c in str) {
            index++
            if (c == key) {
                nowcount++
                if (nowcount == count - 2)//倒数第三个key，index是key后的字符位置（即实际字符的位置）
                    return index
            }
        }
        // Reached only if the (count-2)th key is never met, e.g. count below 3; it then returns
        // str.length.
        return index
    }

    /**
     * Keeps only the last three segments of a path with three or more separators. For "A/B/C/D",
     * count is 3, so targetPosition finds the first '/' and returns 2, and substring(2) gives
     * "B/C/D". "A/B/C/D/E" gives "C/D/E". Paths with fewer separators are kept whole.
     */
    fun changeFullname(oldname: String, key: Char): String {
        var newname = oldname
        var count = countStr(oldname, key)
        if (count >= 3) {
            var start = targetPosition(oldname, key, count)
            newname = oldname.substring(start)
        }
        // Always replaces "/" with ">" whatever key was passed, so "B/C/D" is shown as "B>C>D".
        newname = newname.replace("/", ">")
        return newname
    }
}
