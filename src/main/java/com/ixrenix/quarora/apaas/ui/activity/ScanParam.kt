/*
 * Collects the barcode formats and an optional character set, and turns them into a ZXing
 * decode-hint map. The companion functions build preset lists: QR only, EAN-8/EAN-13/Code 128, or
 * all four.
 */
package com.ixrenix.quarora.apaas.ui.activity

import com.google.zxing.BarcodeFormat
import com.google.zxing.DecodeHintType

class ScanParam {
  var decodeFormats: ArrayList<BarcodeFormat>?=null
  var characterSet: String?=null
  constructor()
  constructor(format:ArrayList<BarcodeFormat>){
    decodeFormats = format
  }
  fun convert(): MutableMap<DecodeHintType, Any> {
    val decodeHintTypeListMap = mutableMapOf<DecodeHintType, Any>()
    // A null format list is stored as an empty list, so POSSIBLE_FORMATS is always present.
    decodeHintTypeListMap[DecodeHintType.POSSIBLE_FORMATS] = decodeFormats?:listOf<BarcodeFormat>()
    // CHARACTER_SET is added only when one has been set.
    characterSet?.let{
      decodeHintTypeListMap[DecodeHintType.CHARACTER_SET] = it
    }
    // TRY_HARDER trades speed for accuracy. No PURE_BARCODE: camera frames hold more than the
    // barcode, so the reader must locate it.
    decodeHintTypeListMap[DecodeHintType.TRY_HARDER] = true
    return decodeHintTypeListMap
  }

  companion object {

    fun defaultQRScanParam(): ScanParam {
      val formatList = arrayListOf<BarcodeFormat>()
      formatList.add(BarcodeFormat.QR_CODE)
      return ScanParam(formatList)
    }

    fun defaultBarCodeScanParam(): ScanParam {
      val formatList = arrayListOf<BarcodeFormat>()
      formatList.add(BarcodeFormat.EAN_8)
      formatList.add(BarcodeFormat.EAN_13)
      formatList.add(BarcodeFormat.CODE_128)
      return ScanParam(formatList)
    }

    fun defaultBothScanParam(): ScanParam {
      val formatList = arrayListOf<BarcodeFormat>()
      formatList.add(BarcodeFormat.QR_CODE)
      formatList.add(BarcodeFormat.EAN_8)
      formatList.add(BarcodeFormat.EAN_13)
      formatList.add(BarcodeFormat.CODE_128)
      return ScanParam(formatList)
    }
  }
}
