/*
 * Shows a dictionary lookup page for the word passed in the "word" extra, with JavaScript enabled,
 * and keeps link navigation inside the same WebView until the back icon finishes the activity.
 */
package com.telrilio.vocabulary.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.telrilio.vocabulary.R;

public class WebViewActivity extends BaseActivity {
	private WebView mWebView;
	private ImageView mBackIv;
	private String word;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_layout);
		word = getIntent().getStringExtra("word");
		mWebView = (WebView) findViewById(R.id.wv_webview);
		mBackIv = (ImageView) findViewById(R.id.iv_back);
		/** 设置脚本支持  **/
		mWebView.getSettings().setJavaScriptEnabled(true);
		// The word is URL-encoded into the query; without the extra nothing is loaded and the view
		// stays blank.
		if(word != null){
			mWebView.loadUrl("http://m.youdao.com/dict?le=eng&q=" + Uri.encode(word));
		}
		mWebView.setWebViewClient(new MyWebViewClient());
		mBackIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WebViewActivity.this.finish();
				
			}
		});
	}

	
	/**
	 * 在当前WebView中打开页面内的链接
	 */
	private class MyWebViewClient extends WebViewClient{
	    
		/**
		 * Loading the link in this view and returning true keeps navigation in the app instead of
		 * handing it to an outside browser.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
		
	}
}
