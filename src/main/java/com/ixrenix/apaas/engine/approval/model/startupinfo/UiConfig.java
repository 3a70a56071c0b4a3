/*
 * Groups the mobile and web client page settings with the action codes; only the mobile page and
 * the actions are readable.
 */
package com.ixrenix.apaas.engine.approval.model.startupinfo;

public class UiConfig {

    private ClientUi mobileui;
    private ClientUi webui;
    private Actions actions;

    public UiConfig() {
    }

    public ClientUi getMobileui() {
        return mobileui;
    }

    public Actions getActions() {
        return actions;
    }
}
