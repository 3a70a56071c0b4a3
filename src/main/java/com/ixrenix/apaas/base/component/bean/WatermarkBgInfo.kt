package com.ixrenix.apaas.base.component.bean

import android.graphics.Color

/**
 * 控制水印的样式
 */
data class WatermarkBgInfo (

    var degree:Int = -15,//倾斜角度
    var mTvColor: Int = Color.parseColor("#78909C"), //字体颜色
    var mTvBold : Boolean = false, //字体是否加粗
    var mTvSize : Int = 50, //字体大小
    var mDx:Int = 160, //x轴的间距
    var mDy:Int = 100, //y轴间距
    var mAlign : Int = 1, //平铺方向
    var mStr :String = "XXXXXXXXXXX", // 显示的文字
)
