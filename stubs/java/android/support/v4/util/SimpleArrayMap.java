// Stands in for the support library's SimpleArrayMap (com.android.support:support-compat, not on Maven Central),
// which material-dialogs 0.9 uses; AndroidX's SimpleArrayMap does the work.
package android.support.v4.util;

public class SimpleArrayMap<K, V> extends androidx.collection.SimpleArrayMap<K, V> {
}
