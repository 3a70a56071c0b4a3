package com.ixrenix.apaas.photolib.camerax

/**
 * 智能拍照参数
 * 
 * @param mode 拍照模式，默认 "smartcontinuous"
 * @param aimode AI 模式，默认 "1"
 * @param sceneList 场景列表
 * @param compression 压缩倍数（默认4）
 * @param maxnumber 最大拍照数量（默认30）
 * @param watermark 自定义水印内容
 * @param systemWatermark 系统水印配置
 * @param storage 存储类型，默认 "storage"
 * @param blurcheck 模糊检测，默认 "0"
 * @param lightcheck 光线检测，默认 "0"
 * @param fakecheck 翻拍检测，默认 "0"
 * @param adjustablescene 是否可调整场景，默认 "1"
 * @param allowfocaladjust 是否允许调整焦距，默认 "0"
 * @param title 标题，默认为空
 * @param showWatermarkPreview 是否在预览界面显示水印（true=显示，false=隐藏）
 */
data class SmartCameraParams(
    val mode: String = "smartcontinuous",      // 拍照模式
    val aimode: String = "1",                  // AI 模式
    val sceneList: List<SmartScene>,           // 场景列表
    val compression: String = "4",             // 压缩倍数（默认4）
    val maxnumber: String = "30",              // 最大拍照数量（默认30）
    val watermark: String? = null,             // 自定义水印内容
    val systemWatermark: SystemWatermarkConfig? = null,  // 系统水印配置
    val storage: String = "storage",           // 存储类型
    val blurcheck: String = "0",               // 模糊检测
    val lightcheck: String = "0",              // 光线检测
    val fakecheck: String = "0",               // 翻拍检测
    val adjustablescene: String = "1",         // 是否可调整场景
    val allowfocaladjust: String = "0",        // 是否允许调整焦距
    val title: String = "",                     // 标题
    val showWatermarkPreview: Boolean = false   // 是否在预览界面显示水印（true=显示，false=隐藏）
)
