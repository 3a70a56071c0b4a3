/*
 * Maps each recognition interface kind to a numeric type id, a short string code and a Chinese
 * display description, and resolves a constant back from its numeric id.
 */
package com.ixrenix.enginesdk.model;

public enum InterfaceTypeEnum {
    SKU(100, "analysisData", "SKU识别"),
    SKU_MAP(9100, "skuMap", "SKU映射文件"),

    FAKE_PHOTO(301, "fakephotoData", "翻拍识别"),
    STORE_PLACE(401, "placeDetectData", "店头识别"),
    DISPLAY_PLACE(904, "displayPlaceDetectData", "场景识别"),
    BLUR_DETECT(905, "blurDetect", "模糊度识别"),
    OCCLUDED_DETECT(906, "occluded_detect", "遮挡识别"),
    HEAP_AREA_DETECT(1101, "heapAreaDetect", "地堆面积检测"),
    LIGHT_DETECTION(3001, "light_detection", "光线检测"),
    SKEW_DETECTION(3002, "skew_detection", "倾斜检测"),
    VIDEO_MERGE(3003, "video_merge", "视频拼接"),

    /**
     * The comma before the semicolon is legal Java and adds no extra constant.
     */
    TEST(9999, "test", "测试"),;

    private final Integer interfaceType;
    private final String interfaceCode;
    private final String interfaceDesc;

    public Integer getInterfaceType() {
        return interfaceType;
    }

    public String getInterfaceCode() {
        return interfaceCode;
    }

    public String getInterfaceDesc() {
        return interfaceDesc;
    }

    InterfaceTypeEnum(Integer interfaceType, String interfaceCode, String interfaceDesc) {
        this.interfaceType = interfaceType;
        this.interfaceCode = interfaceCode;
        this.interfaceDesc = interfaceDesc;
    }

    /**
     * Scans values() in declaration order and compares with equals on the boxed Integer, so large
     * ids such as 9999 still match despite the Integer cache. An unknown id returns null, and so
     * does a null argument, since equals(null) is false rather than throwing.
     */
    public static InterfaceTypeEnum getByInterfaceType(Integer interfaceType) {
        for (InterfaceTypeEnum ite : InterfaceTypeEnum.values()) {
            if (ite.getInterfaceType().equals(interfaceType)) {
                return ite;
            }
        }
        return null;
    }

}
