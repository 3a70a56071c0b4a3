package com.ixrenix.apaas.servicese.storageservice

import org.json.JSONObject

/**
 * 用于对接各个OSS缓存OSSClient
 */
interface OSSClientCallback {
    /**
     * 存放OSSClient缓存回调，用户获取缓存的主键
     * 不能返回空字符串
     * 需要跟企业租户绑定,因为用户切换租户后需要更新缓存的OSSClient
     */
    val uniqueID: String

    /**
     * 当前OSSClient创建所依赖的密钥，可以通过临时密钥服务获得
     */
    val credentialProvider: CredentialProvider?

    val storageProvider: JSONObject
}
