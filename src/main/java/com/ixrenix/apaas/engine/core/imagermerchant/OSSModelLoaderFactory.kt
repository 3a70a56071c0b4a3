/*
 * Glide factory that builds the loader turning ImageURI models into input streams; each build call
 * creates a new loader, and teardown does nothing.
 */
package com.ixrenix.apaas.engine.core.imagermerchant

import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.ixrenix.apaas.servicese.storageservice.ImageURI
import java.io.InputStream

class OSSModelLoaderFactory : ModelLoaderFactory<ImageURI, InputStream> {
    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<ImageURI, InputStream> {
        return OSSModelLoader()
    }
    override fun teardown() {

    }
}
