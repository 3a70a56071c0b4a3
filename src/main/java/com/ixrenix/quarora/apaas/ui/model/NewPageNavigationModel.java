/*
 * Holds one page navigation entry as plain public string fields.
 */
package com.ixrenix.quarora.apaas.ui.model;

public class NewPageNavigationModel {
    public String seq;
    public String title;
    public String menukey;
    public String keypath;
    public String mbcode;
}
