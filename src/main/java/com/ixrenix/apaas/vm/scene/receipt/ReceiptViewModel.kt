/*
 * Holds the receipt flow's state, shared by the activity and its fragments. Its plain fields carry
 * the values that ReceiptHandler puts on the launch intent under matching keys. LiveData fields
 * hold the selected channel and the three service responses for screens to observe.
 */
package com.ixrenix.apaas.vm.scene.receipt

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class ReceiptViewModel : ViewModel() {

    // 已选择的接口信息
    var selectChannel: MutableLiveData<Channel> = MutableLiveData()

    // 回执配置的入参
    var inputParam: Map<String, Any> = mutableMapOf<String, Any>()
    var retryScan = false

    // 未选择渠道时，所有二维码列表
    var channels: MutableList<Channel>? = null
    /**
     * These names mirror the intent extra keys (amount, receiptname, getreceipturl and so on), and
     * each stays null until set.
     */
    var amount: String? = null
    var receiptname: String? = null
    var exceptionhandling: String? = null
    var complationhandling: String? = null
    var orderinfoStr: String? = null
    var getreceipturl: String? = null
    var receiptId: String? = null
    var receiptwithcode: String? = null
    var getstatus: String? = null
    var formId: String? = null
    var qufuba: String? = null

    var channelstrList : ArrayList<String>? = null
    var retryQRCode = false

    // 服务响应值
    var scanCodeResponse: MutableLiveData<ReceiptWithCodeResponse> = MutableLiveData()
    var orderStatusResponse: MutableLiveData<ReceiptOrderStatusResponse> = MutableLiveData()
    var qrCodeResponse: MutableLiveData<ReceiptQrcodeResponse> = MutableLiveData()
    var receiptUrl: String? = null

}
