package com.ixrenix.apaas.engine.persistence.offlinetaskdownloader

import com.ixrenix.apaas.engine.persistence.offlinedata.OfflineObjectIndex

/**
 * 任务
 */
class OfflineTask(val index: OfflineObjectIndex) {

    /** 任务进度状态  */
    var status = Status.WAITING

    /** 是否任务已经取消  */
    val isCanceled: Boolean
        get() = status == Status.CANCELED

    /** 是否任务正在执行  */
    val isWorking: Boolean
        get() = status == Status.WORKING

    /**  是否任务正在等待  */
    val isWaiting: Boolean
        get() = status == Status.WAITING

    /**  是否执行成功  */
    val isSuccess get() = status == Status.SUCCESS

    /**  是否执行失败  */
    val isFail get() = status == Status.FAIL

    /** 任务状态  */
    enum class Status {
        /** 等待中  */
        WAITING,

        /** 进行中  */
        WORKING,

        /** 取消  */
        CANCELED,

        /** 成功  */
        SUCCESS,

        /**  失败  */
        FAIL
    }

}
