/*
 * Search panel pinned to the top of the screen with the soft keyboard forced visible. The search
 * button builds a Google search URL from the typed text. When AppStatus reports a connection, it
 * loads that URL in a WebView and swaps the search bar for back, forward, refresh and close
 * buttons. Utils.isSearchOpen is set true only in onCreate and false on Done, close, final back,
 * pause and destroy. The static SearchAct and wv1 hold the current instance and its WebView.
 */
package com.bratato.myphotokeyboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class SearchActivity extends Activity{
	EditText text;
	Button searchData;
	public static WebView wv1;
	ImageButton previous_web,next_web,refresh_web,close_web;
	LinearLayout navigationLay;
	RelativeLayout searchLay;
	ProgressDialog pd;
	public static Activity SearchAct=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.gravity = Gravity.TOP;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		Utils.isSearchOpen=true;
		SearchAct=this;
		FindViewByIDs();
		text=(EditText)findViewById(R.id.editText1);
		Button Done=(Button)findViewById(R.id.DoneBtn);
		Done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.isSearchOpen=false;
				finish();
				InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imgr.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
			}
		});
		wv1=(WebView) findViewById(R.id.webView);
		wv1.setWebViewClient(new MyBrowser(getApplicationContext()));		
		searchData=(Button)findViewById(R.id.button1);
		searchData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uri.encode escapes the query, so for example a b&c becomes a%20b%26c, and spaces
				// or an ampersand cannot break the q parameter.
				String url = "http://www.google.co.in/search?hl=en&ie=UTF-8&q="+Uri.encode(text.getText().toString());
				searchMethod(url);
			}
		});
		// The progress dialog shown by searchMethod closes when a page finishes loading or fails
		// to load.
		wv1.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageFinished(WebView view, String url)
			{
				hideDialog();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				hideDialog();
			}
			
		});	
		// The dialog is cancelable, so the user can dismiss the wait message with back while a
		// page is still loading.
		pd= new ProgressDialog(SearchActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		pd.setMessage("Please Wait...");
		pd.setCancelable(true);
	}

	private void FindViewByIDs() {
		previous_web=(ImageButton) findViewById(R.id.btnprevious);
		next_web=(ImageButton) findViewById(R.id.btnnext);
		refresh_web=(ImageButton) findViewById(R.id.btnrefresh);
		close_web=(ImageButton) findViewById(R.id.btnclose);
		searchLay=(RelativeLayout) findViewById(R.id.searchLay);
		navigationLay=(LinearLayout) findViewById(R.id.navigationLay);
		searchLay.setVisibility(View.VISIBLE);
		navigationLay.setVisibility(View.GONE);
		previous_web.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps back through the WebView history. At the start of the history, it returns
				// to the search bar and clears the cache and history, so the next search begins
				// empty.
				if(wv1.canGoBack()){
					wv1.goBack();
				}
				else{
					searchLay.setVisibility(View.VISIBLE);
					navigationLay.setVisibility(View.GONE);
					wv1.clearCache(true);
					wv1.clearHistory();
					wv1.setVisibility(View.GONE);
				}
			}
		});
		next_web.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(wv1.canGoForward())
					wv1.goForward();
			}
		});
		
		refresh_web.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					// getUrl() is null before any page has loaded. The resulting exception is
					// ignored, so refresh then does nothing.
					String url = wv1.getUrl().toString();
					searchMethod(url);
				}catch(Exception e){}
			}
		});
		
		close_web.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.isSearchOpen=false;
				finish();
				InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imgr.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
			}
		});
	}
	
	public void showDialogs(){
		try{
			pd.show();
		}catch(Exception e){}
	}
	
	/**
	 * Dismisses the dialog only while it is showing. Any exception here is ignored.
	 */
	public void hideDialog(){
	 try{	
		if(pd.isShowing()){
			pd.dismiss();
		}
	 	}catch(Exception e){}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	public void searchMethod(String url){
		// When offline, it only shows a toast, and the visible bar and WebView stay as they were.
		// When online, it turns on JavaScript and image loading on every call before loading, and
		// the dialog stays up until onPageFinished or onReceivedError.
		if(AppStatus.getInstance(getApplicationContext()).isOnline(getApplicationContext())){
			wv1.setVisibility(View.VISIBLE);
			showDialogs();
			wv1.getSettings().setLoadsImagesAutomatically(true);
			wv1.getSettings().setJavaScriptEnabled(true);
			wv1.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			wv1.loadUrl(url);
			searchLay.setVisibility(View.GONE);
			navigationLay.setVisibility(View.VISIBLE);
		}else{
			Toast.makeText(getApplicationContext(), "Please Connect to Internet!",Toast.LENGTH_LONG).show();
		}
	}
	@Override
	protected void onDestroy() {
		Utils.isSearchOpen=false;
		super.onDestroy();
	}
	
	/**
	 * Leaving the screen runs the back logic. If the WebView can go back, it only steps back one
	 * page; otherwise the activity finishes.
	 */
	@Override
	protected void onStop() {
		onBackPressed();
		super.onStop();
	}
	@Override
	public void onBackPressed() {
		// Back steps through the WebView history first. Only when there is no history left does it
		// clear isSearchOpen and SearchAct, hide the keyboard and finish.
		if(wv1.canGoBack()){
			wv1.goBack();
		}else{
			Utils.isSearchOpen=false;
			SearchAct=null;
			InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
			finish();
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Log.d("FINISH", "FOCUS = "+hasFocus);
	}
	
	/**
	 * isSearchOpen becomes false on every pause, even when the activity later resumes, because
	 * onCreate is the only place that sets it true.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onPause() {
		Utils.isSearchOpen=false;
		super.onPause();
	}
}
