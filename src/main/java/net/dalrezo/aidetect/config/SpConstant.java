package net.dalrezo.aidetect.config;

/**
 * The values are lookup keys. Changing one leaves entries stored under the old key unread, so the
 * guide flows start again.
 */
public interface SpConstant {

    /**
     * 手电筒
     */
    String FLASHLIGHT = "FLASHLIGHT";
    /**
     * 摇一摇测试
     */
    String SHAKE_TEST="shakeTest";
    /**
     * 模糊检测测试
     */
    String FUZZY_TEST="fuzzyTest";


    /**
     * SDK 版本号
     */
    public static final String JS_SDK_VERSIONCODE = "js_sdk_versioncode";

    /**
     * 提示用户单张拍摄的新手引导显示 key 不存在时重新触发引导流程 需要提示用户
     */
    String MIX_CAMERA_SINGLE_GUIDE = "mix_camera_single_guide";
    /**
     * 提示用户多张分割拍摄的新手引导显示 key 不存在时重新触发引导流程 需要提示用户
     */
    String MIX_CAMERA_SPLICE_GUIDE = "mix_camera_splice_guide";
}
