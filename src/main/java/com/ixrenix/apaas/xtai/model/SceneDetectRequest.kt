package com.ixrenix.apaas.xtai.model

/** Body of the scene, fake and blur detection requests: the uploaded image's URL. */
data class SceneDetectRequest(
    val imageUrl: String
)
