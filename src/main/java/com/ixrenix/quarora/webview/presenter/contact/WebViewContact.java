/*
 * Defines the contract between the web page screen and its presenter: IPresent takes html payloads
 * or urls to load, and IView receives the html, urls, per-image file updates and errors.
 */
package com.ixrenix.quarora.webview.presenter.contact;

import com.ixrenix.quarora.webview.entity.FileBean;

public interface WebViewContact {
    // 开放给调用方的方法
    interface IPresent {
        // 解析html
        void loadWithHtml(String url);
        // 加载url
        void loadWithUrl(String url);
    }

    // 通知视图层的回调方法
    interface IView {
        // 显示html展示面板
        void showHtml(String html);
        // 显示url
        void showUrl(String url);
        // 更新图片的字段
        void updateUrl(FileBean bean);
        // 显示error
        void showError();
    }
}
