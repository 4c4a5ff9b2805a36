/*
 * Hosts a Cordova web page inside a native activity and gives subclasses helpers for answering the
 * page's JavaScript callbacks. findViews binds the SystemWebView and the offline panel. init then
 * wraps that view in a Cordova engine, loads plugin entries and preferences from the config read
 * by ConfigXmlParser, and installs the web and chrome clients. Page-finished URLs reported through
 * the Cordova interface are queued for subclasses, and the retry button reloads startURL once the
 * device is online. Back navigation walks the web history before finishing, and finish clears the
 * window's views on the UI thread first.
 */
package com.caldario.epaper.modules.cordva;

import android.annotation.TargetApi;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.libs.utils.NetworkUtils;
import com.caldario.mobilelib.listener.GoBackListener;
import com.caldario.mobilelib.ui.BaseActivity;

import java.util.concurrent.ArrayBlockingQueue;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

public class BaseHtmlActicity extends BaseActivity implements GoBackListener,
		SystemWebViewClient.LoadCallback {

	public SystemWebView webView;
	protected CordovaWebView cordovaWebView;
	protected Button try_again;
	protected RelativeLayout no_net_work;

	public static final String TAG = "html";
	public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

	/**
	 * Holds at most five finished-page URLs reported through cordovaInterface; no code here takes
	 * entries out of it.
	 */
	public final ArrayBlockingQueue<String> onPageFinishedUrl = new ArrayBlockingQueue<String>(
			5);
	private TextView tvTip;
	protected StringBuffer startURL;

	public CordovaWebView getCordovaWebView() {
		return cordovaWebView;
	}

	/**
	 * Answers a pending JavaScript callback with an integer; an empty id means there is nothing to
	 * answer, so nothing is sent.
	 */
	protected void sendCallBack(String callBackID, int result) {
		if (callBackID.isEmpty()) {
			return;
		}
		CallbackContext callbackContext = new CallbackContext(callBackID,
				cordovaWebView);
		callbackContext.success(result);
	}

	/**
	 * String variant: skips the callback when either the id or the result is null or empty, so an
	 * empty result never reaches the page.
	 */
	protected void sendCallBack(String callBackID, String result) {
		if (TextUtils.isEmpty(callBackID) || TextUtils.isEmpty(result)) {
			return;
		}
		CallbackContext callbackContext = new CallbackContext(callBackID,
				cordovaWebView);
		callbackContext.success(result);
	}

	protected void sendCallBackInt(String callBackID, int result) {
		if (callBackID.isEmpty()) {
			return;
		}
		CallbackContext callbackContext = new CallbackContext(callBackID, cordovaWebView);
		callbackContext.success(result);
	}


	/**
	 * Taps the Cordova message stream so each onPageFinished URL is offered to the queue before
	 * normal message handling continues.
	 */
	protected CordovaInterfaceImpl cordovaInterface = new CordovaInterfaceImpl(
			this) {
		@Override
		public Object onMessage(String id, Object data) {
			if ("onPageFinished".equals(id)) {
				try {
					// add throws IllegalStateException once five URLs are queued; the exception is
					// swallowed, so later URLs are dropped and the message still reaches super.
					onPageFinishedUrl.add((String) data);
				} catch (IllegalStateException e) {
				}
			}
			return super.onMessage(id, data);
		}
	};


	public void setStartURL(String url) {
		this.startURL = new StringBuffer(url);
	}

	@Override
	protected int setView() {
		return R.layout.htmlactivity;
	}

	@Override
	protected void findViews() {
		try {
			webView = (SystemWebView) findViewById(R.id.cordovaWebView);
			WebSettings setting = webView.getSettings();
			setting.setBuiltInZoomControls(false);
			setting.setDomStorageEnabled(true);
			// Mixed content is blocked only from API 21 up, where the setting exists, so an HTTPS
			// page cannot pull in HTTP resources.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				webView.getSettings().setMixedContentMode(
						WebSettings.MIXED_CONTENT_NEVER_ALLOW);
			}
			no_net_work = (RelativeLayout) findViewById(R.id.no_net_work);
			try_again = (Button) findViewById(R.id.try_again);
			tvTip = (TextView) findViewById(R.id.work_submit_tip);
			webView.goBack();
		} catch (RuntimeException e) {
		}
	}

	@Override
	protected void initEvent() {

	}

	@Override
	protected void init() {
		// Needs webView and try_again already bound by findViews; the Cordova engine wraps that
		// same view, and cordovaWebView.init must run before any loadUrl through it.
		SystemWebViewEngine webViewEngine = new SystemWebViewEngine(webView);
		cordovaWebView = new CordovaWebViewImpl(webViewEngine);
		ConfigXmlParser parser = new ConfigXmlParser();
		parser.parse(this);
		cordovaWebView.init(cordovaInterface, parser.getPluginEntries(),
				parser.getPreferences());
		// Extends Cordova's own client so its URL handling still applies; only the resource error
		// path adds behaviour.
		SystemWebViewClient client = new SystemWebViewClient(webViewEngine) {

			@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
			@Override
			public void onReceivedError(WebView view,
					WebResourceRequest request, WebResourceError error) {
				// Loading a blank page before delegating replaces the WebView's built-in error
				// page.
				view.loadUrl("about:blank");
				super.onReceivedError(view, request, error);
			}

			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			@Override
			public void onReceivedHttpError(WebView view,
					WebResourceRequest request, WebResourceResponse errorResponse) {
				super.onReceivedHttpError(view, request, errorResponse);
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
			}

		};
		webView.setWebViewClient(client);
		setGoBackListener(this);
		SystemWebChromeClient webChromeClient = new SystemWebChromeClient(
				webViewEngine) {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// Each page title received becomes the activity's title text.
				setTitleText(title);
			}
		};
		webView.setWebChromeClient(webChromeClient);
		try_again.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry does nothing while offline; when online it swaps the panel for the web
				// view and reloads startURL, which a subclass must have set with setStartURL.
				if (NetworkUtils.isOnline()) {
					webView.setVisibility(View.VISIBLE);
					no_net_work.setVisibility(View.GONE);
					webView.loadUrl(startURL.toString());
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Tears down the raw view first, then the Cordova engine and its plugins, and clears the
		// Cordova reference so later null checks skip it.
		if (webView != null) {
			webView.destroy();
			webView.setVisibility(View.GONE);
		}
		if (cordovaWebView != null) {
			cordovaWebView.getEngine().destroy();
			cordovaWebView.getPluginManager().onDestroy();
			cordovaWebView = null;
		}
		super.onDestroy();
	}

	@Override
	protected void loadData() {
		// The default load only shows the offline panel when there is no connection; subclasses
		// replace it with real page loading.
		showNetErrorWork(getResources().getString(
				com.caldario.epaper.R.string.get_errorresing_info));
	}

	@Override
	public void onLoadOver() {

	}

	@Override
	public void onBackFinish() {

	}

	@SuppressWarnings("deprecation")
	protected void noNetWorkOrNet() {
		// Restores the web view and reruns loadData, which goes to a subclass override when there
		// is one.
		if (webView != null && no_net_work != null) {
			webView.setVisibility(View.VISIBLE);
			no_net_work.setVisibility(View.GONE);
			loadData();
		}
	}

	protected void showNetErrorWork(String msg) {
		if (!NetworkUtils.isOnline()) {
			if (webView != null && no_net_work != null) {
				webView.setVisibility(View.GONE);
			}
			no_net_work.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void goBack() {
		// Back steps through the web history first; the activity closes only when no earlier page
		// is left.
		if (webView != null && webView.canGoBack() == true) {
			webView.goBack();
		} else {
			finish();
		}
	}

	@Override
	public void finish() {
		// Posts to the UI thread, paints the decor view white and removes its children before the
		// real finish, so the window shows plain white while closing.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ViewGroup vg = (ViewGroup) getWindow().getDecorView();
				vg.setBackgroundColor(getResources().getColor(
						R.color.white));
				// Iterates from the last child down so each removal leaves the indices still to be
				// visited unchanged.
				for (int i = vg.getChildCount() - 1; i >= 0; i--) {
					View child = vg.getChildAt(i);
					ViewParent vp = child.getParent();
					if (vp != null) {
						vg.removeView(vg.getChildAt(i));
					}
				}
				BaseHtmlActicity.super.finish();
			}
		});
	}
}
