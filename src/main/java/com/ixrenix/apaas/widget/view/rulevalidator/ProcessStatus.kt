/*
 * Lists the stages of a flow that uploads photos, submits a calculation and polls for its result,
 * each stage with a Chinese description. The last two stages mean the calculation itself returned
 * an outcome.
 */
package com.ixrenix.apaas.widget.view.rulevalidator

enum class ProcessStatus(val description: String) {
    PHOTO_IN_PROGRESS("照片正在上传或等待上传。"),

    PHOTO_UPLOAD_FAILED("照片上传云存储失败。"),

    SUBMIT_IN_PROGRESS("照片已上传，APP 尚未确认 /calc/submit 受理。包括准备发送、请求在途，以及还没调用该接口就先提交采集。"),

    SUBMIT_FAILED("/calc/submit 请求失败或超时，APP 未拿到成功受理响应。"),

    POLL_IN_PROGRESS("已拿到 taskid，尚未查到指标计算终态（status=2/3），APP 正在查询或等待下一次轮询。"),

    POLL_FAILED("查询请求失败，APP 因此提前结束轮询。"),

    POLL_LIMIT_REACHED("达到轮询次数上限，仍未拿到明确的指标计算结果。"),

    RESULT_CALC_FAILED("/calc/getResult 正常返回 status=3，明确告知指标计算失败。"),

    RESULT_CALC_SUCCEEDED("AI 场景收到 /calc/getResult 正常返回的 status=2，或纯人工场景已用人工指标算出规则结果。达标或不达标由 rulevalue 表达。")
}
