/*
 * Enumerates SDK and engine status codes as strings with Chinese descriptions and finds a constant
 * by its code. Codes are strings so hex-style engine codes such as "100A" to "100F" sit beside
 * decimal-looking ones. VideoStitchResult turns a native int status into such a string with
 * Integer.toHexString before looking it up here.
 */
package com.ixrenix.enginesdk.model;

/**
 * "0" -> "AI识别引擎调用成功";
 * "1" -> "AI识别引擎调用失败";
 * "1000" -> "AI识别引擎模型加载失败";
 * "1001" -> "AI识别引擎标签加载失败";
 * "1002" -> "AI识别引擎初始化失败";
 * "1003" -> "AI识别引擎图片引用无效";
 * "1004" -> "AI识别引擎推理失败";
 * "1005" -> "AI识别引擎模型文件未找到";
 * "1006" -> "AI识别引擎配置文件未找到";
 * "1007" -> "AI识别引擎标签文件未找到";
 * "1008" -> "AI识别引擎配置信息有误";
 * "1009" -> "AI识别引擎AppType不匹配";
 * "100A" -> "AI识别引擎配置信息有误";
 * "100B" -> "AI识别引擎识别类型有误";
 * "100C" -> "AI识别引擎model类型有误";
 * "100D" -> "AI识别引擎类型有误";
 * "100E" -> "AI识别引擎逻辑处理类型有误";
 * "100F" -> "AI识别引擎逻辑处理有误";
 */

public enum SdkErrorEnum {

    ERROR_INIT("2000", "SDK初始化失败"),
    ERROR_UNINITIALIZED("2001", "SDK未初始化"),
    ERROR_SERVICE_NOT_OPEN("2002","服务未开通"),
    ERROR_NO_RECOGNIZE("2003","无识别"),

    ERROR_VIDEO_MOSAIC("2004","视频拼接失败"),
    ERROR_VIDEO_LOCAL_TYPE("2005","当前功能为线上调用，全景拼接仅支持本地功能"),

    ERROR_EXPIRED("2006","服务到期"),
    ERROR_NET("2007","网络异常"),
    ERROR_PARSE("2008","数据解析异常"),
    ERROR_UNKNOWN("2009","未知异常"),
    ERROR_MEMORY("2010", "手机内存不足"),
    /**
     * "0" is what an int status of 0 becomes, because Integer.toHexString(0) is "0".
     */
    EDGE_ENGINE_OK("0", "AI识别引擎调用成功"),
    EDGE_ENGINE_FAIL("1","AI识别引擎调用失败"),
    EDGE_ENGINE_MODEL_LOAD_ERR("1000","AI识别引擎模型加载失败"),
    EDGE_ENGINE_LABEL_LOAD_ERR("1001","AI识别引擎标签加载失败"),
    EDGE_ENGINE_INIT_ERR("1002","AI识别引擎初始化失败"),
    EDGE_ENGINE_IMG_INVALID_ERR("1003","AI识别引擎图片引用无效"),
    EDGE_ENGINE_INFERENCE_ERR("1004", "AI识别引擎推理失败"),
    EDGE_ENGINE_MODEL_DIR_NOTFOUND_ERR("1005", "AI识别引擎模型文件未找到"),
    EDGE_ENGINE_CONFIG_FILE_NOTFOUND_ERR("1006", "AI识别引擎配置文件未找到"),
    EDGE_ENGINE_LABEL_FILE_NOTFOUND_ERR("1007", "AI识别引擎标签文件未找到"),
    EDGE_ENGINE_CONFIG_ERR("1008", "AI识别引擎配置信息有误"),
    EDGE_ENGINE_APPTYPE_CONFIG_MISMATCH_ERR("1009", "AI识别引擎AppType不匹配"),
    /**
     * Shares its description with EDGE_ENGINE_CONFIG_ERR, so the message alone cannot tell "1008"
     * from "100A"; compare codes instead.
     */
    EDGE_ENGINE_ANCHOR_CONFIG_ERR("100A", "AI识别引擎配置信息有误"),
    EDGE_ENGINE_RECOGNIZE_TYPE_ERR("100B", "AI识别引擎识别类型有误"),
    EDGE_ENGINE_MODEL_TYPE_ERR("100C", "AI识别引擎model类型有误"),
    EDGE_ENGINE_ENGINE_TYPE_ERR("100D", "AI识别引擎类型有误"),
    EDGE_ENGINE_POST_PROCESS_TYPE_ERR("100E", "AI识别引擎逻辑处理类型有误"),
    EDGE_ENGINE_POST_PROCESS_ERR("100F", "AI识别引擎逻辑处理有误"),
    /**
     * Through the hex path in VideoStitchResult.setStatus, the int 12289 (0x3001) yields this
     * code.
     */
    EDGE_ENGINE_IMG_READ_ERR("3001", "图片资源数据读取失败");

    private String code;
    private String desc;

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    SdkErrorEnum(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /**
     * Exact, case-sensitive match, so "100a" finds nothing. An unknown code returns null, and a
     * null code also returns null because equals(null) is false.
     */
    public static SdkErrorEnum getByCode(String code) {
        for (SdkErrorEnum see : SdkErrorEnum.values()) {
            if (see.getCode().equals(code)) {
                return see;
            }
        }
        return null;
    }
}
