/*
 * Empty class with no fields or methods.
 */
package com.ixrenix.quarora.webview.entity;

public class WebViewEntity {
}
