package com.ixrenix.apaas.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.google.gson.JsonArray;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.bean.WebviewFileBean;
import com.ixrenix.apaas.widget.bean.WebviewImageUri;
import com.ixrenix.apaas.widget.view.richtexteditor.MultiImageLoadTask;

import java.util.ArrayList;
import java.util.List;

public class FormRichTextEditorLayout extends RelativeLayout implements FormViewBehavior {

    private FormRichTextWebView webView;
    /**
     * Starts empty, so if setImageBeanList is never called, loadImages reports completion at once
     * without starting a thread.
     */
    private List<WebviewImageUri> imageUris = new ArrayList<>();

    /**
     * May be null; every call site checks it before notifying.
     */
    ImageLoadListener imageLoadListener;
    public interface ImageLoadListener{
        void onAllLoadFinish();
    }

    public FormRichTextEditorLayout(Context context) {
        super(context);
        initView(context);
    }

    public FormRichTextEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FormRichTextEditorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
    public FormRichTextEditorLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }
    private void initView(Context context){
        // A process-wide WebView switch that must be set before any WebView is created; it lets
        // the whole page be drawn rather than only the visible part, which page capture relies on.
        WebView.enableSlowWholeDocumentDraw();
        // With attachToRoot true, inflate returns this layout itself, so the web view below is
        // added directly to this view.
        RelativeLayout relativeLayout =  (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_richtexteditor, this, true);
        webView = new FormRichTextWebView(getFixedContext(context));
        webView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Lets ancestors keep intercepting touches, and returning false leaves the event
                // to the web view's own handling.
                webView.requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });
        relativeLayout.addView(webView,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));

    }
    public void loadData(String data,String mimeType){

        if(webView != null){
            webView.loadData(data, mimeType);
            // The listener is set after loadData and replaced on every call, so only the latest
            // load triggers image loading.
            webView.setWebViewPageListener(new FormRichTextWebView.WebViewPageListener() {
                @Override
                public void onPageFinished() {
                    loadImages();
                }
            });
        }
    }

    private void loadImages(){
        if(imageUris.size()>0){

            // Runs on a new plain Thread rather than the UI thread, and the image list is read
            // when the page finishes, not when setImageBeanList is called.
            MultiImageLoadTask imageLoadTask = new MultiImageLoadTask(imageUris);
            imageLoadTask.setImageLoadListener(new MultiImageLoadTask.ImageLoadListener() {
                @Override
                public void onItemLoad(WebviewImageUri imageBean) {
                    updateUrl(new WebviewFileBean(imageBean.imgid,imageBean.localPath));
                }

                @Override
                public void onAllLoadFinish() {
                    if(imageLoadListener!= null){
                        imageLoadListener.onAllLoadFinish();
                    }
                }
            });
            new Thread(imageLoadTask).start();
        }else{
            if(imageLoadListener!= null){
                imageLoadListener.onAllLoadFinish();
            }
        }
    }

    public void setImageLoadListener(ImageLoadListener imageLoadListener) {
        this.imageLoadListener = imageLoadListener;
    }

    private void updateUrl(WebviewFileBean imageBean) {
        StringBuilder localUrl_sb = new StringBuilder();
        localUrl_sb.append("file:///");
        localUrl_sb.append(imageBean.getPath());

        if(webView != null){
            webView.refreshHtmlContent(imageBean.getId(),localUrl_sb.toString());
        }
    }

    /**
     * Keeps the caller's list reference; the list must be set before the page finishes loading to
     * be picked up.
     */
    public void setImageBeanList(List<WebviewImageUri> imageBeanList) {
        this.imageUris = imageBeanList;
    }

    public FormRichTextWebView getWebView() {
        return webView;
    }

    /**
     * Returns null when there is no web view; otherwise the result comes straight from the web
     * view.
     */
    public JsonArray getBitmapFromWebview(String type){
        if(webView != null){
            return webView.getBitmapFromWebview(type);
        }
        return null;
    }

    public ImageUri getScreenShotUri(){
        if(webView != null){
            return webView.getScreenShotUri();
        }
        return null;
    }

    @Override
    public void refresh(FormViewData formViewData) {

    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public FormViewData getData() {
        return null;
    }

    @Override
    public void setReadonly(boolean readonly) {

    }

    /**
     * Returns the given context unchanged; the web view is built with it.
     */
    private Context getFixedContext(Context context) {
        return context;
    }

}
