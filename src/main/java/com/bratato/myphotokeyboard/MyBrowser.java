/*
 * WebViewClient that loads each link navigation passed to it in the same WebView and returns true
 * to mark it handled.
 */
package com.bratato.myphotokeyboard;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MyBrowser extends WebViewClient {
	Context c;
	public MyBrowser(Context c){
		this.c=c;
	}
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
