/*
 * Counts pages from zero: pageNext advances the index by one and reset returns it to 0.
 */
package com.ixrenix.apaas.base.component.view;

public class PageHelper {

    private int index = 0;

    public void pageNext() {
        index++;
    }

    public int getPageIndex() {
        return index;
    }

    public void reset() {
        index = 0;
    }
}
