package com.ixrenix.apaas.base.component.view;

/**
 * The value that a view model hands to its view in FormViewBehavior.refresh.
 */
public class FormViewData<T> {
    private final T value;

    public FormViewData(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }
}
