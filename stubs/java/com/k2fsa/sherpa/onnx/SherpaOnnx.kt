// Stand-in for sherpa-onnx's Kotlin API (com.k2fsa.sherpa.onnx): the native ONNX recognizers can't
// load here. What the speaker says is the setting sherpa.heard (nothing unless set, like the location
// stand-in's position): audio fed after it is set is heard as that text once (an endpoint, then the
// second pass gives it); punctuation leaves the text as it is.
package com.k2fsa.sherpa.onnx

import android.content.res.AssetManager

private fun heard(): String = System.getProperty("sherpa.heard", "")

data class FeatureConfig(var sampleRate: Int = 16000, var featureDim: Int = 80)

data class OnlineTransducerModelConfig(var encoder: String = "", var decoder: String = "", var joiner: String = "")

data class OnlineModelConfig(
    var transducer: OnlineTransducerModelConfig = OnlineTransducerModelConfig(),
    var tokens: String = "",
    var modelType: String = "",
    var numThreads: Int = 1,
)

data class EndpointRule(var mustContainNonSilence: Boolean, var minTrailingSilence: Float, var minUtteranceLength: Float)

data class EndpointConfig(
    var rule1: EndpointRule = EndpointRule(false, 2.4f, 0f),
    var rule2: EndpointRule = EndpointRule(true, 1.4f, 0f),
    var rule3: EndpointRule = EndpointRule(false, 0f, 20f),
)

data class OnlineRecognizerConfig(
    var featConfig: FeatureConfig = FeatureConfig(),
    var modelConfig: OnlineModelConfig,
    var endpointConfig: EndpointConfig = EndpointConfig(),
    var enableEndpoint: Boolean = true,
)

data class OnlineRecognizerResult(val text: String)

class OnlineStream {
    var samples = 0
    fun acceptWaveform(samples: FloatArray, sampleRate: Int) { this.samples += samples.size }
    fun release() {}
}

class OnlineRecognizer(assetManager: AssetManager? = null, val config: OnlineRecognizerConfig) {
    fun createStream(hotwords: String = ""): OnlineStream = OnlineStream()
    fun isReady(stream: OnlineStream): Boolean = false
    fun decode(stream: OnlineStream) {}
    fun isEndpoint(stream: OnlineStream): Boolean = stream.samples > 0 && heard().isNotEmpty()
    fun getResult(stream: OnlineStream): OnlineRecognizerResult = OnlineRecognizerResult(if (stream.samples > 0) heard() else "")
    fun reset(stream: OnlineStream) { stream.samples = 0 }
    fun release() {}
}

data class OfflineParaformerModelConfig(var model: String = "")

data class OfflineModelConfig(
    var paraformer: OfflineParaformerModelConfig = OfflineParaformerModelConfig(),
    var tokens: String = "",
    var modelType: String = "",
    var numThreads: Int = 1,
)

data class OfflineRecognizerConfig(var featConfig: FeatureConfig = FeatureConfig(), var modelConfig: OfflineModelConfig)

data class OfflineRecognizerResult(val text: String)

class OfflineStream {
    var samples = 0
    fun acceptWaveform(samples: FloatArray, sampleRate: Int) { this.samples += samples.size }
    fun release() {}
}

class OfflineRecognizer(assetManager: AssetManager? = null, val config: OfflineRecognizerConfig) {
    fun createStream(): OfflineStream = OfflineStream()
    fun decode(stream: OfflineStream) {}
    fun getResult(stream: OfflineStream): OfflineRecognizerResult =
        OfflineRecognizerResult(if (stream.samples > 0) heard().also { System.clearProperty("sherpa.heard") } else "")
    fun release() {}
}

data class OfflinePunctuationModelConfig(var ctTransformer: String = "", var numThreads: Int = 1)

data class OfflinePunctuationConfig(var model: OfflinePunctuationModelConfig)

class OfflinePunctuation(assetManager: AssetManager? = null, val config: OfflinePunctuationConfig) {
    fun addPunctuation(text: String): String = text
    fun release() {}
}
