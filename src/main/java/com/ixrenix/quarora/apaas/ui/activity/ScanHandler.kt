/*
 * Decodes camera frames into barcode text on whatever thread's Looper the handler is bound to. A
 * decode message carries frame bytes in obj, with width in arg1 and height in arg2. Each frame is
 * rotated, decoded with hints from param, and reported to the delegate. A quit message stops that
 * Looper, and any later message is ignored.
 */
package com.ixrenix.quarora.apaas.ui.activity

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer
import com.ixrenix.apaas.vm.R

/**
 * @description 扫码Handler用于处理解析二维码
 */
class ScanHandler(private val param: ScanParam) : Handler() {
    /**
     * Callbacks are skipped while null and run on the handler's thread.
     */
    var delegate: ScanHandlerDelegate? = null

    private var running = true

    private var decoder = MultiFormatReader()


    init {
        decoder.setHints(param.convert())
    }

    override fun handleMessage(msg: Message) {
        // Set false by quit, so frames still queued are dropped.
        if(!running) {
            return
        }
        when(msg.what) {
            R.id.decode -> {
                val data = msg.obj as ByteArray
                decode(data, msg.arg1, msg.arg2)
            };

            R.id.quit -> {
                running = false
                Looper.myLooper()!!.quit();
            }
        }
    }
    /**
     * @description 解析二维码
     * @param data
     * @param width
     * @param height
     */
    private fun decode(data: ByteArray, width: Int, height: Int) {
        // Rotates the luma plane 90 degrees clockwise, so source row x becomes column height-1-x.
        // With width 4 and height 2, pixel (0,0) lands at index 1. Only the first width*height
        // bytes move. NotFoundException means no code was found in the frame and reports
        // decodeFinish. Other errors report decodeFailure.
        val result: Result?
        val rotateData = ByteArray(data.size)
        //图像数据需要旋转方向
        for (x in 0 until height) {
            for (y in 0 until width) {
                rotateData[y * height + height - x - 1] = data[x * width + y]
            }
        }
        try {
            //创建 PlanarYUVLuminanceSource （平面YUV亮度源）
            //待解码图片的原始数据，待解码图片的宽度，待解码图片的高度，所需解码图片的左上角x坐标（裁剪时可用），所需解码图片的左上角y坐标（裁剪时可用），所需解码图片的宽度（裁剪时可用），所需解码图片的高度（裁剪时可用），其中源图片是否倒置
            val source = PlanarYUVLuminanceSource(
                rotateData, height, width, 0, 0, height, width, false
            )
            // 获取图片的二进制图片
            val bitmap = BinaryBitmap(HybridBinarizer(source))
            result = decoder?.decode(bitmap)
        } catch (e: NotFoundException) {
            delegate?.decodeFinish()
            return
        } catch (e: Exception) {
            delegate?.decodeFailure(e);
            return
        } finally {
            // Clears decoder state after every attempt, so the next frame starts fresh.
            decoder?.reset()
        }
        if(result != null) {
            delegate?.decodeSuccess(result.text)
        } else {
            delegate?.decodeFinish()
        }
    }
}
