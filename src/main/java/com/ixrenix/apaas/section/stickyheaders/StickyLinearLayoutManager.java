package com.ixrenix.apaas.section.stickyheaders;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/** The linear layout manager of a section list; its provider tells which items head a section. */
public class StickyLinearLayoutManager extends LinearLayoutManager {
    private final AdapterDataProvider dataProvider;

    public StickyLinearLayoutManager(Context context, AdapterDataProvider dataProvider) {
        super(context);
        this.dataProvider = dataProvider;
    }
}
