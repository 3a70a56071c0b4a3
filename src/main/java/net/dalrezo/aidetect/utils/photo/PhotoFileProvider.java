/*
 * Subclass of the AndroidX FileProvider that adds no members, so it keeps every behaviour of its
 * parent unchanged.
 */
package net.dalrezo.aidetect.utils.photo;

import androidx.core.content.FileProvider;

public class PhotoFileProvider extends FileProvider {
}
