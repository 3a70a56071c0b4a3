/*
 * Runs an attendance sign-in and sign-off form control. It builds an AttenceView, sets it up from
 * the AttenceBean model, and answers the view's callbacks by firing the model's events through
 * execEvent2. The results of those events come back through updateValue. updateView turns the
 * "kx_kq_signrecordnew" rows into either per-period AttenceEntity objects or PeriodRecord sign
 * records, and turns "kx_kq_address" into an AddressGrounp. A commit stores the record and sets
 * isCallBack, so a later onResume fires attendanceEvent and reloads. fetchValue,
 * fetchUploadFileInfo and chaseLocationData then hand the stored record, its photo and its raw
 * location to the form engine.
 */
package com.ixrenix.quarora.form.viewmodel

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.catchcheat.ChaseLocationData
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ComplexValueProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.FileTakerProtocol
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.storageservice.UploadFileInfo
import com.ixrenix.apaas.vm.viewmodel.FormControlViewModel
import com.ixrenix.apaas.widget.bean.FileStorage
import com.ixrenix.quarora.form.model.AttenceBean
import com.ixrenix.quarora.form.model.entity.AddressGrounp
import com.ixrenix.quarora.form.model.entity.AttenceEntity
import com.ixrenix.quarora.form.view.AttenceLocationManager
import com.ixrenix.quarora.form.view.AttenceView
import com.ixrenix.quarora.util.ApaasUtils

class AttenceViewModel : FormControlViewModel(), AttenceView.AttenceViewCallback, ComplexValueProtocol, FileTakerProtocol, ChaseLocationData {


    /**
     * Created in initView. Every use goes through a safe call, so callbacks that arrive before
     * initView have no effect.
     */
    private var attenceView: AttenceView? = null
    /**
     * Set by onAttenceCommit and reset to null by onLoadData. It picks the branch fetchValue
     * takes. It also decides whether fetchUploadFileInfo, chaseLocationData and reloadPage do
     * anything.
     */
    private var currentAttendance: AttenceEntity.AttenceBean? = null
    /**
     * The period last passed to onLoadData. fetchValue reads its time segment, work set and
     * current position from here.
     */
    private var entity: AttenceEntity? = null
    /**
     * Set true by onAttenceCommit and cleared by onPause and release. onResume fires
     * attendanceEvent only while it is true.
     */
    private var isCallBack = false
    /**
     * Row index from onLoadData. It is passed to attenceView.refresh so that records land on the
     * matching period.
     */
    private var position: Int = 0
    /**
     * Filled again from scratch each time updateView receives rows that carry
     * "worksetid__deviation".
     */
    private val entityList: MutableList<AttenceEntity> = ArrayList()

    companion object {
        /**
         * 常量：必拍照
         */
        const val MUST_TAKE_PICTURE = "0"

        /**
         * 常量：可拍照
         */
        const val CAN_TAKE_PICTURE = "1"
        /**
         * 常量： 异地可拍照
         */
        const val LOCATE_UN_NORMAL_TAKE_PICTURE = "2"
    }

    /**
     * Every model read goes through this cast. A model that is not an AttenceBean throws
     * ClassCastException.
     */
    private fun getTheModel(): AttenceBean {
        return model as AttenceBean
    }

    /**
     * Only the exact string "1" turns a display flag on; null or any other value turns it off. The
     * location callback copies every entry into bdLocationValue and overwrites keys that already
     * exist. Its !! throws if a key maps to null.
     */
    override fun initView(context: Context): FormViewBehavior<*> {
        attenceView = AttenceView(context, this)
        attenceView?.let {
            it.setSignInTitle(getTheModel().signInTitle)
            it.setSignOffTitle(getTheModel().signOffTitle)
            it.setIsShowTabIfOneRow("1" == getTheModel().onePeriodShown)
            it.setRecordHidden("1" == getTheModel().recordHidden)
            it.setCheckWaterMark("1" == getTheModel().checkWaterMark)
            //获取定位信息的回调
            it.setCallBack { map ->
                map?.keys?.forEach { key ->
                    bdLocationValue[key] = map[key]!!
                }
            }

        }
        return attenceView!!
    }

    /**
     * Fires basicInfoEvent only while isViewDisplay is still false, so the event runs on the first
     * display.
     */
    override fun viewWillDisplay() {
        if (isViewDisplay) return
        if (getTheModel().basicInfoEvent != null) {
            execEvent2(getTheModel().basicInfoEvent)
        }
    }

    /**
     * setterMixture is not used; all parsing happens in updateView.
     */
    override fun updateValue(value: UpdateValue, setterMixture: SetterMixture?) {
        updateView(value)
    }


    /**
     * The result is a map with one entry, keyed by getterMixture's keyName ("" when absent), whose
     * value is the field map. Before a commit, only the user, the entity's time segment, date,
     * work set and current position go in. After a commit, the full sign record goes in, along
     * with the entity's work-set settings.
     */
    override fun fetchValue(getterMixture: GetterMixture?): FetchedValue {
        val bean = currentAttendance
        val map: MutableMap<String, Any?> = hashMapOf()
        val resultMap: MutableMap<String?, Map<String, Any?>> = HashMap()
        val keyName = getterMixture?.keyName ?: ""
        resultMap[keyName] = map
        if (bean == null) {
            map["userid"] = UserInfo.accountInfo?.userInfoID
            map["timesegmentid"] = entity?.timeArrangeID
            map["recorddate"] = entity?.recordDate
            map["worksetid"] = entity?.adress
            map["worksetid"] = entity?.adress
            map["nowLatitude"] = entity?.curLatitude
            map["nowLongitude"] = entity?.curLongitude
            map["addresstypeflags"] = entity?.addresstypeflags
            // These checks overwrite the coordinates set just above, so a null or empty
            // curLatitude is sent as "" and not as null.
            if (TextUtils.isEmpty(entity?.curLatitude)) {
                map["nowLatitude"] = ""
            } else {
                map["nowLatitude"] = entity?.curLatitude
            }
            if (TextUtils.isEmpty(entity?.curLongitude)) {
                map["nowLongitude"] = ""
            } else {
                map["nowLongitude"] = entity?.curLongitude
            }
        } else {
            map["userid"] = UserInfo.accountInfo?.userInfoID
            map["workplanid"] = bean.workplanid
            map["timesegmentid"] = bean.timesegmentid
            map["timearrangement"] = bean.timearrangement
            map["recorddate"] = bean.recorddate
            map["signdatetime"] = bean.signdatetime
            map["signtype"] = bean.signtype
            map["signstatus"] = bean.signstatus
            val takePathNotNull = bean.takephoto
            val signDateTime = bean.signdatetime
            // Built from the same signdatetime and storage value that fetchUploadFileInfo passes
            // to UploadFileInfo.
            map["takephoto"] = ApaasUtils.constructPicInfo(takePathNotNull, signDateTime, FileStorage.match(getTheModel().storage).value)
            map["adress"] = bean.address
            map["remark"] = bean.remark
            map["lateminutes"] = bean.lateminutes
            map["earlyleaveminutes"] = bean.earlyleaveminutes
            map["latlng"] = bean.latlng
            map["worksetid"] = entity?.adress
            map["isworkdate"] = entity?.isworkdate
            map["worksetid__longitude"] = entity?.longitude
            map["worksetid__latitude"] = entity?.latitude
            map["worksetid__deviation"] = entity?.deviation
            map["worksetid__takephotoset"] = entity?.takephotoset
            // Same rule as the no-record branch: an empty or null coordinate becomes "".
            map["nowLatitude"] =
                if (TextUtils.isEmpty(bean.nowLatitude)) {
                    ""
                } else {
                    bean.nowLatitude
                }
            map["nowLongitude"] =
                if (TextUtils.isEmpty(bean.nowlongitude)) {
                    ""
                } else {
                    bean.nowlongitude
                }
            map["addresstypeflags"] = entity?.addresstypeflags
            map["addressgroupids"] = entity?.addressgroupids
            //保存所选的地址信息
            if (bean.addressGrounp != null) {
                map["id"] = bean.addressGrounp.id
                map["groupid"] = bean.addressGrounp.groupid
                map["address"] = bean.addressGrounp.address
                map["latitude"] = bean.addressGrounp.latitude
                map["longitude"] = bean.addressGrounp.longitude
                map["addressjson"] = bean.addressGrounp.addressjson
                map["customertype"] = bean.addressGrounp.customertype
            }
        }
        return FetchedValue(resultMap as Map<String, Any>)
    }

    /**
     * Returns no entry before a commit, and one entry when the committed record has a non-blank
     * takephoto. The upload uses bean.filePath, while fetchValue reports takephoto. A null isTrick
     * is sent as "".
     */
    override fun fetchUploadFileInfo(): MutableList<UploadFileInfo> {
        val bean = currentAttendance ?: return mutableListOf()
        val uploadFileInfoList: MutableList<UploadFileInfo> = ArrayList()
        if (bean.takephoto != null && !bean.takephoto.isBlank()) {
            val uploadFileInfo = UploadFileInfo(
                    FileStorage.match(getTheModel().storage).value,
                    bean.signdatetime,
                    bean.filePath)
            val trickString = bean.isTrick ?: ""
            uploadFileInfo.isTrick = trickString
            uploadFileInfoList.add(uploadFileInfo)
        }

        return uploadFileInfoList
    }

    /**
     * Filled by the view's location callback set in initView. chaseLocationData inserts this same
     * map instance into the record's raw info.
     */
    private val bdLocationValue: MutableMap<String, Any> = HashMap()
    /**
     * Before a commit, or when the record has no locationRawInfo, the result is null. Otherwise
     * the record's own map is changed in place: "bdlocation" is put in or replaced, and that map
     * is returned.
     */
    override fun chaseLocationData(): Map<String, Any>? {
        return currentAttendance?.let {
            val signData = it.locationRawInfo
            if (signData != null) {
                signData["bdlocation"] = bdLocationValue
                signData
            } else {
                null
            }
        }
    }


    /**
     * True exactly when chaseLocationData would return a map, that is, when a committed record has
     * locationRawInfo.
     */
    override fun isLocationDataNotEmpty(): Boolean {
        return currentAttendance?.let {
            return@let it.locationRawInfo != null
        } ?: false
    }


    /**
     * Restarts continuous location on every resume. If a commit came since the latest pause, it
     * fires attendanceEvent and then reloadPage. Because currentAttendance is set at that point,
     * reloadPage also fires basicInfoEvent.
     */
    public override fun onResume() {
        Log.d("ATT", "onresume")
        AttenceLocationManager.getInstance().startContinuousLocation(context)
        attenceView?.resume()
        if (isCallBack && getTheModel().attendanceEvent != null) {
            execEvent2(getTheModel().attendanceEvent)
            reloadPage()
        }
    }

    /**
     * Clearing isCallBack here means onResume fires attendanceEvent only for a commit made after
     * the latest onPause.
     */
    public override fun onPause() {
        Log.d("ATT", "onpause")
        attenceView?.pause()
        isCallBack = false
        attenceView?.setCallBack(false)
    }

    /**
     * After the superclass release, this tears down the view and drops the commit flag. It also
     * calls clearAllObserver on the shared AttenceLocationManager instance.
     */
    override fun release() {
        super.release()
        attenceView?.release()
        isCallBack = false
        attenceView?.setCallBack(false)
        AttenceLocationManager.getInstance().clearAllObserver()
    }


    /**
     * Switching to a period drops any committed record, so fetchValue falls back to the entity
     * branch. recordsEvent fires only when loadData is true.
     */
    override fun onLoadData(entity: AttenceEntity, position: Int, loadData: Boolean) {
        this.entity = entity
        this.position = position
        this.currentAttendance = null
        if (getTheModel().recordsEvent != null && loadData) {
            execEvent2(getTheModel().recordsEvent)
        }

    }

    /**
     * Does nothing until a record has been committed.
     */
    override fun reloadPage() {
        if (currentAttendance != null) {
            execEvent2(getTheModel().basicInfoEvent)
        }

    }

    /**
     * The stored bean may be null, which puts fetchValue back on the entity branch.
     * clearLoadAddress is called on the shared location manager.
     */
    override fun onAttenceCommit(bean: AttenceEntity.AttenceBean?) {
        this.currentAttendance = bean
        isCallBack = true
        attenceView?.setCallBack(true)
        AttenceLocationManager.getInstance().clearLoadAddress()
    }

    /**
     * Fires linkToAddressEvent from the model.
     */
    override fun linktoPage() {
        execEvent2(getTheModel().linkToAddressEvent)
    }

    /**
     * Fires defaultAddressEvent; its reply arrives as "kx_kq_address" in updateView.
     */
    override fun loadAddress() {
        execEvent2(getTheModel().defaultAddressEvent)
    }

    /**
     * The keys of the first row decide how the whole list is read. If it has
     * "worksetid__deviation", the rows become periods. Otherwise, if it has "signtype", they
     * become sign records for this.position. If it has neither, the list is ignored. For example,
     * [{signtype:"1", signstatus:"0"}] yields one PeriodRecord. Non-map data returns at once.
     */
    private fun updateView(value: UpdateValue) {
        if (!value.dataIsMap()) return
        val list = value.fetchMetaValue("kx_kq_signrecordnew") as List<Map<String?, Any?>?>?
        var attenceList: MutableList<AttenceEntity.PeriodRecord?>
        // An empty list clears the current row's records. A null list does not.
        if (list != null && list.size == 0) {
            attenceView?.refresh(this.position, ArrayList())
        }
        // A missing list becomes empty, so firstOrNull is null and both branches are skipped.
        val list2 = value.fetchMetaValue("kx_kq_signrecordnew") as List<Map<String?, Any?>?>? ?: emptyList()
        list2.firstOrNull()?.let {
            if (it.containsKey("worksetid__deviation")) {
                entityList.clear()
                for (stringObjectMap in list2) {
                    val entity = AttenceEntity()
                    // Each row must be non-null or !! throws, and a value that is not a String
                    // fails its cast. An empty attendancetype or addresstypeflags becomes "". An
                    // empty isworkdate or weekendonoff defaults to "1".
                    entity.deviation = stringObjectMap!!["worksetid__deviation"] as String?
                    entity.adress = stringObjectMap["worksetid"] as String?
                    entity.latitude = stringObjectMap["worksetid__latitude"] as String?
                    entity.longitude = stringObjectMap["worksetid__longitude"] as String?
                    entity.takephotoset = stringObjectMap["worksetid__takephotoset"] as String?
                    entity.timeArrangeID = stringObjectMap["timesegmentid"] as String?
                    entity.timearrangement = stringObjectMap["timearrangement"] as String?
                    entity.iscross = stringObjectMap["timesegmentid__iscross"] as String?
                    entity.workplanid = stringObjectMap["timesegmentid__workplanid"] as String?
                    entity.signonlimittime = stringObjectMap["timesegmentid__signonlimittime"] as String?
                    entity.worksetid = stringObjectMap["worksetid"] as String?
                    entity.recordDate = stringObjectMap["recorddate"] as String?
                    entity.timesegmentidSignonetime = stringObjectMap["timesegmentid__signonetime"] as String?
                    entity.timesegmentidSignoutlimittime = stringObjectMap["timesegmentid__signoutlimittime"] as String?
                    entity.addressgroupids = stringObjectMap["addressgroupids"] as String?
                    if (!TextUtils.isEmpty(stringObjectMap["worksetid__attendancetype"] as CharSequence?)) {
                        entity.attendancetype = stringObjectMap["worksetid__attendancetype"] as String?
                    } else {
                        entity.attendancetype = ""
                    }
                    if (!TextUtils.isEmpty(stringObjectMap["isworkdate"] as CharSequence?)) {
                        entity.isworkdate = stringObjectMap["isworkdate"] as String?
                    } else {
                        entity.isworkdate = "1"
                    }
                    if (!TextUtils.isEmpty(stringObjectMap["weekendonoff"] as CharSequence?)) {
                        entity.weekendonoff = stringObjectMap["weekendonoff"] as String?
                    } else {
                        entity.weekendonoff = "1"
                    }
                    if (!TextUtils.isEmpty(stringObjectMap["addresstypeflags"] as CharSequence?)) {
                        entity.addresstypeflags = stringObjectMap["addresstypeflags"] as String?
                    } else {
                        entity.addresstypeflags = ""
                    }
                    entityList.add(entity)
                }
                // All periods go to behavior, and the current row's sign records are cleared.
                behavior?.refresh(FormViewData(entityList))
                attenceView?.refresh(this.position, ArrayList())
            } else if (it.containsKey("signtype")) {
                attenceList = ArrayList()
                for (stringObjectMap in list2) {
                    val pRecord = AttenceEntity().PeriodRecord()
                    // visittag, recordtype and signlocstatusname become "" when missing or empty.
                    // For example, a row without "visittag" stores "".
                    pRecord.signType = stringObjectMap!!["signtype"] as String?
                    pRecord.signStatus = stringObjectMap["signstatus"] as String?
                    pRecord.signDateTime = stringObjectMap["signdatetime"] as String?
                    pRecord.recordtype = stringObjectMap["recordtype"] as String?
                    pRecord.visittag = stringObjectMap["visittag"] as String?
                    if (TextUtils.isEmpty(stringObjectMap["visittag"] as CharSequence?)) {
                        pRecord.visittag = ""
                    } else {
                        pRecord.visittag = stringObjectMap["visittag"] as String?
                    }
                    if (TextUtils.isEmpty(stringObjectMap["recordtype"] as CharSequence?)) {
                        pRecord.recordtype = ""
                    } else {
                        pRecord.recordtype = stringObjectMap["recordtype"] as String?
                    }
                    if (TextUtils.isEmpty(stringObjectMap["signlocstatusname"] as CharSequence?)) {
                        pRecord.signlocstatusname = ""
                    } else {
                        pRecord.signlocstatusname = stringObjectMap["signlocstatusname"] as String?
                    }
                    attenceList.add(pRecord)
                }
                // The records go to the period at the position last set by onLoadData.
                attenceView?.refresh(position, attenceList)
            }
        }
        // Handled separately from the record list, so one reply can carry both.
        if (value.fetchMetaValue<Any>("kx_kq_address") != null) {
            val grounp = AddressGrounp()
            val result = value.fetchMetaValue("kx_kq_address") as MutableMap<String, Any>?
            grounp.id = result?.get("id").toString()
            grounp.customercode = result?.get("customercode").toString()
            grounp.customername = result?.get("customername").toString()
            grounp.channeltype__dicvalue = result?.get("channeltype__dicvalue").toString()
            grounp.customerlevel__dicvalue = result?.get("customerlevel__dicvalue").toString()
            grounp.address = result?.get("address").toString()
            grounp.addressjson = result?.get("addressjson").toString()
            grounp.longitude = result?.get("longitude").toString()
            grounp.latitude = result?.get("latitude").toString()
            grounp.customertype = result?.get("customertype").toString()
            grounp.distance = result?.get("distance").toString()
            grounp.groupid = result?.get("groupid").toString()
            attenceView?.updateAddress(grounp)
        }
    }

    /**
     * Made public so callers can copy the control. The copy itself is done by the superclass.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }
}
