/*
 * Reduces the config rows returned by SpuCoreControll to one on/off Boolean and resumes the
 * waiting coroutine with it.
 */
package com.ixrenix.apaas.android.visitflow

import com.ixrenix.smart.engine.web.corecontroll.SpuCoreControll

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation

class InitialConfigCallback(
  private val continuation: CancellableContinuation<Boolean>
) : SpuCoreControll.SpuRequestCallBack {
  override fun onSuccess(result: ArrayList<Map<String, String>>) {
    // 默认关闭
    var onOff = false;
    if(result.size > 0){
      // Every row is scanned, and the result is true if any outroutevisit row has onoff "1" in its
      // configjson map. For example, [{key: outroutevisit, configjson: {onoff: "1"}}] gives true,
      // and an empty list gives false.
      for(item: Map<String, String> in result){
        // toString turns a missing key into the text "null", so rows without a key are skipped.
        if(item["key"].toString() != "null"){
          // 单独提取 outroutevisit key点数据
          if(item["key"].toString() == "outroutevisit"){
            val configInfo = item["configjson"] as Map<String, String>;
            if(configInfo["onoff"].toString() == "1"){
              onOff = true
            }
          }
        }
      }
    }
    continuation.resume(onOff)
  }

  /**
   * A failure never throws to the caller; it resolves to false, the same as an empty result.
   */
  override fun onFailed(error: Exception) {
    continuation.resume(false)
  }
}
