/*
 * Groups the mobile and web ClientUi with the Actions; only mobile UI and actions have getters.
 */
package com.ixrenix.apaas.engine.newapproval.model.startupinfo;

public class UiConfig {
    private ClientUi mobileui;
    private ClientUi webui;
    private Actions actions;

    public ClientUi getMobileui() {
        return mobileui;
    }

    public Actions getActions() {
        return actions;
    }
}
