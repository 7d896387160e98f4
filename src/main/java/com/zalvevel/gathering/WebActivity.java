/*
 * Loads the URL from the "url" Intent extra into a WebView and puts the "title" extra, when
 * present, in the title bar.
 */
package com.zalvevel.gathering;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.raldafen.customui.XSYAppTitleBar;
import com.zalvevel.gathering.base.BaseActivityWithSystemBarColor;

/**
 * 网页页面：加载extra "url"，有extra "title"时显示标题
 */
public class WebActivity extends BaseActivityWithSystemBarColor {
	private XSYAppTitleBar appTitleBar;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);

		appTitleBar = (XSYAppTitleBar) findViewById(R.id.apptitlebar);
		webView = (WebView) findViewById(R.id.webView);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		webView.setWebViewClient(new WebViewClient());

		String title = getIntent().getStringExtra("title");
		// Without the extra, the bar keeps the title set in the layout.
		if (title != null) {
			appTitleBar.setTitle(title);
		}
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
