/*
 * Abstract base fragment that hands view creation to subclasses through initContentView and holds
 * a title and icon drawable for its host. The setters return T by an unchecked cast so calls can
 * chain on the concrete type, which holds only when T is the subclass itself. onValidate returns
 * true unless a subclass overrides it.
 */
package com.ixrenix.apaas.widget.view;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class  QuaroraBaseFragment<T extends QuaroraBaseFragment> extends Fragment {

    private Drawable iconDrawable = null;
    private String title;
    public static final int Default_ICON = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initContentView(inflater,container,savedInstanceState);
    }

    protected abstract View initContentView(LayoutInflater inflater,
                                            ViewGroup container, Bundle savedInstanceState);

    public String getTitle() {
        return title;
    }

    public Drawable getIconRes() {
        return iconDrawable;
    }

    public T setIconRes(Drawable iconres) {
        iconDrawable = iconres;
        return (T)this;
    }

    public T setTitle(String title) {
        this.title = title;
        return (T)this;
    }


    public boolean onValidate(){
        return true;
    }

}
