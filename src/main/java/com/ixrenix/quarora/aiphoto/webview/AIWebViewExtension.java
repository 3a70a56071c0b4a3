/*
 * Attaches a JavaScript bridge and a page client to a WebView through the WebViewExtension
 * contract. On every page start the client injects the business endpoint into the page as
 * window.__baseUrl. The bridge lets page script ask for the same endpoint through a callback into
 * the page. It can also hand over a base64 JPEG, which is written into the backup photo folder and
 * announced to the media scanner with a toast. Both inner classes reach the WebView only through a
 * weak reference.
 */
package com.ixrenix.quarora.aiphoto.webview;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.tencent.smtt.sdk.WebView;
import com.ixrenix.apaas.photolib.util.PhotoUtils;
import com.ixrenix.apaas.servicese.bizhttp.BizHttpAddress;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.utils.Dispatcher;
import com.ixrenix.apaas.widget.view.webview.WebViewExtension;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class AIWebViewExtension implements WebViewExtension {

    @Override
    public JSInterface getJSInterface(WebView webView) {
        return new InnerAIJSInterface(webView);
    }

    @Override
    public WVClient getWebViewClient(WebView webView) {
        return new InnerWVClient(webView);
    }


    private static class InnerWVClient extends WVClient {

        /**
         * A weak reference, so this client does not by itself keep the WebView reachable.
         */
        private final WeakReference<WebView> webViewRef;

        public InnerWVClient(WebView webView) {
            this.webViewRef = new WeakReference<>(webView);
        }

        @Override
        public void onPageStarted(WebView webView, String url) {
            // The endpoint is wrapped in double quotes, so the page receives it as a JavaScript
            // string literal.
            String s = "javascript:window.__baseUrl=\"" +
                    BizHttpAddress.Companion.getBizEndpoint()
                    + "\";";
            webViewRef.get().evaluateJavascript(s, null);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
        }
    }


    private static class InnerAIJSInterface extends JSInterface {

        private final WeakReference<WebView> webViewRef;

        public InnerAIJSInterface(WebView webView) {
            this.webViewRef = new WeakReference<>(webView);
        }

        @Override
        public String getName() {
            return "AIWebViewExtension";
        }

        @JavascriptInterface
        public void page_xpe_getBaseUrl(){
            // Bridge methods are invoked off the main thread, while loadUrl belongs on the
            // WebView's thread, so the callback is handed to the dispatcher's main-thread path.
            Dispatcher.Companion.mainIfNeed(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    // Calls the page function excel_getBaseUrl with three single-quoted string
                    // arguments: a 'true' flag, a fixed message, and the endpoint as the last
                    // argument.
                    String script = "javascript:excel_getBaseUrl(" + "'true'," + "'it have error'," + "'" + BizHttpAddress.Companion.getBizEndpoint() + "')";
                    webViewRef.get().loadUrl(script);
                    return null;
                }
            });
        }

        @JavascriptInterface
        public void page_xpe_saveImage(String base64){
            // Every occurrence of the JPEG data-URL prefix is removed before decoding, so both a
            // bare base64 payload and a full data URL are accepted.
            byte[] bytes = Base64.decode(base64.replaceAll("data:image/jpeg;base64,",""),Base64.DEFAULT);
            try{
                // A random UUID name keeps repeated saves from overwriting one another.
                String fileName = UUID.randomUUID() + ".jpg";
                String filePath = PhotoUtils.getBackupFilePath(File.separatorChar + fileName);
                File file = new File(filePath);
                File dirFile = new File(file.getParent());
                // mkdir creates only the last directory level, so the folder above it must already
                // exist.
                if (!dirFile.exists()) dirFile.mkdir();
                // try-with-resources closes the stream even when the write fails, and the
                // IOException then reaches the catch below.
                try (FileOutputStream out = new FileOutputStream(filePath)) {
                    out.write(bytes);
                    out.flush();
                }
                // Posted only after the stream is closed, so the scan request and the success
                // toast refer to a complete file.
                Dispatcher.Companion.mainIfNeed(new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        // The media-scanner broadcast asks the system to index the new file so it
                        // appears in gallery views.
                        Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(filePath)));
                        ApplicationContext.context.sendBroadcast(localIntent);
                        Toast.makeText(ApplicationContext.context, "保存成功",Toast.LENGTH_SHORT).show();
                        return null;
                    }
                });

            } catch(Exception e){
                // Failures are only printed. The page gets no callback on either success or
                // failure.
                e.printStackTrace();
            }
        }
    }
}
