/*
 * Keeps the recordings of an audio-recording form control as a list of RecordVideoVmData, shows
 * them in a FormRecordView, and turns them into JSON for value fetches and into UploadFileInfo for
 * uploads. viewDidLoad sets up the view from the FormRecordBean model and installs a callback that
 * swaps in the view's new list between valueWillChange and valueDidChange. It also registers a
 * receiver for headset and Bluetooth events, which release unregisters. Values set from outside
 * are parsed from a JSON array, replace the list, and refresh the view, then the constraint check
 * runs and its result is shown.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.vm.FormViewType
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.FileTakerProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.storageservice.UploadFileInfo
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.appendPathComponet
import com.ixrenix.apaas.utils.GlobalObservable
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.vm.model.widget.FormRecordBean
import com.ixrenix.apaas.widget.bean.FileStorage
import com.ixrenix.apaas.widget.view.recording.RecordViewCallBack
import com.ixrenix.apaas.widget.view.recording.bean.RecordVideoVmData
import com.ixrenix.apaas.widget.view.recording.util.MediaPlayerUtil
import com.ixrenix.apaas.widget.view.recording.view.FormRecordView

//录音控件
class FormRecordViewModel : FormControlViewModel(), SimpleValueProtocol, FileTakerProtocol,
    ConstraintCheckProtocol {

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        // Gives the copy its own list, because resetVideoVMData clears and refills in place and
        // would otherwise change both objects. The entries themselves are still shared.
        val copy = super.clone() as FormRecordViewModel
        copy.videoVMData = videoVMData.toMutableList()
        return copy
    }

    /**
     * Throws ClassCastException if the model is not a FormRecordBean.
     */
    private fun getTheModel(): FormRecordBean = model as FormRecordBean

    /**
     * Replaced only in place by resetVideoVMData, so the list object stays the same for the life
     * of this instance; only clone assigns a new one.
     */
    private var videoVMData = mutableListOf<RecordVideoVmData>()

    override fun getFormViewType(): FormViewType = FormViewType.Input

    /**
     * Registered in viewDidLoad and set to null in release.
     */
    private var mReceiver: BroadcastReceiver? = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action
            if (action == BluetoothDevice.ACTION_ACL_CONNECTED) {
                val bluetoothDevice =
                    intent?.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                //蓝牙连接耳机
                if (bluetoothDevice != null && bluetoothDevice.bluetoothClass.deviceClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET && MediaPlayerUtil.recyclerView == ((behavior as? FormRecordView)?.adaptor?.recyclerView)) {
                    // MediaPlayerUtil keeps headset and recyclerView in shared state, so only the
                    // control whose own adaptor list matches MediaPlayerUtil.recyclerView changes
                    // the flag.
                    MediaPlayerUtil.headset = true
                    Log.d("FormRecordViewModel", "蓝牙耳机连接")
                }
            }
            if (action == BluetoothDevice.ACTION_ACL_DISCONNECTED) {
                val bluetoothDevice =
                    intent?.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                //蓝牙连接断开
                if (bluetoothDevice != null && bluetoothDevice.bluetoothClass.deviceClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET && MediaPlayerUtil.recyclerView == ((behavior as? FormRecordView)?.adaptor?.recyclerView)) {
                    // The events go out through the shared GlobalObservable, so playback and
                    // recording stop only when this control's list matches
                    // MediaPlayerUtil.recyclerView.
                    GlobalObservable.postUpdate("stopplay")
                    GlobalObservable.postUpdate("stopRecord")
                    MediaPlayerUtil.headset = false
                    Log.d("FormRecordViewModel", "蓝牙耳机断开")
                }
            }

            if (action == Intent.ACTION_HEADSET_PLUG) {
                if (intent != null) {
                    if (intent.hasExtra("state")) {
                        // A state of 0 means unplugged. The default 0 is never used, because the
                        // code checks hasExtra first.
                        if (intent.getIntExtra("state", 0) == 0) {
                            Log.d("FormRecordViewModel", "有线耳机拔出")
                            if (MediaPlayerUtil.recyclerView == ((behavior as? FormRecordView)?.adaptor?.recyclerView)) {
                                GlobalObservable.postUpdate("stopplay")
                                GlobalObservable.postUpdate("stopRecord")
                            }
                        } else {
                            Log.d("FormRecordViewModel", "有线耳机插入")
                        }
                    }
                }
            }

            if (intent?.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                // Int.MIN_VALUE is the default, so a missing state extra matches no branch.
                when (intent?.getIntExtra(BluetoothAdapter.EXTRA_STATE, Int.MIN_VALUE)) {
                    BluetoothAdapter.STATE_OFF -> {
                        // Acts only if the headset flag was set by an earlier headset connect
                        // event.
                        if (MediaPlayerUtil.recyclerView == ((behavior as? FormRecordView)?.adaptor?.recyclerView) && MediaPlayerUtil.headset) {
                            GlobalObservable.postUpdate("stopplay")
                            GlobalObservable.postUpdate("stopRecord")
                            Log.d("FormRecordViewModel", "蓝牙断开")
                        }
                    }
                }
            }

        }
    }

    //生命周期
    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        // The base class sees the behavior before this control sets it up.
        super.viewDidLoad(formViewBehavior)
        (formViewBehavior as FormRecordView).apply {
            setRequired(isRequired)
            setRequired(isRequired)
            setReadonly(isReadonly)
            setTitle(getTheModel().title)
            setQuality(getTheModel().quality)
            setMaxDuration(SafeParser.safeToInt(getTheModel().maxDuration))
            setmaxNumber(SafeParser.safeToInt(getTheModel().maxNumber))
            setViewObservable(this@FormRecordViewModel)
            // The view reports its full new list here. The list is replaced without calling
            // refreshView, because the view already shows it.
            setCallBack(object : RecordViewCallBack {
                override fun callBack(videoVMData: List<RecordVideoVmData>) {
                    valueWillChange()//值即将改变
                    resetVideoVMData(videoVMData)
                    valueDidChange()//值已经改变
                }
            })
            // Shows the current list once the setup above is done.
            refreshView()
        }
        val filter = IntentFilter(Intent.ACTION_HEADSET_PLUG)
        filter.addAction("android.media.VOLUME_CHANGED_ACTION")
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        // The receiver is registered on the application context, so release must unregister it
        // there, or it stays registered after this control is gone.
        ApplicationContext.context.registerReceiver(mReceiver, filter)
    }

    override fun setModel(model: ControlBean?) {
        super.setModel(model)
        // the model must be a FormRecordBean
        model as FormRecordBean
    }

    override fun initView(context: Context): FormViewBehavior<*> =
        FormRecordView(context, getTheModel().mode, 1, model as ViewBean)

    override fun updateValue(
        value: Any?,
        propertyMixture: SetterPropertyMixture?,
    ) {
        // A null mixture or value becomes an empty string. An empty string parses to no entries,
        // so the list is cleared.
        updateView(
            propertyMixture?.component ?: "",
            value?.toString() ?: ""
        )
    }

    //刷新视图
    private fun refreshView() {
        behavior?.refresh(FormViewData(videoVMData))
    }

    override fun viewWillDisplay() {
        // Runs execOnLoad2 only while the view is not yet displayed.
        if (isViewDisplay) return
        execOnLoad2()
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String? {
        // A null mixture becomes the component "", which takes the Gson list-of-maps branch.
        return fetchValue(propertyMixture?.component ?: "")
    }

    override fun fetchUploadFileInfo(): List<UploadFileInfo> {
        val uploadFileList: MutableList<UploadFileInfo> = mutableListOf()
        if (videoVMData.isEmpty())
            return uploadFileList

        // Makes one UploadFileInfo per recording: the model's storage mapped through FileStorage,
        // the entry's datetime, and AUDIOPATH joined with "/" plus the entry's source.
        videoVMData.forEach {
            val storage = getTheModel().storage
            uploadFileList.add(
                UploadFileInfo(
                    FileStorage.match(storage).value,
                    it.datetime,
                    PathConstant.AUDIOPATH.appendPathComponet("/" + it.source)
                )
            )
        }

        return uploadFileList
    }

    //fet值
    private fun fetchValue(component: String): String {
        // Example: with two entries and component "fileInfo", the result is a JSON array of two
        // objects. Each has filePath AUDIOPATH/source, plus datetime, source and storage. Any
        // other component gives Gson's JSON of each entry's toMap(). An empty list gives "".
        val resultStr = if (videoVMData.size != 0) {
            if (component == "fileInfo") {//文件信息
                val jsonArray = JsonArray()
                for (data in videoVMData) {
                    val storage = getTheModel().storage
                    val jsonObject = JsonObject()
                    jsonObject.addProperty("filePath", PathConstant.AUDIOPATH + "/" + data.source)
                    jsonObject.addProperty("datetime", data.datetime)
                    jsonObject.addProperty("source", data.source)
                    jsonObject.addProperty("storage",FileStorage.match(storage).value)
                    jsonArray.add(jsonObject)
                }
                if (jsonArray.size() != 0) jsonArray.toString() else ""

            } else {
               val list: MutableList<Map<String, String>> = mutableListOf()
                for (data in videoVMData) {
                    val storage = getTheModel().storage
                    // This writes the mapped storage into the entry itself, so the change stays in
                    // videoVMData after the fetch.
                    data.storage = (FileStorage.match(storage).value)
                    list.add(data.toMap())
                }
                if (list.size != 0) Gson().toJson(list) else ""
            }
        } else ""
        return resultStr
    }

    //更新ui
    private fun updateView(component: String, value: String) {
        if (component == "value") {
            resetVideoVMData(parseJsonStrToVideoData(value))
        } else {
            resetVideoVMData(parseJsonStrToVideoData(value))
        }
        // The view is redrawn with the new list before the check, so the check result is shown
        // against the new entries.
        refreshView()
        val checkResult = ctrlConstraintCheck(null)
        //赋值校验结果
        setCheckResult(checkResult.isTrue(), checkResult.message)
    }

    //json转实体类型
    private fun parseJsonStrToVideoData(jsonStr: String): MutableList<RecordVideoVmData> {
        val videoVMDatas: MutableList<RecordVideoVmData> = mutableListOf()
        try {
            // If Gson returns null (for example for an empty string), the list comes back empty.
            // Malformed JSON, or JSON that is not an array, throws and is caught here, so the list
            // also comes back empty.
            val jsonArray = Gson().fromJson(jsonStr, JsonArray::class.java)
            if (jsonArray == null) return videoVMDatas
            for (obj in jsonArray) {
                // Elements that are not objects are skipped. Example: [{"source":"a"},3] gives one
                // entry. If a constructor throws partway, the entries added so far are kept.
                if (obj is JsonObject)
                    videoVMDatas.add(RecordVideoVmData(obj))
            }
        } catch (e: Exception) {
            e.printStackTraceAndLog()
        }
        return videoVMDatas
    }

    /**
     *
     * 重置值
     * @param vmDatas List<RecordVideoVmData>
     */
    private fun resetVideoVMData(vmDatas: List<RecordVideoVmData>) {
        // Clearing and refilling the same list keeps the reference that refreshView and the fetch
        // methods read.
        videoVMData.clear()
        videoVMData.addAll(vmDatas)
    }

    override fun release() {
        try {
            // Throws IllegalArgumentException if the receiver was never registered, for example
            // when viewDidLoad never ran or release is called twice. It is caught so the steps in
            // finally still run.
            ApplicationContext.context.unregisterReceiver(mReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Dropping the reference means a second release passes null to unregisterReceiver.
            // That fails and is caught.
            mReceiver = null
            (behavior as? FormRecordView)?.release()
            super.release()
        }
    }

    override fun getProperty(propertyName: String): String? {
        // The title is read from the view, not the model, so it is null when the behavior is not a
        // FormRecordView.
        return if (propertyName == "title") {
            (behavior as? FormRecordView)?.titleView?.title
        } else super.getProperty(propertyName)
    }

    override fun setProperty(key: String, value: String?) {
        // The base class stores the property first. Only titlecolor and title are also passed to
        // the view, and a null title becomes "".
        super.setProperty(key, value)
        if (key == "titlecolor") {
            setTitlecolor(value)
        } else if (key == "title") {
            setTitle(value ?: "")
        }
    }

    private fun setTitle(title: String) {
        (behavior as? FormRecordView)?.setTitle(title)
    }

    override fun setCheckResult(isLegal: Boolean, msg: String?) {
        // Only the view shows the result; nothing about it is kept in this model.
        behavior?.refreshViewAfterValidate(isLegal, msg)
    }

    private fun setTitlecolor(titlecolor: String?) {
        (behavior as? FormRecordView)?.setTitlecolor(titlecolor)
    }
}
