/*
 * Shows the sign-up form of the same local HTML bundle in a Cordova web view, with no route
 * fragment in the start URL. It handles the page's SubmitEvent messages only while resumed,
 * because EventBus registration follows onResume and onPause. The right button opens the record
 * screen. A back handler asks for confirmation before leaving the form route. A payment request
 * opens the record screen and then the payment screen.
 */
package com.caldario.epaper.modules.me.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.cordva.BaseHtmlActicity;
import com.caldario.epaper.modules.cordva.SubmitEvent;
import com.caldario.epaper.modules.me.navigation.MeNavigator;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.PayDetailBuilder;
import com.caldario.eventbus.EventBus;
import com.caldario.mobilelib.bean.UserInfoBase;
import com.caldario.mobilelib.listener.RepeatClickListener;
import com.caldario.mobilelib.widget.AlertDialogBuilder;
import com.caldario.mobilepay.bean.PayDetail;

import java.io.File;

import org.apache.cordova.engine.SystemWebView;
import org.json.JSONObject;

public class RegistrationActivity extends BaseHtmlActicity {

	private int themeId;

	@Override
	protected int setView() {
		return R.layout.htmlactivity;
	}

	@Override
	protected void findViews() {
		super.findViews();

		// Turns off the web view's built-in zoom controls.
		webView.getSettings().setBuiltInZoomControls(false);
	}

	@Override
	protected void preCreate() {
		super.preCreate();
		themeId = getIntent().getIntExtra("INTENT_FLAG_TYPE", 1);
	}

	@Override
	protected void init() {
		super.init();

		setGoBackListener(this);

		setRightBtnListener(new RepeatClickListener() {

			@Override
			public void avertRepeatOnClick(View v) {
				MeNavigator.goToRegistRecord(R.string.go_back, themeId, RegistrationActivity.this);
			}
		});

		webView.setBackFace(new SystemWebView.BackFace() {

			@Override
			public boolean isGoBack() {
				if (cordovaWebView == null || webView == null) {
					finish();
				}
				boolean flag = true;
				String url = cordovaWebView.getUrl().substring(cordovaWebView.getUrl().indexOf("?"), cordovaWebView.getUrl().length());
				// On the form route it returns false and shows a dialog whose exit button calls
				// goBackNew; on other routes it returns true.
				if (url.equals("?themeId=" + themeId + "#!/form")) {
					flag = false;
					new AlertDialogBuilder(RegistrationActivity.this).setMessage("是否退出报名页面?").setNegativeButton("取消", null).setPositiveButton("退出", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							webView.goBackNew();
							dialog.dismiss();
						}
					}).show();
				} else {
					flag = true;
				}
				return flag;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Events are received only while this screen is in the foreground.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void loadData() {
		super.loadData();
		// For themeId 2 this gives ".../signUp.html?themeId=2"; the page chooses its own route,
		// and "#!/" counts as the root below.
		String url = "file://" + FilePaths.getSignUpDir() + File.separator + "signUp.html?themeId=" + themeId;
		setStartURL(url);
		Log.d("signup", "singUp------load----" + url);
		cordovaWebView.loadUrl(startURL.toString());
	}

	/**
	 * 重写中间backbutton 回退到首页 直接finish
	 */
	@Override
	public void goBack() {
		super.goBack();
		try {
			String url = cordovaWebView.getUrl().substring(cordovaWebView.getUrl().indexOf("?"), cordovaWebView.getUrl().length());
			// At the root route the screen finishes; on deeper routes the web view goes back in
			// its history.
			if (url.equals("?themeId=" + themeId + "#!/")) {
				finish();
			} else {
				cordovaWebView.backHistory();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onEventMainThread(SubmitEvent event) {
		Log.d("signup", "----eventBus----");
		String id = event.getId();
		try {
			if ("SetTitle".equals(id)) {
				if (event.getJson() != null) {
					setTitleText(new JSONObject(event.getJson()).getString("title"));
					// The "参赛记录" button shows only on the root route and is hidden on the others.
					String url = cordovaWebView.getUrl().substring(cordovaWebView.getUrl().indexOf("?"), cordovaWebView.getUrl().length());
					if (url.equals("?themeId=" + themeId + "#!/")) {
						setRightBtnText("参赛记录");
					} else {
						hideRightBtn();
					}
				}
			} else if ("CallToPay".equals(id)) {
				if (event.getJson() != null) {
					Log.d("html", "----CallToPay-------" + event.getJson());

					UserInfoBase userInfoBase = getUserInfoBase();
					JSONObject json = new JSONObject(event.getJson());
					JSONObject data = new JSONObject(json.getString("data"));
					double fee = data.getDouble("fee");
					String buyMsg = data.has("buyMsg") ? data.getString("buyMsg") : null;
					// A free sign-up opens the record screen at once and reloads the form.
					if (fee <= 0) {
						showToastSuccess("报名成功");
						MeNavigator.goToRegistRecord(R.string.go_back, themeId, this);
						loadData();
					} else {
						Log.d("html", "----CallToPayyyyyyy-------" + event.getJson());
						PayDetail payDetail = PayDetailBuilder.getInstance().createPayDetail(userInfoBase.getUserId(), userInfoBase.getRealName(), data.getString("matchTitle"),
								"", data.getDouble("fee"), data.getString("goodsName"), 1, 2, data.getString("notifyAddress"), data.getString("orderNo"),
								"", "9", "1", "999", "(" + data.getString("stage") + ")", "比赛赛区：" + data.getString("area") + "   比赛时长："
										+ data.getString("duration") + "分钟", "", buyMsg);
						// The record screen is started just before the payment screen, so payment
						// appears above it, and the result for code 100 returns here.
						MeNavigator.goToRegistRecord(R.string.go_back, themeId, this);
						MeNavigator.goToPay(R.string.go_back, payDetail, this, 100);
						loadData();
					}
				}
			} else if ("ref".equals(id)) {
				loadData();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (data == null) {
				// 没有 data 不做任何操作
			} else {
				switch (requestCode) {
				case 100:
					Log.d("signup", "--------返回---------" + requestCode);
					// A pay_result of 0, also the default, means success; any other value shows
					// failure, and both reload the form.
					int result = data.getIntExtra("pay_result", 0);
					if (result == 0) {
						showToastSuccess("报名成功");
						loadData();
					} else {
						showToastError("报名失败");
						loadData();
					}

					break;
				}
			}
		}
		// Hides the progress bar after any activity result, whatever its code.
		hideMiddleProgressBar();
	}

}
