package com.ixrenix.apaas.engine.bizuiengine

const val linkParamKey = "__linkparam"  // 链接参数的 key

const val pageStatusKey = "__pagestatus"

/**
 * Page status values are strings, so compare them as text, not numbers.
 */
const val pageStatusNew = "1"   // 新建

const val pageStatusEdit = "2"  // 编辑

const val pageStatusReadonly = "3"  // 只读

// 界面跳转参数中来源 groupId 的 key
const val fromGroupIdKey = "fromgroupid"
