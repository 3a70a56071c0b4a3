/*
 * Callbacks the login flow uses to show a choice menu and report progress.
 */
package com.ixrenix.apaas.servicese.loginmodule

public interface LoginUiOperation {

    fun showPopMenu(title: String,  items: Array<Pair<String, String>>, onItemClick: (id: Any) -> Unit)

    fun updateProgress(progress:Int )

}
