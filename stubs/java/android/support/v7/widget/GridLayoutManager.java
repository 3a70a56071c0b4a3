// Stands in for the support library's GridLayoutManager (com.android.support:recyclerview-v7/appcompat-v7, not on Maven Central),
// which material-dialogs 0.9 uses; AndroidX's class does the work.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
    public GridLayoutManager(Context context) {
        super(context);
    }
}
