package com.ixrenix.apaas.photolib;

import androidx.core.content.FileProvider;

/**
 * PhotoFileProvider demo:
 * <pre><code>
 *    &lt;provider
 *      android:name="com.ixrenix.apaas.photolib.PhotoFileProvider"
 *      android:authorities="com.example.android.fileprovider"
 *      android:exported="false"
 *      android:grantUriPermissions="true"&gt;
 *      &lt;meta-data
 *          android:name="android.support.FILE_PROVIDER_PATHS"
 *          android:resource="@xml/my_paths" /&gt;
 *    &lt;/provider&gt;
 * </code></pre>
 */
public class PhotoFileProvider extends FileProvider {
}
