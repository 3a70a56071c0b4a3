/*
 * Vertical LinearLayout whose size depends on tabType. 10002 makes it fill its parent; any other
 * value gives a 100-pixel-tall strip with margins, vertically centered content and a dark grey
 * background. The TextView exists only after initTextView, and the web view is only a stored
 * reference set from outside, so both getters return null until set.
 */
package com.ixrenix.quarora.webview;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WebViewerView extends LinearLayout {

    private TextView webTextLink = null;
    private MyWebView webView = null;
    private final int NEW_VIEW_WEBPAGE = 10002;

    public WebViewerView(Context context, int tabType) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        if(tabType == NEW_VIEW_WEBPAGE){
            LayoutParams layoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            setLayoutParams(layoutParam);
        } else {
            // Height and margins are raw pixels, not dp, so the strip looks different on screens
            // of different density.
            LayoutParams layoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, 100);
            layoutParam.setMargins(15, 10, 15, 0);
            setLayoutParams(layoutParam);
            setGravity(Gravity.CENTER_VERTICAL);
            setBackgroundColor(context.getResources().getColor(android.R.color.darker_gray));
        }
    }

    public void initTextView(){
        LayoutParams layoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        webTextLink = new TextView(getContext());
        webTextLink.setTextSize(20);
        webTextLink.setGravity(Gravity.CENTER);
        addView(webTextLink, layoutParam);
    }

    public TextView getTextLink(){
        return webTextLink;
    }

    public MyWebView getWebView() {
        return webView;
    }

    public void setWebView(MyWebView webView) {
        // Only stores the reference; the web view is not added to this layout.
        this.webView = webView;
    }
}
