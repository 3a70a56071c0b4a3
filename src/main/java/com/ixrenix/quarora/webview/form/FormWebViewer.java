/*
 * Form component that shows web content in one of two display modes. In "content" mode it embeds a
 * MyWebView inside an inflated ViewStub and loads it through WebViewPresenter. In "link" mode it
 * shows an underlined label that opens WebViewerActivity. Callers set fields through Builder,
 * parseLoadMode or setRequest, then call generateDynamicView, then loadWebContent; the web view
 * and presenter exist only after the first of these two calls. It can also render the whole page
 * to a JPEG and keep the last result in ScreenShotValue.
 */
package com.ixrenix.quarora.webview.form;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.ViewObservable;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.utils.PathConstant;
import com.ixrenix.apaas.webview.XtWebViewUtil;
import com.ixrenix.apaas.widget.util.AndroidBug5497WorkaroundUtil;
import com.ixrenix.apaas.widget.view.FormBaseLabelView;
import com.ixrenix.quarora.webview.MyWebView;
import com.ixrenix.quarora.webview.activity.WebViewerActivity;
import com.ixrenix.quarora.webview.entity.FileBean;
import com.ixrenix.quarora.webview.presenter.WebViewPresenter;
import com.ixrenix.quarora.webview.presenter.contact.WebViewContact;
import com.ixrenix.quarora.widget_master.R;

import java.io.FileOutputStream;
import java.util.UUID;

public class FormWebViewer extends LinearLayout implements FormViewBehavior, WebViewContact.IView {
    private static final String TAG = FormWebViewer.class.getSimpleName();
    private Context mContext;
    private FormBaseLabelView mLabelView;
    private View mContentView;
    private RelativeLayout lableViewLayout;
    private TextView mTvRequireTitle;
    private boolean mRequire;
    private TextView tvLinkView;

    private String mTitle = "";
    private String mType = "";
    private String mValue = "";
    private String mDisplayMode = "";
    /**
     * -1 until set, 0 for a URL, 1 for HTML. setRequest always forces 0.
     */
    private int mLoadMode = -1;
    private MyWebView.VMCallback vmCallBack;

    private MyWebView mWebView;
    private WebViewPresenter mWebViewPresenter;
    private ViewObservable viewObservable = null;
    /**
     * Read by showUrl to choose between a plain load and a POST of bodyParams.
     */
    private boolean isPostRequest = false;
    private String bodyParams;
    /**
     * The stubs' inflate listeners set these flags so generateDynamicView never inflates a stub
     * twice. A ViewStub leaves the hierarchy once it is inflated, so a second inflate would throw.
     */
    private boolean mContentViewInflateFlag = false;
    private boolean mLinkViewInflateFlag = false;

    private ScreenShotValue screenShotValue;

    public FormWebViewer(Context context) {
        this(context, null);
    }

    public FormWebViewer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FormWebViewer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        screenShotValue = new ScreenShotValue();
        // This static switch must be on before any WebView is created. It lets draw render the
        // whole document rather than only the visible part, which getBitmapFromWebview relies on.
        WebView.enableSlowWholeDocumentDraw();
        setContentView();
    }

    private void setContentView() {
        // With attachToRoot true, the layout is added under this view and inflate returns this
        // view itself.
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.layout_webview_form_view, this, true);
        initView(mContentView);
    }

    private void initView(View contentView) {
        lableViewLayout = (RelativeLayout) contentView.findViewById(R.id.rl_content);
        mLabelView = (FormBaseLabelView) contentView.findViewById(R.id.formview_textinput_label);
        mTvRequireTitle = (TextView) contentView.findViewById(R.id.tv_require_content);
        mVsDisplayContentView = (ViewStub) contentView.findViewById(R.id.vs_mode_content);
        mVsDisplayContentView.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                mContentViewInflateFlag = true;
            }
        });
        mVsDisplayLinkView = (ViewStub) contentView.findViewById(R.id.vs_mode_link);
        mVsDisplayLinkView.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                mLinkViewInflateFlag = true;
            }
        });
    }

    /**
     * Reads the fields set through Builder. A display mode other than "content" or "link" only
     * updates the label. A null mode throws inside the try and is swallowed.
     */
    public void generateDynamicView() {
        if (!TextUtils.isEmpty(mTitle)) {
            mLabelView.setTitle(mTitle);
            mLabelView.setVisibility(View.VISIBLE);
        } else {
            mLabelView.setVisibility(View.GONE);
        }
        try {
            if (mDisplayMode.equals("content")){
                //整页显示
                if (!mContentViewInflateFlag) {
                    vsContentView = mVsDisplayContentView.inflate();
                    // getFixedContext returns the context unchanged.
                    mWebView = new MyWebView(getFixedContext(mContext),vmCallBack);
                    LinearLayout linearLayout = (LinearLayout) vsContentView.findViewById(R.id.ll_content);
                    // The two -1 values are MATCH_PARENT, so the web view fills the container in
                    // both directions.
                    linearLayout.addView(mWebView,new LinearLayout.LayoutParams(-1,-1));
                    AndroidBug5497WorkaroundUtil.Companion.assistViewGroup(mContext,linearLayout);
                    mWebViewPresenter = new WebViewPresenter(mContext,this);
                }
            } else if (mDisplayMode.equals("link")) {
                //链接
                if (!mLinkViewInflateFlag) {
                    vsContentView = mVsDisplayLinkView.inflate();
                    tvLinkView = (TextView) vsContentView.findViewById(R.id.tv_link);
                    // An empty title falls back to a default label, which is passed through
                    // translate like a real title.
                    String title = TextUtils.isEmpty(mTitle) ? "链接网页控件":mTitle;
                    tvLinkView.setText(MultiLanguageKt.translate(title));
                    tvLinkView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            jumpToWebViewActivity();
                        }
                    });
                    tvLinkView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This is a non-static inner class, so an instance is made from an existing viewer. Each
     * setter writes straight into that viewer, and there is no build step: generateDynamicView
     * must be called afterwards to apply the values.
     */
    public class Builder {
        public Builder setTitle(String title) {
            FormWebViewer.this.mTitle = title;
            return this;
        }

        public Builder setType(String type) {
            FormWebViewer.this.mType = type;
            return this;
        }

        public Builder setValue(String value) {
            FormWebViewer.this.mValue = value;
            return this;
        }

        public Builder setDisplayMode(String displayMode) {
            FormWebViewer.this.mDisplayMode = displayMode;
            return this;
        }

        public Builder setRequire(boolean require) {
            FormWebViewer.this.mRequire = require;
            return this;
        }

        public Builder setVMCallBack(MyWebView.VMCallback vmCallBack){
            FormWebViewer.this.vmCallBack = vmCallBack;
            return this;
        }
    }

    public void parseLoadMode(String mValue) {
        this.mValue = mValue;
        if (!TextUtils.isEmpty(mValue) && this.mValue.length() > 4) {
            mLoadMode = this.mValue.substring(0, 4).equals("http") ? 0 : 1;
        }
    }

    /**
     * The URL is used as given, with no prefix check, and this also decides whether showUrl sends
     * a POST.
     */
    public void setRequest(String url,String params,boolean isPostRequest){
        this.mValue = url;
        this.bodyParams = params;
        this.isPostRequest = isPostRequest;
        mLoadMode = 0;
    }

    @Override
    public void showUrl(String url) {
        if (!isPostRequest) {
            XtWebViewUtil.INSTANCE.loadUrl(mWebView, url);
        }else{
            // A null body is sent as an empty POST body. The text is encoded with the platform
            // default charset.
            mWebView.postUrl(url,bodyParams==null?"".getBytes():bodyParams.getBytes());
        }
    }

    @Override
    public void showHtml(String html) {
        mWebView.loadData(html);
        // Images are requested only after the HTML has finished loading; they come back through
        // updateUrl.
        mWebView.setWebViewPageListener(new MyWebView.WebViewPageListener() {
            @Override
            public void onPageFinished() {
                if (mWebViewPresenter != null) {
                    mWebViewPresenter.loadImages();
                }
            }
        });
    }

    @Override
    public void showError() {

    }

    @Override
    public FormViewData getData() {
        return null;
    }

    @Override
    public void setReadonly(boolean readOnly) {

    }

    @Override
    public void refresh(FormViewData data) {

    }

    @Override
    public View getView() {
        return this;
    }

    public void setViewObservable(ViewObservable observable) {
        this.viewObservable = observable;
    }

    public MyWebView getWebView() {
        return mWebView;
    }

    @Override
    public void updateUrl(final FileBean fileBean) {
        String path = fileBean.getPath();
        mWebView.refreshHtmlContent(fileBean.getId(), "file:///"+path);
    }

    /**
     * In content mode generateDynamicView must run first, because mWebViewPresenter is created
     * there.
     */
    public void loadWebContent(){
        if(mDisplayMode.equals("link")) {
            // link mode opens the page in WebViewerActivity on click
            return;
        }else{
            if (mLoadMode == 0) {
                mWebViewPresenter.loadWithUrl(mValue);
            } else {
                mWebViewPresenter.loadWithHtml(mValue);
            }
        }
    }


    /**
     * Root of whichever stub was inflated most recently.
     */
    View vsContentView;
    private ViewStub mVsDisplayContentView;
    private ViewStub mVsDisplayLinkView;

    /**
     * Holds the last successful screenshot. Its fields stay null until a file has been written,
     * and a failed attempt keeps the previous values.
     */
    public static class ScreenShotValue {
        public String fileName;
        public String localPath;
        public String createtime;
    }


    /**
     * Measures with UNSPECIFIED specs so the view takes its full content size, then draws it into
     * an ARGB_8888 bitmap saved as JPEG at quality 70 under IMAGEPATH/<random UUID>.jpg. Returns a
     * one-element array with source, filePath and datetime, or an empty array when the file
     * could not be written.
     */
    public JsonArray getBitmapFromWebview() {
        JsonArray jsonArray = new JsonArray();
        String fileNamePre = UUID.randomUUID().toString();
        String fileName = fileNamePre + ".jpg";
        String path = PathConstant.IMAGEPATH + "/" + fileName;
        Log.i(TAG, fileName);
        Log.i(TAG, path);
        mWebView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Laying out at the measured size lets draw cover the full content height, not just the
        // on-screen part.
        mWebView.layout(0, 0, mWebView.getMeasuredWidth(), mWebView.getMeasuredHeight());
        mWebView.setDrawingCacheEnabled(true);
        mWebView.buildDrawingCache();
        // Memory use is width × height × 4 bytes; for example, a 1080 × 5000 page needs about 21.6
        // MB.
        Bitmap bitmap = Bitmap.createBitmap(mWebView.getMeasuredWidth(), mWebView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        int iHeight = bitmap.getHeight();
        canvas.drawBitmap(bitmap, 0, iHeight, paint);
        mWebView.draw(canvas);
        try {
            // If the target directory does not exist, opening the stream throws, and the method
            // returns the empty array.
            FileOutputStream fos = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
            bitmap.recycle();
            fos.close();
            // These values are recorded only after the file was written. createtime is epoch
            // millis as text.
            screenShotValue.createtime = System.currentTimeMillis() + "";
            screenShotValue.fileName = fileName;
            screenShotValue.localPath = path;
        } catch (Exception e) {
            e.printStackTrace();
            return jsonArray;
        } finally {
            bitmap.recycle();
        }
        // The JSON is built from screenShotValue, which at this point holds the values just
        // written.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("source", screenShotValue.fileName);
        jsonObject.addProperty("filePath", screenShotValue.localPath);
        jsonObject.addProperty("datetime", screenShotValue.createtime);
        jsonArray.add(jsonObject);
        return jsonArray;
    }

    public boolean onVMBackPressed(){
        // Valid only after content mode has created mWebView; in link mode the field is still
        // null.
        return mWebView.onVMBackPressed();
    }

    private void jumpToWebViewActivity() {
        // With no value there is nothing to open, so the click does nothing.
        if (TextUtils.isEmpty(mValue)) {
            return;
        }
        Intent jumpWeb = new Intent();
        jumpWeb.setClass(mContext, WebViewerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("value", mValue);
        bundle.putString("title", mTitle);
        // isWebView makes WebViewerActivity add the close and back-navigation buttons. No
        // cleanCache key is sent, so the cache is kept.
        bundle.putBoolean("isWebView", true);
        jumpWeb.putExtra("params", bundle);
        mContext.startActivity(jumpWeb);
    }

    public ScreenShotValue getScreenShotValue() {
        return screenShotValue;
    }

    /**
     * In link mode mWebView is never created, so this does nothing.
     */
    public void release() {
        if (mWebView != null) {
            mWebView.release();
        }
    }

    private Context getFixedContext(Context context) {
        return context;
    }
}
