package com.ixrenix.apaas.engine.newapproval.step

/**
 * handlePersonSelect returns an empty id string for NULL and END.
 */
enum class NewPersonHandler {
    //不需要下一节点审批人
    NULL,
    //单选
    SINGLE,
    //多选
    MULTI,
    //未识别
    ERROR,
    //自设定人
    SELECTED,
    //结束审批
    END;
}
