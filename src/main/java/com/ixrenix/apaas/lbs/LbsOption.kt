/*
 * Holds location request settings as a fluent builder: each setter returns the same instance so
 * calls can be chained, and the interval, accuracy and continuous flags can only be changed
 * through those setters, while needAddr stays publicly writable.
 */
package com.ixrenix.apaas.lbs

/**
 * 描述：LbsOption信息
 * @constructor 设置定位LbsOption
 * @param locationType quarora LBS 类型
 */
class LbsOption @JvmOverloads constructor(var locationType: QuaroraLBSType = QuaroraLBSType.AMAP) {
    //定位间隔
    var lbsInterval: Int = 5000
        get() = field
        private set

    //精准模式
    var accurateMode: Boolean = false
        get() = field
        private set

    //连续模式
    var consecutiveMode: Boolean = false
        get() = field
        private set

    /**
     * Stays an empty string until setScene is called.
     */
    private var scene: String = ""
    var needAddr = true
    /**
     * 设置定位间隔 单位ms，最小5000
     */
    fun setLbsInterval(interval: Int): LbsOption {
        // Clamps to a floor of 5000 ms: a request of 3000 is stored as 5000, while 8000 is kept as
        // is.
        lbsInterval = if (interval < 5000) 5000 else interval
        return this
    }

    /**
     * 是否使用精准模式
     * true-精准模式 false-省电模式
     */
    fun setAccurateMode(moreAccurate: Boolean): LbsOption {
        accurateMode = moreAccurate
        return this
    }

    /**
     * 是否连续定位
     * true-连续定位 false-单次定位
     */
    fun setConsecutiveMode(consecutive: Boolean): LbsOption {
        consecutiveMode = consecutive
        return this
    }

    fun setScene(scene: String): LbsOption {
        this.scene = scene
        return this
    }

    fun getScene(): String {
        return scene
    }

}
