/*
 * Hosts a WebView full screen: it loads the URL and title passed in the launching Intent, or shows
 * an offline panel with a retry button. The WebView and WebChrome clients keep the title bar, a
 * smoothed progress bar, fullscreen video and native dialogs for JavaScript alert, confirm and
 * prompt in step with the page. Back presses go first to a hidden video, then to WebView history
 * with saved titles, then to an optional BrowserCallback, and otherwise finish the activity.
 * Lifecycle calls are forwarded to the WebView, and onDestroy tears the views down.
 */
package com.caldario.mobilelib.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebChromeClient.CustomViewCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.caldario.libs.utils.CWLog;
import com.caldario.libs.utils.NetworkUtils;
import com.caldario.mobilelib.ResourceIds;
import com.caldario.mobilelib.listener.GoBackListener;
import com.caldario.mobilelib.utils.ImageHelper;
import com.caldario.mobilelib.widget.AlertDialogBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BrowserActivity extends BaseActivity implements
		OnClickListener {
	protected WebView webView;

	/**
	 * Static, so every instance shares it: the latest page progress (0–100) from
	 * onProgressChanged, read by ProgressTask and isBackBanned.
	 */
	private static int currentProgress = 0;
	/**
	 * Static so the static ProgressTask can reach it. It is set in findViews and set back to null
	 * in onDestroy, which is why every use checks for null.
	 */
	private static ProgressBar progressBar;
	private String url ="";
	private String currentUrl = "";

	private String defaultTitle = "";
	private CustomViewCallback customViewCallback = null;
	private ViewGroup videoContainer;
	private ValueCallback filePathCallback;
	private RelativeLayout payContainer;
	private RelativeLayout noNetworkLayout;
	private Button retryButton;
	/**
	 * Makes pageLoadListener fire only on the first onPageFinished of this activity, not on later
	 * navigations.
	 */
	private boolean pageFinishedOnce = false;
	protected BrowserCallback pageLoadListener;
	protected BrowserCallback backListener;
	public interface BrowserCallback {
		
		void onPageLoaded();
		
		void onBackRequested();
	}
	protected void setPageLoadListener(BrowserCallback pageLoadListener) {
		this.pageLoadListener = pageLoadListener;
	}
	protected void setBackListener(BrowserCallback pageLoadListener) {
		this.backListener = pageLoadListener;
	}
	/** Sets one callback for both page loads and back requests. */
	protected void setBrowserCallback(BrowserCallback callback) {
		setPageLoadListener(callback);
		setBackListener(callback);
	}
	/**
	 * Taken from the Intent in preCreate (default 1). The value 2 is one of the conditions that
	 * blocks back navigation in isBackBanned.
	 */
	public int pageType;

	//存储前一次访问的链接题目
	private HashMap<String, String> titleHistory = new HashMap<String, String>();
	/**
	 * Cleared before a history back step so that onReceivedTitle for the page going back neither
	 * overwrites the restored title nor records a new history entry; set again when a new load
	 * starts.
	 */
	private boolean updateTitle = true;

	@Override
	public void onClick(View v) {
		// Retries only if the network is back; if it is still offline the offline panel stays as
		// it is. The reload uses currentUrl, so a scheme added in loadData is kept.
		if (v.getId() == ResourceIds.IdRes.btn_try_again) {
			if(NetworkUtils.isOnline()){
				noNetworkLayout.setVisibility(View.GONE);
				payContainer.setVisibility(View.VISIBLE);
				webView.loadUrl(currentUrl);
			}
		}
	}

	private ProgressTask progressTask;

	/**
	 * Animates the bar one step at a time from its displayed value up to currentProgress, so it
	 * does not jump. Example: with the bar at 30 and currentProgress 50, the task publishes 31
	 * through 51, sleeping 20 ms before each step, about 420 ms in all.
	 */
	private static class ProgressTask extends AsyncTask<Void, Integer, Void> {

		/**
		 * Read when the task is constructed, which is why onProgressChanged resets the bar before
		 * creating the task.
		 */
		private int simulatedProgress = progressBar == null ? 0 : progressBar
				.getProgress();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// currentProgress is read live on each pass, so the loop follows a target that changes
			// while it runs. Cancelling with cancel(true) interrupts the sleep and ends the loop
			// early.
			while (simulatedProgress <= currentProgress) {
				simulatedProgress += 1;
				try {
					// Uses 5 ms steps once loading has reached 100, so the bar finishes quickly.
					if (currentProgress == 100) {
						Thread.sleep(5);
					} else {
						Thread.sleep(20);
					}
					publishProgress(simulatedProgress);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return null;
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values == null || values.length == 0) {
				return;
			}

			int percent = values[0];
			if (progressBar != null) {
				progressBar.setProgress(percent);
			}

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Hides the bar only when the page has fully loaded; a task that stops at a lower
			// target leaves the bar visible.
			if (currentProgress == 100) {
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		try {
			super.onDestroy();
			// Drops pending runnables, including any posted by JsBridge.goMarket, so none of them
			// runs on a destroyed activity.
			if (handler != null) {
				handler.removeCallbacksAndMessages(null);
			}
			if (progressBar != null) {
				progressBar.clearAnimation();
				progressBar = null;
			}
			if (webView != null) {
				try {
					webView.destroyDrawingCache();
					webView.clearCache(true);
					// The WebView is taken out of its parent before destroy(). Any failure during
					// teardown is ignored so the rest of onDestroy still runs.
					payContainer.removeView(webView);
					webView.removeAllViews();
					webView.clearHistory();
					webView.destroy();
					webView = null;

				} catch (Exception ex) {

				}
			}
			if (progressTask != null) {
				progressTask.cancel(true);
				progressTask = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * True only when all four conditions hold: no back listener, API level 19, pageType 2, and
	 * progress still at or below 90. Both the hardware back key and the title-bar back button then
	 * do nothing.
	 */
	public boolean isBackBanned(){
		return backListener==null && Build.VERSION.SDK_INT == 19
				&& pageType == 2 && currentProgress <= 90;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isBackBanned()) {
				CWLog.d("banBack", "禁止返回");
				return true;
			}
			// Order matters: a fullscreen video is closed first, then WebView history is walked,
			// and only at the root does the listener run or the activity finish. The key is
			// consumed in every case.
			if (videoContainer.getVisibility() == View.VISIBLE) {
				chromeClient.onHideCustomView();
			} else if (webView.canGoBack()) {
				updateTitle = false;
				String webUrl = webView.getUrl();
				// titleHistory is keyed by the URL of the page being left; onReceivedTitle stored
				// there the title shown before that page. It is restored and removed; without an
				// entry the default title is used.
				if (!titleHistory.isEmpty()
						&& !TextUtils.isEmpty(titleHistory.get(webUrl))) {
					setTitleText(titleHistory.get(webUrl));
					titleHistory.remove(webUrl);
				} else {
					setTitleText(defaultTitle);
				}
				webView.goBack();
			} else {
				if(backListener!=null){
					backListener.onBackRequested();
				}else{
					finish();
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		try {

			super.onPause();
			webView.onPause();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int setView() {
		return ResourceIds.LayoutRes.activity_browser;
	}

	@Override
	public void findViews() {
		showTitleBar();
		videoContainer = (ViewGroup) findViewById(ResourceIds.IdRes.video_container);

		webView = (WebView) findViewById(ResourceIds.IdRes.pay_webview);
		progressBar = (ProgressBar) findViewById(ResourceIds.IdRes.pay_pro);
		payContainer = (RelativeLayout) findViewById(ResourceIds.IdRes.rel_pay_container);
		noNetworkLayout = (RelativeLayout) findViewById(ResourceIds.IdRes.rel_no_net_work);
		retryButton = (Button) findViewById(ResourceIds.IdRes.btn_try_again);
	}

		/**
		 * Turns on JavaScript and zoom, and appends a fixed suffix to the user agent. On API 16
		 * and later it turns off file-URL cross access, since those setters only exist from that
		 * level.
		 */
		@Override
	public void initEvent() {
		retryButton.setOnClickListener(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		String useragent = webView.getSettings().getUserAgentString();
		webView.getSettings().setUserAgentString(useragent + ";im-xixin-mobile");
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webView.getSettings().setAllowFileAccessFromFileURLs(false);
			webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		}
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				updateTitle = true;
				if (url != null) {
					Pattern p = Pattern.compile("((\\.apk)|(\\.exe)|(\\.word)|(\\.ppt)|(\\.xls))$");
					Matcher m = p.matcher(url);
					if (m.find()) {
						ImageHelper.openUri(
								BrowserActivity.this,
								Uri.parse(url));
						// Returning true stops the WebView from loading the file itself;
						// ImageHelper.openUri gets the URI instead.
						return true;
					}

				}
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Also refreshes the right title-bar button once each page finishes.
				view.getSettings().setBlockNetworkImage(false);
				showRightBtn();
				super.onPageFinished(view, url);
				if(pageLoadListener!=null && !pageFinishedOnce){
					pageLoadListener.onPageLoaded();
				}
				pageFinishedOnce = true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				updateTitle = true;
				// Flash content without an installed player shows a hint page instead
				if(url.contains(".swf") && !isFlashPlayerInstalled()){
					showFlashMissingPage();
				}else{
					super.onPageStarted(view, url, favicon);
				}
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
			}
		});
		webView.setWebChromeClient(chromeClient);
	}

	private WebChromeClient chromeClient = new WebChromeClient() {

		@Override
		public View getVideoLoadingProgressView() {
			return new ProgressBar(BrowserActivity.this);
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// If a custom view is already showing, the new request only dismisses the old one and
			// returns, so the new view is not shown.
			if (customViewCallback != null) {
				customViewCallback.onCustomViewHidden();
				customViewCallback = null;
				return;
			}
			videoContainer.setVisibility(View.VISIBLE);
			videoContainer.addView(view);
			customViewCallback = callback;
		}

		@Override
		public void onHideCustomView() {
			// Does nothing when no view was added; onKeyDown calls this directly whenever the
			// container is visible.
			if (videoContainer.getChildCount() < 1) {
				return;
			}
			if (customViewCallback != null) {
				customViewCallback.onCustomViewHidden();
				customViewCallback = null;
			}
			videoContainer.removeAllViews();
			videoContainer.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			if (updateTitle) {
				// At the root of history the default title, if one is set, beats the page's own
				// title and becomes the default. Deeper pages first save the currently shown title
				// under their URL so back navigation can restore it.
				if (webView != null && !webView.canGoBack()) {
					title = TextUtils.isEmpty(defaultTitle) ? title
							: defaultTitle;
					setDefaultTitle(title);
				} else {
					titleHistory.put(view.getUrl(), getTitleText());
				}
				setTitleText(title);
				super.onReceivedTitle(view, title);
			}
		}

		@Override
		public void onProgressChanged(WebView view, int progress) {
			// Each progress report replaces the running animation task with a new one aimed at the
			// new target.
			if (progressTask != null) {
				progressTask.cancel(true);
			}
			// A drop in progress means a new load started, so the bar restarts from 0; the new
			// task then reads 0 as its start.
			if (progressBar != null && progress < currentProgress) {
				progressBar.setProgress(0);
			}
			progressTask = new ProgressTask();
			currentProgress = progress;
			progressTask.execute();
			super.onProgressChanged(view, progress);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			CWLog.d("debug", "a2："+message);
			showAlertDialog(view, url, message, result);
			// Returning true means the app owns the dialog, so the JsResult must be confirmed or
			// cancelled; each show*Dialog path does one of the two, including on exceptions.
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {
			showConfirmDialog(view, url, message, result);
			return true;
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			showPromptDialog(view, url, message, defaultValue, result);
			return true;
		}

	};

	@Override
	public void onResume() {
		super.onResume();
		webView.onResume();

	}

	@Override
	public void init() {
		// The title-bar back button skips WebView history: it goes to backListener or finishes,
		// unless isBackBanned holds.
		setGoBackListener(new GoBackListener() {

			@Override
			public void goBack() {
				if(backListener!=null ){
					backListener.onBackRequested();
				}else{
					if(!isBackBanned()){
						finish();
					}else{
						CWLog.d("banBack", "禁止返回");
					}
				}
			}
		});
	}

	@Override
	public void loadData() {
		if (url == null) {
			webView.loadData("空", "text/html", "utf-8");
		} else {
			if (!url.startsWith("http://") && !url.startsWith("https://")&& !url.startsWith("file://"))
				currentUrl = "http://" + url;
			setTitleText(defaultTitle);
			webView.loadUrl(currentUrl);
		}

		// The offline check runs after loadUrl has been issued, so the offline panel covers the
		// WebView container instead of preventing the load.
		if(!NetworkUtils.isOnline()){
			payContainer.setVisibility(View.GONE);
			noNetworkLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request code 1, hands the picked URI, or null when the pick was cancelled or
		// returned no data, to the pending callback. The callback is then cleared so it is
		// answered only once.
		if (requestCode == 1) {
			if (null != filePathCallback) {
				Uri result = null;
				if (data != null && resultCode == RESULT_OK) {
					result = data.getData();
				}
				filePathCallback.onReceiveValue(result);
				filePathCallback = null;
			}
		}
	}
	private boolean isFlashPlayerInstalled(){
		PackageManager pm = getPackageManager();
		// Scans every installed package for the Flash player's package name; returns false if none
		// matches.
		List<PackageInfo> packages = pm
				.getInstalledPackages(PackageManager.GET_SERVICES);
		for (PackageInfo packageInfo : packages) {
			if ("com.adobe.flashplayer".equals(packageInfo.packageName)) {
				return true;
			}
		}
		return false;
	}
	private Handler handler = new Handler();

	private void showFlashMissingPage(){
		// The bridge is registered before the asset page loads so the page's script can call
		// window.android.goMarket().
		webView.addJavascriptInterface(new JsBridge(), "android");
		
        webView.loadUrl("file:///android_asset/uninstalledFlash.html");
	}
	private String apkUrl = "http://cdn2.down.apk.gfssan.com/asdf/Pfiles/2013/8/1/45021_cbb0786e-14d0-4715-8b56-34a0ce91d94e.apk";
	private class JsBridge{
		@JavascriptInterface
		public void goMarket(){
			// JavascriptInterface methods run on a WebView background thread, so the work is
			// posted to the main-thread handler. It opens apkUrl and finishes, unless the activity
			// is already finishing.
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					if (!isFinishing()) {
						ImageHelper.openUri(BrowserActivity.this, Uri.parse(apkUrl));
						finish();
					}
					
				}
			});
			
		}
	}
	private void showPromptDialog(final WebView view, String url,
			String message, String defaultValue, final JsPromptResult result) {
		try {
			// When the activity is finishing, the prompt is cancelled at once instead of leaving
			// the page's script waiting for an answer.
			if (!isFinishing()) {
				AlertDialogBuilder dialog = new AlertDialogBuilder(
						view.getContext(), false, false);
				dialog.setTitle(ResourceIds.StringRes.tips);
				dialog.setTitleColor(0xFF000000);
				dialog.setMessage(
						message,
						(int) getResources().getDimension(
								ResourceIds.DimenRes.text_size_default),
						0xFF000000);
				final EditText input = new EditText(view.getContext());
				input.setText(defaultValue);
				dialog.setContentView(input);
				dialog.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								// Confirms with the edited text, so the page's prompt() returns
								// what the user typed; Cancel makes it return null.
								result.confirm(input.getText().toString());
							}
						});
				dialog.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								result.cancel();
							}
						});
				if (dialog != null && !dialog.isShowing()) {
					dialog.show();
				}
			} else {
				result.cancel();
			}

		} catch (Exception e) {
			e.printStackTrace();
			result.cancel();
		}
	}

	private void showConfirmDialog(final WebView view, String url,
			String message, final JsResult result) {
		try {
			if (!isFinishing()) {
				AlertDialogBuilder dialog = new AlertDialogBuilder(
						view.getContext(), false, false);
				dialog.setTitle(ResourceIds.StringRes.tips);
				dialog.setTitleColor(0xFF000000);
				dialog.setMessage(
						message,
						(int) getResources().getDimension(
								ResourceIds.DimenRes.text_size_default),
						0xFF000000);
				dialog.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								result.confirm();
							}
						});
				dialog.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								result.cancel();
							}
						});
				if (dialog != null && !dialog.isShowing()) {
					dialog.show();
				}
			} else {
				result.cancel();
			}

		} catch (Exception e) {
			e.printStackTrace();
			result.cancel();
		}
	}

	/**
	 * Unlike the confirm and prompt paths, this shows the dialog without checking isFinishing. The
	 * message is padded with blank lines above and below.
	 */
	private void showAlertDialog(final WebView view, String url,
			String message, final JsResult result) {
		try {
			AlertDialogBuilder dialog = new AlertDialogBuilder(
					view.getContext(), false, false);
			dialog.setTitle(ResourceIds.StringRes.tips);
			dialog.setTitleColor(0xFF000000);
			dialog.setMessage(
					"\n" + message + "\n",
					(int) getResources().getDimension(
							ResourceIds.DimenRes.text_size_default),
					0xFF000000);
			dialog.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					});
			dialog.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							result.cancel();
						}
					});
			if (dialog != null && !dialog.isShowing()) {
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			result.cancel();
		}
	}

	public void setDefaultTitle(String defaultTitle) {
		this.defaultTitle = defaultTitle;
	}

	@Override
	public void preCreate() {
		// With no Intent, url and currentUrl stay empty strings. A missing URL extra makes both
		// null, which loadData handles with its placeholder branch.
		Intent intent = getIntent();
		if (intent != null) {
			url = intent.getStringExtra("INTENT_STRING_URL");
			currentUrl = url;
			defaultTitle = intent.getStringExtra("INTENT_STRING_TITLE");
			pageType = getIntent().getIntExtra("INTENT_STRING_TYPE", 1);
		}
	}

	public WebView getWebView() {
		return webView;
	}

}
