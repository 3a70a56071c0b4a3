/*
 * Shows one web page full screen, driven by a "params" bundle in the launching intent.
 * getIntentData reads the page value, title and flags and picks URL or HTML mode. onCreate then
 * builds a MyWebView and the navigation buttons. onStart hands the value to WebViewPresenter once,
 * and the presenter answers through the IView callbacks showUrl, showHtml and updateUrl.
 */
package com.ixrenix.quarora.webview.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.webview.XtWebViewUtil;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.quarora.webview.MyWebView;
import com.ixrenix.quarora.webview.entity.FileBean;
import com.ixrenix.quarora.webview.presenter.WebViewPresenter;
import com.ixrenix.quarora.webview.presenter.contact.WebViewContact;

import java.util.Objects;

public class WebViewerActivity extends NavigationActivity implements WebViewContact.IView {

	private MyWebView mWebView;
	private String mTitle = "";
	private String mValue = "";
	private boolean isWebView = false;
	/**
	 * -1 means nothing is loaded, 0 loads mValue as a URL and 1 loads it as HTML. Only
	 * getIntentData sets it.
	 */
	private int mLoadMode = -1;
	private WebViewPresenter mWebViewPresenter;
	private boolean cleanCache=false;
	private boolean mPageLoaded = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run first, because cleanCache, mTitle and isWebView are read just below when
		// the web view and navigation bar are set up.
		getIntentData();
		mWebView = new MyWebView(this,null);
		if (cleanCache) {
			mWebView.clearCache(true);
			mWebView.clearHistory();
		}
		setContentView(mWebView);
		setTitle(mTitle);
		navigationBar.setTitle(mTitle);
		// Only pages opened as a web view get these buttons. The left button steps back through
		// the page history and leaves the activity only when there is no history left; the right
		// button, with the translated close label, always leaves.
		if (isWebView) {
			navigationBar.setRightButton(MultiLanguageKt.translate("关闭"));
			navigationBar.setRightButton(new OnSafeClickListener() {
				@Override
				public void onSafeClick(View v) {
					onBackPressed();
				}
			});
			navigationBar.setLeftButton(new OnSafeClickListener() {
				@Override
				public void onSafeClick(View v) {
					if (mWebView.canGoBack()) {
						mWebView.goBack();
					}else {
						onBackPressed();
					}

				}
			});
		}
		initView();
	}

	private void getIntentData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getBundleExtra("params");
		if (bundle != null) {
			mValue = bundle.getString("value");
			mTitle = bundle.getString("title");
			// Only the exact string "1" turns cache clearing on; a missing key or any other value
			// leaves it false.
			if (bundle.getString("cleanCache") != null) {
				if (Objects.equals(bundle.getString("cleanCache"), "1")) {
					cleanCache=true;
				}
			}
			isWebView = bundle.getBoolean("isWebView",false);
			if (!TextUtils.isEmpty(mValue) && mValue.length() > 4) {
				mLoadMode = mValue.substring(0, 4).equals("http") ? 0 : 1;
			}
		}
	}

	private void initView() {
		// onStart runs after onCreate, so the presenter is always built before onStart uses it.
		mWebViewPresenter = new WebViewPresenter(this,this);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs on every return to the foreground, so the page is loaded only the first time.
		if (mPageLoaded) {
			return;
		}
		mPageLoaded = true;
		if (mLoadMode == 0) {
			mWebViewPresenter.loadWithUrl(mValue);
		} else if (mLoadMode == 1) {
			mWebViewPresenter.loadWithHtml(mValue);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mWebView.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mWebView.release();
	}

	@Override
	public void showUrl(String url) {
		XtWebViewUtil.INSTANCE.loadUrl(mWebView,url);
	}

	@Override
	public void showHtml(String html) {
		mWebView.loadData(html);
		// The listener is registered after loadData. When the page finishes, the presenter loads
		// images, and their results come back through updateUrl.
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
	public void updateUrl(FileBean fileBean) {
		String path = fileBean.getPath();
		mWebView.refreshHtmlContent(fileBean.getId(), "file:///"+path);
	}
}
