// Stand-in for bignerdranch expandablerecyclerview 3.0 (com.bignerdranch.expandablerecyclerview.model.Parent):
// the served AAR is built on the old support RecyclerView, this one on AndroidX's.
package com.bignerdranch.expandablerecyclerview.model;

import java.util.List;

public interface Parent<C> {
    List<C> getChildList();

    boolean isInitiallyExpanded();
}
