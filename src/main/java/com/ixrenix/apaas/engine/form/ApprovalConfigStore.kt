/*
 * Keeps one process-wide badge configuration string, which stays empty until store replaces it.
 */
package com.ixrenix.apaas.engine.form

/**
 *
 * @Name:          ApprovalConfigStore
 * @Description:   审批按钮相关配置，目前只有审批撤回徽章配置
 */
class ApprovalConfigStore {
    companion object {

        var approvalflowbadge = ""
            private set

        /**
         * 保存审批撤回徽章配置
         */
        fun store(approvalflowbadge: String) {
            this.approvalflowbadge = approvalflowbadge
        }
    }
}
