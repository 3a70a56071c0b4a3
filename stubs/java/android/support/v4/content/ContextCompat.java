// Stands in for the support library's ContextCompat (com.android.support:support-compat, not on Maven Central),
// which material-dialogs 0.9 calls; AndroidX's ContextCompat does the work.
package android.support.v4.content;

public class ContextCompat extends androidx.core.content.ContextCompat {
}
