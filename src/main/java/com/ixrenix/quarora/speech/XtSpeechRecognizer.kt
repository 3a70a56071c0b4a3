package com.ixrenix.quarora.speech

import android.content.Context
import com.ixrenix.quarora.speech.impl.RemoteSpeechRecognizer
import com.ixrenix.quarora.speech.impl.TwoPassSpeechRecognizer

/**
 * 语音识别器抽象接口。业务模块只依赖此接口，当前提供两种策略：
 * [impl.TwoPassSpeechRecognizer]（本地两遍式）与 [impl.RemoteSpeechRecognizer]（远程流式），
 * 即插即用，互不影响。
 */
interface XtSpeechRecognizer {

    /**
     * 预加载模型并进入就绪态：上报 [Listener.onReady] 或 [Listener.onError]。
     *
     * @param context  用于模型存储
     * @param config   识别配置
     * @param listener 结果监听
     */
    fun prepare(context: Context, config: XtSpeechConfig, listener: Listener)

    /** 当前是否已就绪，可开始录音 */
    fun isReady(): Boolean

    /**
     * 开始录音识别。句间间隔超过 configs 时长仍无后续讲话视为超时：
     * 回调 [Listener.onTimeOut]（本轮已通过 [Listener.onFinal] 提交）。
     */
    fun startRec()

    /**
     * 正常停录：停录后**必须回调 [Listener.onFinal] 最终结果**。
     */
    fun stopRec()

    /** 释放麦克风、识别器与协程资源 */
    fun release()

    /**
     * 语音识别回调监听。
     */
    interface Listener {

        /** 模型就绪，可录音；loadMs 为模型加载耗时 */
        fun onReady(modelId: String, loadMs: Long)

        /** 中间结果，供界面实时显示 */
        fun onPartial(text: String)

        /** 录音麦克风音量峰值（0..32767，约每 100ms 一次），供界面音量条；默认忽略 */
        fun onVolume(peak: Int) {}

        /** 最终结果 */
        fun onFinal(text: String)

        /**
         * 句间超时：本轮已提交 [onFinal]，
         * 继续监听而非断连，重新进入等待开始讲话状态
         */
        fun onTimeOut()

        /** 错误（下载失败、麦克风不可用、识别失败等） */
        fun onError(code: XtSpeechError, message: String)
    }

    companion object {
        /** 当前默认提供方（进程内单例策略） */
        @Volatile
        private var defaultProvider: XtSpeechProvider = XtSpeechProvider.LOCAL

        /** 远程提供方参数（url 为空时即使 REMOTE 也降级 LOCAL） */
        @Volatile
        private var remoteUrl: String = ""

        /**
         * Held as a function so the token is read when it is needed rather than fixed when
         * configureDefault is called.
         */
        @Volatile
        private var remoteTokenProvider: () -> String = { "" }

        /**
         * 设定默认提供方及远程参数（远程 url 为空则降级 LOCAL）。
         *
         * @param provider      期望提供方
         * @param remoteUrl     远程服务地址
         * @param tokenProvider Authorization token 取当前值
         */
        @JvmStatic
        fun configureDefault(
            provider: XtSpeechProvider,
            remoteUrl: String,
            tokenProvider: () -> String
        ) {
            // The url and token provider are stored even when the result falls back to LOCAL, but
            // create() only reads them when the provider is REMOTE.
            this.remoteUrl = remoteUrl
            this.remoteTokenProvider = tokenProvider
            // A REMOTE request with a blank url (empty or whitespace only) becomes LOCAL. A LOCAL
            // request always stays LOCAL.
            defaultProvider = if (provider == XtSpeechProvider.REMOTE && remoteUrl.isNotBlank()) {
                XtSpeechProvider.REMOTE
            } else {
                XtSpeechProvider.LOCAL
            }
        }

        /** 当前生效的提供方（供界面展示 / 业务层判断） */
        @JvmStatic
        fun currentProvider(): XtSpeechProvider = defaultProvider

        /** 按当前默认提供方创建识别器实例 */
        fun create(): XtSpeechRecognizer = when (defaultProvider) {
            // Each call returns a new instance, built from whatever the most recent
            // configureDefault left in place.
            XtSpeechProvider.LOCAL -> TwoPassSpeechRecognizer()
            XtSpeechProvider.REMOTE -> RemoteSpeechRecognizer(remoteUrl, remoteTokenProvider)
        }
    }

}
