/*
 * Loads attendance sign records for a form component and splits them into two grouped lists. On
 * display, unless the view is already shown, it fires the "on_load_cur_month_records" event when
 * online. The engine's reply arrives through updateValue as a list of string maps. handleData
 * clears both lists, groups the rows once for ext SELF and once for BRANCH, keeps the non-empty
 * groups and refreshes the view. Both fetchValue overloads give the engine the current user's id,
 * or an empty string when no account is logged in.
 */
package com.ixrenix.quarora.form.viewmodel

import android.content.Context
import android.text.TextUtils
import com.ixrenix.Constant
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ComplexValueProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.engine.util.DateUtil
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.quarora.form.model.entity.AttenceEntity
import com.ixrenix.quarora.form.model.entity.AttenceEntity.SignRecord
import com.ixrenix.quarora.form.view.AttenceRecordContentView
import java.util.TreeMap

class AttenceRecordViewModel:FormViewModel(),ComplexValueProtocol, SimpleValueProtocol {

    /**
     * One list per date and user key for SELF records, in groupSignRecord's key order; rebuilt
     * from scratch on each data update.
     */
    private val recordsSelf: MutableList<List<SignRecord>?> = mutableListOf()
    /**
     * Same as recordsSelf, but for records whose ext1 equals BRANCH.
     */
    private val recordsBranch: MutableList<List<SignRecord>?> = mutableListOf()


    public override fun clone(): Any {
        return super.clone()
    }

    override fun initView(context: Context): FormViewBehavior<*>? {
        return AttenceRecordContentView(context)
    }

    override fun viewWillDisplay() {

        // The load event fires only while the view is not yet displayed.
        if (isViewDisplay) {
            return
        }

        val event = getEvent("on_load_cur_month_records")

        // Offline, or with no such event configured, nothing loads and the lists keep their
        // current contents.
        if(event != null && Constant.isOnline){
            execEvent2(event)
        }


    }

    override fun updateValue(values: UpdateValue, setterMixture: SetterMixture?) {
        setterMixture?:return

        // Non-map payloads are ignored, so the current records and view stay unchanged.
        if(!values.dataIsMap())
            return

        // The value under the setter's key name is cast without a check; a null value makes
        // handleData clear both lists and show an empty view.
        handleData(values.fetchMetaValue(setterMixture.keyName) as List<Map<String, String>>?)
    }

    override fun fetchValue(getterMixture: GetterMixture?): FetchedValue {

        // Sent as the "userid" parameter; it is an empty string when no account is logged in.
        val userid = UserInfo.accountInfo?.userInfoID?:""
        val values = mapOf<String,Any>(
            Pair("userid",userid)
        )

        return FetchedValue(values)
    }

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {

    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String {
        return UserInfo.accountInfo?.userInfoID?:""
    }


    private fun handleData(list: List<Map<String, String>>?) {

        // Clearing first makes each update replace the shown records rather than add to them.
        recordsBranch.clear()
        recordsSelf.clear()

        if(list.isNullOrEmpty()){
            updateView()
            return
        }


        // Both passes create a key for every named row but add only the rows whose ext1 matches,
        // so groups holding only the other kind stay empty and the loops below drop them.
        val mapSelf = groupSignRecord(list, SELF)

        val mapBranch = groupSignRecord(list, BRANCH)

        for (item in mapSelf.keys) {
            if (mapSelf[item]!!.isNotEmpty())
                recordsSelf.add(mapSelf[item])
        }

        for (item in mapBranch.keys) {
            if (mapBranch[item]!!.isNotEmpty())
                recordsBranch.add(mapBranch[item])
        }

        updateView()
    }

    private fun updateView() {
        // behavior is null until the view exists, and in that case no refresh happens.
        behavior?.refresh(FormViewData(AttenceEntity().AttenceContentBean(recordsSelf,recordsBranch)))
    }


    // Groups records by "date userName userId"; dates sort descending, then name and id ascending
    private fun groupSignRecord(fieldValues: List<Map<String, String>>, ext: String): Map<String, List<SignRecord>> {

        // Keys with different dates compare whole strings in reverse, so a later yyyy-MM-dd day
        // sorts first; only identical keys compare as equal.
        val result = TreeMap<String, MutableList<SignRecord>>(object : Comparator<String> {
            override fun compare(o1: String, o2: String): Int {
                // The date ends at the first space and the id starts after the last one; the name,
                // which may hold spaces, lies between. An empty userid leaves an empty id part.
                val date1 = o1.substringBefore(" ")
                val user_name1 = o1.substringAfter(" ").substringBeforeLast(" ")
                val user_id1 = o1.substringAfterLast(" ")

                val date2 = o2.substringBefore(" ")
                val user_name2 = o2.substringAfter(" ").substringBeforeLast(" ")
                val user_id2 = o2.substringAfterLast(" ")

                // On the same day, users sort by name and then by id, so two users who share a
                // name still get separate entries.
                if(date1 == date2){
                    var v = user_name1.compareTo(user_name2)
                    if(v == 0){
                        v = user_id1.compareTo(user_id2)
                    }
                    return v
                }else {
                    return o2.compareTo(o1)
                }
            }
        })

        for (item in fieldValues) {

            val _date = DateUtil.paseStamp2Date(item["recorddate"], "yyyy-MM-dd")
            val userName = item["userid__userinfoname"]

            // Rows with a null or empty user name are skipped and never appear in either list.
            if(TextUtils.isEmpty(userName)){
                continue
            }
            val userid = item["userid"] ?: ""

            // For example, day D, name "A B" and id 7 give "D A B 7", which the comparator splits
            // back into date D, name "A B" and id 7.
            val key = "$_date $userName $userid"

            var list: MutableList<SignRecord>

            // Reuses the group if the key already exists, so rows for the same day and user
            // collect in one list.
            if (result[key] == null) {
                list = mutableListOf()
                result[key] = list
            } else {
                list = result[key]!!
            }

            val record = AttenceEntity().SignRecord()
            record.signType = item["signtype"]
            record.signDateTime = item["signdatetime"]
            record.signStatus =item["signstatus"]
            record.address = item["adress"]
            record.remark = item["remark"]
            record.takePhoto = item["takephoto"]
            record.date = _date
            record.ext = item["ext1"]

            record.signDate = item["signdate"]
            record.visittag = item["visittag"]
            // visittag, recordtype and locfailstatus become "" when missing or empty, so the view
            // gets a non-null value for these three fields.
            if (TextUtils.isEmpty(item["visittag"])) {
                record.visittag = ""
            } else {
                record.visittag = item["visittag"]
            }

            record.customername = item["customername"]

            if (TextUtils.isEmpty(item["recordtype"])) {
                record.recordtype = ""
            } else {
                record.recordtype = item["recordtype"]
            }
            if (TextUtils.isEmpty(item["signlocstatusname"])) {
                record.locfailstatus = ""
            } else {
                record.locfailstatus = item["signlocstatusname"]
            }

            record.name = item["userid__userinfoname"]

            record.timearrangement = item["timearrangement"]

            // The ext filter runs only after the key is created, which is why empty groups can
            // appear.
            if (record.ext == ext) {
                list.add(record)
            }

        }


        return result


    }

    companion object{
        const val SELF = "1"
        const val BRANCH = "2"

    }

}
