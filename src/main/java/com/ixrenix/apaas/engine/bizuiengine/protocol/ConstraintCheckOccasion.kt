/*
 * Lists when a control is validated: never, on value change, or at fetch/submit time.
 */
package com.ixrenix.apaas.engine.bizuiengine.protocol

enum class ConstraintCheckOccasion {
    /**
     * 从不校验
     */
    NEVER,

    /**
     * 值变化时校验
     */
    VALUE_CHANGE,

    /**
     * 值变化时不校验，提交时获取
     */
    VALUE_FETCH
}
