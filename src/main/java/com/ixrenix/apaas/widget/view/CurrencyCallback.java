package com.ixrenix.apaas.widget.view;

/** Events of the currency input: its text (without the currency symbol) changed, or it lost focus. */
public interface CurrencyCallback {
    void onCurrencyChange(String text);

    void exeOnBlurEvent();
}
