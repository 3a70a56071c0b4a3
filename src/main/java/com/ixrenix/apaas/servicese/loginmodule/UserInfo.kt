/*
 * Caches the logged-in user's account, tenant and position, plus the enterprise tenant code, in
 * process-wide fields. Their setters are private, so only the store and clear methods here change
 * them. storeCache sets the three session objects together. clear drops those three but leaves
 * tenantCode, which has its own store and clear pair. getUserUniqueID and isIncomplete only read
 * the cache.
 */
package com.ixrenix.apaas.servicese.loginmodule

import com.ixrenix.apaas.servicese.loginmodule.exception.AccountInfoMissingException
import com.ixrenix.apaas.servicese.loginmodule.exception.PositionInfoMissingException

/**
 * Description 用户信息存储

 */
class UserInfo {

    companion object {

        /**
         * Volatile makes each write visible to other threads at once, but the three fields are
         * still written one after another rather than as a unit.
         */
        @Volatile var accountInfo: AccountInfo? = null
            private set
        @Volatile var tenant: Tenant? = null
            private set
        @Volatile var position: Position? = null
            private set

        /** 用户租户ID */
        @Volatile var tenantCode: String? = null
            private set

        /** 用户唯一id */
        private var userUniqueID = ""

        /**
         * 存储企业租户码
         * @param tenantCode String 租户标识
         */
        fun storeEntTenantCode(tenantCode: String) {
            UserInfo.tenantCode = tenantCode
        }

        /**
         * 缓存
         * @param tenant Tenant
         * @param accountInfo AccountInfo
         * @param position Position
         */
        fun storeCache(tenant: Tenant, accountInfo: AccountInfo, position: Position) {
            UserInfo.accountInfo = accountInfo
            UserInfo.tenant = tenant
            UserInfo.position = position
        }

        /**
         * 获取用户唯一标识
         * @return String
         * @throws AccountInfoMissingException
         * @throws PositionInfoMissingException
         */
        fun getUserUniqueID(): String {
            // Throws a specific exception instead of building a partial id. For example,
            // accountCode "u01" and positionID "p7" give "u01-p7". The tenant is not needed for
            // the id.
            val currAccountInfo =
                accountInfo ?: throw AccountInfoMissingException()
            val currPosition = position ?: throw PositionInfoMissingException()
            return "${currAccountInfo.accountCode}-${currPosition.positionID}"
        }

        /**
         * 判断是否不完整
         * @return Boolean
         */
        @JvmName("isIncomplete")
        fun isIncomplete() = accountInfo == null || tenant == null || position == null

        /**
         * 清除租户码
         */
        fun clearTenantCode() {
            tenantCode = null
        }

        /**
         * 清除
         */
        fun clear() {
            accountInfo = null
            tenant = null
            position = null
        }
    }
}
