/*
 * Singleton that holds shared state between FormMemberPickerView and the picker activity.
 * startMemberPickerActivity stores the tree, the selection and both maps in weak references, then
 * starts the activity with the bundle as extras. A weakly held value stays readable only while
 * something else still references it. The search and request methods forward to pickerView, which
 * the form view sets after starting the picker. When pickerView is null, they do nothing or return
 * false.
 */
package com.ixrenix.apaas.widget.view.memberpicker

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.widget.view.memberpicker.activity.MemberPickerActivity
import com.ixrenix.apaas.widget.view.memberpicker.bean.Node
import com.ixrenix.apaas.widget.view.memberpicker.listener.MemberPickerSelectListener
import com.ixrenix.apaas.widget.view.memberpicker.listener.OnMultiDelListener
import java.lang.ref.WeakReference

object MemberPickerService {

    var dataTreeNodes: WeakReference<List<Node>>? = null
    var singleSelectNode: WeakReference<Node?>? = null
    var multiSelectNodes: WeakReference<List<Node>>? = null
    var orgNodeMapReference: WeakReference<Map<String, Node>>? = null
    var memberNodeMapReference: WeakReference<Map<String, Node>>? = null

    var memberPickerActivityInstance: MemberPickerActivity? = null
    var pickerView: FormMemberPickerView? = null
    var onMultiDelListener: OnMultiDelListener? = null
    var memberPickerSelectListener: MemberPickerSelectListener? = null

    fun startMemberPickerActivity(
        context: Context, orgNodeMap: Map<String, Node>, memberNodeMap: Map<String, Node>,
        nodes: List<Node>, singleSelNode: Node?, multiSelNodes: List<Node>, bundle: Bundle?,
        selectListener: MemberPickerSelectListener?

    ) {

        this.memberPickerSelectListener = selectListener
        // The intent targets the application context, but it is started from the given context.
        val intent = Intent(ApplicationContext.context, MemberPickerActivity::class.java)
        dataTreeNodes = WeakReference(nodes)
        singleSelectNode = WeakReference(singleSelNode)
        multiSelectNodes = WeakReference(multiSelNodes)
        orgNodeMapReference = WeakReference(orgNodeMap)
        memberNodeMapReference = WeakReference(memberNodeMap)
        // The bundle must not be null, or the non-null assertion throws.
        intent.putExtras(bundle!!)
        context.startActivity(intent)
    }

    /**
     * Search requests send only the key, with an empty org id and limit.
     */
    fun searchMembers(searchKey: String) {
        pickerView?.let {
            pickerView?.requestMembers(searchKey, "", "", requsetType = RequestType.SEARCH)
        }
    }

    /**
     * Org requests send only the id, with an empty search key and limit.
     */
    fun requestMembers(orgStructId : String){
        pickerView?.let {
            pickerView?.requestMembers("", orgStructId, "", requsetType = RequestType.ORGID)
        }
    }

    fun isRepeatRequest(orgStructId: String): Boolean {
        return pickerView?.isRepeatRequest(orgStructId) ?: false
    }

}
