/*
 * Callback that receives the chosen images when album selection completes.
 */
package com.ixrenix.quarora.album;

import com.ixrenix.apaas.photolib.core.ImageUri;

import java.util.List;

public interface OnAlbumListener {
    void onAlbum(List<ImageUri> uris);
}
