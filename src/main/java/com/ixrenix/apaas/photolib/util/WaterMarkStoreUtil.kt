package com.ixrenix.apaas.photolib.util

import android.content.Context
import com.ixrenix.apaas.lbs.LbsOption
import com.ixrenix.apaas.lbs.QuaroraLBSService
import com.ixrenix.apaas.photolib.camerax.CameraXWaterMarkOption
import com.ixrenix.apaas.photolib.camerax.WaterMarkBean
import com.ixrenix.apaas.utils.serviceTime

class WaterMarkStoreUtil {
    companion object {
        /**
         * Keep these values the same as the field defaults below.
         */
        fun cancelWaterMark(){
            pageName = ""
            userName = ""
            isAddress = false
            hasAddress = false
            hasTime = false
            waterMarkPosition = "bottom"
            waterMarkRequired = false
            waterMarkComposite = "blended"
            waterMarkStyle = "clear"
            consecutive = false
        }

        fun buildWaterMarkInfo(context: Context):WaterMarkBean{
            //时间
            val time = serviceTime()

            val timeStamp = time.time

            // The result has the form "yyyy-MM-dd HH:mm", with exactly one space.
            val formatData = WaterMarkDateFormatUtil.parseStamp2Date(timeStamp,"yyyy-MM-dd HH:mm")

            val index = formatData.indexOf(" ")
            // Keeps the leading space, so "yyyy-MM-dd HH:mm" gives " HH:mm".
            val formatTime = formatData.substring(index, formatData.length)
            //获取日期
            val formatDate = formatData.substring(0, formatData.indexOf(" "))

            //获取周
            val dayWeek = WaterMarkDateFormatUtil.getDayOfWeek(formatDate)
            //获取位置
            val option = LbsOption()
            // Reads the cached location rather than asking for a new fix.
            val location = QuaroraLBSService.getLocationCache(context, option)

            //备注信息
            val remark = "$pageName  $userName"
            //合成后日期
            val formatDateWeek = "$formatDate $dayWeek"

            return WaterMarkBean(
                "attached" == waterMarkComposite,
                remark,
                formatTime,
                formatDateWeek,
                location.address
            )
        }

        fun buildCameraWaterMarkOption(): CameraXWaterMarkOption {
            // This takes a copy of the current fields. Later changes don't reach the returned
            // option.
            return CameraXWaterMarkOption().apply {
                preview = isAddress
                position = waterMarkPosition
                hasTimer = hasTime
                // Two spaces between the names, the same as the remark in buildWaterMarkInfo.
                basicText = "$pageName  $userName"
                needLbsInfo = hasAddress
                forceLbs = waterMarkRequired
                waterMarkAttach = "attached" == waterMarkComposite
            }
        }

        //是否连拍
        var consecutive: Boolean = false

        //是否预览后保存水印信息
        var isAddress: Boolean = false

        //是否包含地址信息
        var hasAddress: Boolean = false

        //是否包含时间计时器
        var hasTime: Boolean = false

        //水印位置
        var waterMarkPosition: String = "bottom"

        //拍照/摄像必须打开地物
        var waterMarkRequired: Boolean = false

        //水印投放合成方式
        var waterMarkComposite: String = "blended"

        //水印样式-先不用
        var waterMarkStyle: String = "clear"

        //备注名称
        var pageName: String = ""

        //当前用户名
        var userName: String = ""
    }
}
