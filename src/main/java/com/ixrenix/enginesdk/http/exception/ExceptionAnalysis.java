/*
 * Turns an exception raised around an HTTP call into a JSON error string for the caller.
 * handleException first hands the exception to LogCollectManager.warn, then picks a code and
 * message by exception type. parseErrorData then wraps them in a BResponse whose data is an
 * ErrorData and serializes it with Gson.
 */
package com.ixrenix.enginesdk.http.exception;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.ixrenix.enginesdk.log.LogCollectManager;
import com.ixrenix.enginesdk.model.BResponse;
import com.ixrenix.enginesdk.model.ErrorData;
import com.ixrenix.enginesdk.model.SdkErrorEnum;

import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;

import org.json.JSONException;

public class ExceptionAnalysis {
    /**
     * 处理异常信息
     */
    public static String handleException(Exception ex) {
        LogCollectManager.getInstance().warn(ex);
        String errMsg;
        // Server errors keep their HTTP status as the code. The listed statuses get a fixed
        // network-error message, and any other status keeps the exception's own message. Example:
        // code 503 gives parseErrorData("503", "网络连接错误").
        if (ex instanceof XWServerException) {
            //返回的错误代码
            int errorCode = ((XWServerException) ex).code;
            switch (errorCode) {
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                case HttpURLConnection.HTTP_FORBIDDEN:
                case HttpURLConnection.HTTP_NOT_FOUND:
                case HttpURLConnection.HTTP_BAD_METHOD:
                case HttpURLConnection.HTTP_INTERNAL_ERROR:
                case HttpURLConnection.HTTP_BAD_GATEWAY:
                case HttpURLConnection.HTTP_UNAVAILABLE:
                case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                    errMsg = "网络连接错误";
                    return parseErrorData(String.valueOf(errorCode), errMsg);
                default:
                    return parseErrorData(String.valueOf(errorCode), ex.getMessage());
            }
        } else if (ex instanceof JsonParseException
                || ex instanceof JsonSyntaxException
                || ex instanceof JsonIOException
                || ex instanceof JSONException
                || ex instanceof ParseException) {
            //解析出错
            return parseErrorData(SdkErrorEnum.ERROR_PARSE.getCode(), SdkErrorEnum.ERROR_PARSE.getDesc());
        } else if (ex instanceof ConnectException || ex instanceof SocketTimeoutException || ex instanceof UnknownHostException) {
            //网络出错
            return parseErrorData(SdkErrorEnum.ERROR_NET.getCode(), SdkErrorEnum.ERROR_NET.getDesc());
        } else {
            // The description here is whatever getMessage returns, which may be null.
            return parseErrorData(SdkErrorEnum.ERROR_UNKNOWN.getCode(), ex.getMessage());
        }

    }


    /**
     * code must be a decimal integer string because it is parsed for ErrorData; a non-numeric code
     * makes this method, and so handleException, throw NumberFormatException. The first BResponse
     * argument is always 0 here.
     */
    public static String parseErrorData(String code, String desc){
        BResponse bResponse = new BResponse(0,code,desc);
        ErrorData errorData = new ErrorData(Integer.parseInt(code),desc);
        bResponse.setData(errorData);
        return new Gson().toJson(bResponse);
    }

}
