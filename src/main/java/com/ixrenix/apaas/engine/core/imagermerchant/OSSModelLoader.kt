package com.ixrenix.apaas.engine.core.imagermerchant

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.signature.ObjectKey
import com.ixrenix.apaas.servicese.storageservice.ImageURI
import java.io.InputStream

/**
 * Loads an [ImageURI] through [OSSDataFetcher]: the local file, downloaded from the object storage first when absent.
 */
class OSSModelLoader : ModelLoader<ImageURI, InputStream> {
    override fun buildLoadData(model: ImageURI, width: Int, height: Int, options: Options): ModelLoader.LoadData<InputStream> {
        return ModelLoader.LoadData(ObjectKey(model.filePath), OSSDataFetcher(model))
    }

    override fun handles(model: ImageURI): Boolean = true
}
