/*
 * A serializable description of one photo group: its limits and settings are held as strings, and
 * a mutable list of ImageUri entries holds the group's pictures.
 */
package com.ixrenix.apaas.photolib.camerax

import com.ixrenix.apaas.photolib.core.ImageUri

import java.io.Serializable

data class CameraConsecutiveImage(
    var identifier: String,
    var code: String,//这一组图片的code
    var title: String,//这一组图片的标题
    var maxNumber: String,//这一组的最大图片张数
    var camerafacing: String,//调用摄像头
    var suggestNumber: String,//这一组图片的建议拍摄数量
    var compress: String,//图片需要压缩的比例
    var lightcheck: String="0" ,//拍照时需要进行环境检测和光线条件检测，如果不通过可以给出提示。1为检测，0为不检测，默认为0
    var imageUriList :MutableList<ImageUri>,
    var allowfocaladjust: String? = "0"//是否开启拍照画面中心焦点动态调整.1为开启,0为不开启，默认为0
) : Serializable
