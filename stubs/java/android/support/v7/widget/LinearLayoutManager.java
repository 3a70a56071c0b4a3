// Stands in for the support library's LinearLayoutManager (com.android.support:recyclerview-v7/appcompat-v7, not on Maven Central),
// which material-dialogs 0.9 uses; AndroidX's class does the work.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public LinearLayoutManager(Context context) {
        super(context);
    }
}
