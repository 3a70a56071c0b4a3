/*
 * Single-method contract for handling a back press from the navigation bar.
 */
package com.ixrenix.quarora.apaas.ui.fragment

interface  NavigationBarBackListen{
     fun onPressBack()
}
