package com.ixrenix.quarora.interfaces;

import com.ixrenix.quarora.bean.AIImageUri;

import java.util.List;

/**
 * Callback receiving the images picked from the album, as one list.
 */
public interface OnAIAlbumListener {
    void onAlbum(List<AIImageUri> aiImageUri);
}
