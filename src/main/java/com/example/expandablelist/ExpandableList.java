/*
 * Builds an ExpandableList from a Context, hands a list of ParentData to a ViewCreator via load,
 * and can later rebuild that same list in place with refresh. The ArrayList given to load is
 * shared with the ViewCreator, so refresh clears and refills it and then tells the adapter to
 * redraw. setSpreadMode must run before load, because load copies the current mode into the
 * ViewCreator. refresh must run after the ViewCreator has built its adapter.
 */
package com.example.expandablelist;

import android.content.Context;

import com.example.expandablelist.adapter.ChildData;
import com.example.expandablelist.adapter.ParentData;

import java.util.ArrayList;
import java.util.HashMap;

public class ExpandableList {
    private SpreadMode spreadMode = SpreadMode.single;
    private ViewCreator viewCreator;
    private ArrayList<ParentData> listData;

    public enum SpreadMode {
        single,
        multi,
        all
    }

    final Context context;

    ExpandableList(Context context) {
        this.context = context;
    }

    public static ExpandableList with(Context context) {
        return new ExpandableListBuilder(context).build();
    }

    public ViewCreator load(ArrayList<ParentData> entities) {
        listData = entities;
        viewCreator = new ViewCreator(this, entities, spreadMode);
        return viewCreator;
    }

    /**
     * Example: entity 2 gives parents "parent 0" and "parent 1", each with one child, "child0 0"
     * and "child1 0"; a null entity throws when it is unboxed in the loop test.
     */
    public void refresh(Integer entity) {
        viewCreator.resetExpansionState();
        listData.clear();
        for (int i = 0; i < entity; i++) {
            ArrayList<ChildData> list = new ArrayList<>();

            HashMap<String, String> maps = new HashMap<>();
            maps.put("child", "child" + i + " 0");
            list.add(new ChildData(maps));
            HashMap<String, String> map = new HashMap<>();

            map.put("parent", "parent " + i);
            ParentData parentData = new ParentData(map, list);
            parentData.setInitiallyExpanded(spreadMode == SpreadMode.all);
            parentData.setRequire(false);
            listData.add(parentData);
        }
        viewCreator.getListAdapter().notifyParentDataSetChanged(false);

    }


    public static class ExpandableListBuilder {
        private final Context context;

        public ExpandableListBuilder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            this.context = context;
        }

        public ExpandableList build() {
            return new ExpandableList(context);
        }
    }

    public void setSpreadMode(SpreadMode spreadMode) {
        this.spreadMode = spreadMode;
    }
}
