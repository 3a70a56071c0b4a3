/*
 * Gates a raw OkHttp Response on its status code before converting it. toResult rejects anything
 * other than HTTP 200, runs the given converter, and maps failures to BizHttp exception types.
 * toOKResult and the deprecated toNoErrResult are the two converters built on it.
 */
package com.ixrenix.apaas.servicese.bizhttp

import com.ixrenix.apaas.servicese.BizNoErrResult
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpBusinessException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpResponseException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpTimeoutException
import com.ixrenix.apaas.utils.DesUtil
import java.net.SocketTimeoutException
import okhttp3.Response
import org.json.JSONObject

class BizHttpResponse(
    private val response: Response,
) {


    /**
     * Only status 200 passes, so 201 or 204 also raise BizHttpBusinessException. A
     * BizHttpBusinessException thrown by format is rethrown as is, and a SocketTimeoutException
     * becomes BizHttpTimeoutException. Every other exception is wrapped in
     * BizHttpResponseException.
     */
    fun <T> toResult(format: (Response) -> T): T
    {
        try {
            if (response.code != 200)
            {
                throw BizHttpBusinessException(
                    response
                )
            }

            return format(
                response
            )

        } catch (ex: Exception) {
            when(ex) {
                is BizHttpBusinessException -> {
                    throw ex
                }
                is SocketTimeoutException->
                {
                    throw BizHttpTimeoutException(
                            response
                            , ex
                    )
                }
                else->{
                    throw BizHttpResponseException(
                            response
                            , ex
                    )

                }
            }

        }
    }

    @Deprecated("使用toOKResult")
    fun toNoErrResult(): BizNoErrResult
    {
        // Parses the whole body eagerly. A missing body turns into an empty string, which
        // JSONObject rejects, and a missing resp_data makes JSONObject.get throw; both end up as
        // BizHttpResponseException.
        return this.toResult {
            var respData =JSONObject(
                it.body?.string()?:""
            )
            if (respData.has("_encrydata"))
            {
                respData = JSONObject(
                    DesUtil.decryptWithDefault(
                        respData.get("_encrydata").toString()
                    )
                )
            }
            BizNoErrResult(
                respData.get("resp_data")!!
                , it
            )
        }
    }


    fun toOKResult(): BizHttpOKResult
    {
        // Only the status is checked here and the body is left unread. Its parse errors therefore
        // come later from the BizHttpOKResult accessors and are not wrapped by toResult.
        return this.toResult { res->
            BizHttpOKResult(
                    res
            )
        }
    }

}
