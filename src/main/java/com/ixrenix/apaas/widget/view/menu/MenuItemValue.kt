/*
 * Holds one menu entry: its icon name, its title and a debounce interval string.
 */
package com.ixrenix.apaas.widget.view.menu

class MenuItemValue(var iconName: String, var title: String, var debounceInterval: String = "")
