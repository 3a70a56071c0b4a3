/*
 * Callback contract for receiving an activity result's returned intent.
 */
package com.ixrenix.quarora;

import android.content.Intent;

public interface ActivityResultListener {
    void onActivityResult(Intent data);
}
