/*
 * Deprecated result holder that pairs a status code with optional data, an exception and extra
 * info. noError reports whether the code equals the companion's noError value, which is 1 unless
 * reassigned.
 */
package com.ixrenix.apaas.servicese

/**
 * 返回结果结构体
 */
@Deprecated(message = "废弃，不再使用")
// 废弃
class BizResult<T>(
    val code: Int,
    val data: T? = null,
    val exception: Exception? = null,
    val additionalInfo: Any? = null
) {

    private var noErrorFlag = false

    // 错误状态
    companion object {
        //** 错误状态 **//
        var anyError = 0
        var noError = 1
    }

    constructor(code: Int, data: T? = null) : this(code, data, null, null)

    constructor(code: Int, data: T? = null, additionalInfo: Any? = null) : this(code, data, null, additionalInfo)

    constructor(code: Int, exception: Exception? = null, additionalInfo: Any? = null) : this(
        code,
        null,
        exception,
        additionalInfo
    )


    /**
     * The comparison reads the current companion value, which is mutable.
     */
    val noError: Boolean
        get() {
            return code == Companion.noError
        }

}
