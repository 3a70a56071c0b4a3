/*
 * Debounces clicks: each click runs onSafeClick first, then makes the view unclickable and starts
 * a one-second CountDownTimer whose onFinish makes it clickable again, cancelling any timer still
 * pending from an earlier click.
 */
package com.ixrenix.apaas.widget.view;

import android.os.CountDownTimer;
import android.view.View;

public abstract class OnSafeClickListener implements View.OnClickListener {
    CountDownTimer timer;

    @Override
    public void onClick(View v) {
        onSafeClick(v);
        v.setClickable(false);
        if (timer != null)
            timer.cancel();
        timer = new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                v.setClickable(true);
            }
        };
        timer.start();
    }

    public abstract void onSafeClick(View v);
}
