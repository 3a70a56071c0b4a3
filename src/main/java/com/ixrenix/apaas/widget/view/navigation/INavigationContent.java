/*
 * Lets title-area views expose a common init() that sets up their content.
 */
package com.ixrenix.apaas.widget.view.navigation;

public interface INavigationContent {
    /**
     * Navigation 初始化
     */
    void init();
}
