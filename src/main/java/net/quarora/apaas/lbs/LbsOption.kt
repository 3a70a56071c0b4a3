/*
 * Holds the settings a location request reads: interval, provider type, address flag, accuracy and
 * continuous modes; setters return this for chaining.
 */
package net.quarora.apaas.lbs

class LbsOption {

    var lbsInterval = 2_000
        private set
    var locationType = QuaroraLBSType.AMAP
        private set
    var needAddr = true
    var accurateMode = false
        private set
    var consecutiveMode = false
        private set

    /**
     * 连续定位间隔 单位:毫秒
     */
    fun setLbsInterval(interval: Int): LbsOption {
        // Values under 1000 ms fall back to the 2000 ms default: 500 becomes 2000, while 1500 is
        // kept.
        lbsInterval = if (interval < 1000) 2_000 else interval
        return this
    }

    private fun setLocationType(type: QuaroraLBSType): LbsOption {
        locationType = type
        return this
    }

    /**
     * 是否设置精准模式
     */
    fun setAccurateMode(moreAccurate: Boolean): LbsOption {
        accurateMode = moreAccurate
        return this
    }

    /**
     * 是否设置连续定位
     */
    fun setConsecutiveMode(consecutive: Boolean): LbsOption {
        consecutiveMode = consecutive
        return this
    }

}
