package com.ixrenix.apaas.photolib.camerax

/**
 * Every setting, counts and flags included, is a String; only lightcheck and allowfocaladjust have
 * defaults, both "0", and allowfocaladjust may be null.
 */
data class CameraConsecutiveControlData(       //连拍控件配置
    var code: String,           // 控件 CODE
    var title: String,          // 控件名称
    var maxNumber: String,      // 连拍张数
    var camerafacing: String,   // 是否前置摄像头
    var suggestNumber: String,  // 建议照片数
    var waterMarkStyle: String, // 水印模式
    var waterMark: String,      // 水印文案模板
    var waterMarkComposite: String,  // 水印合成
    var waterMarkPosition: String,    // 水印位置
    var waterMarkRequired: String,    // 水印模式是否必选
    var waterMarkAlbumFree: String,   // 水印模式是否相册不合成
    var compression: String,
    var lightcheck: String = "0",//光线检测
    var allowfocaladjust: String? = "0",//是否允许调焦
)
