/*
 * Shows the sign-up record page of a local HTML bundle in a Cordova web view and turns its
 * SubmitEvent messages into native title changes and payment. themeId comes from the intent,
 * defaulting to 1, and is placed in the page URL. The screen is registered on EventBus from init
 * until onDestroy. If a payment request arrived, it posts a "ref" SubmitEvent on destroy, which
 * RegistrationActivity handles by reloading while it is registered.
 */
package com.caldario.epaper.modules.me.ui;

import android.content.Intent;
import android.util.Log;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.cordva.BaseHtmlActicity;
import com.caldario.epaper.modules.cordva.SubmitEvent;
import com.caldario.epaper.modules.me.navigation.MeNavigator;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.PayDetailBuilder;
import com.caldario.eventbus.EventBus;
import com.caldario.mobilelib.bean.UserInfoBase;
import com.caldario.mobilepay.bean.PayDetail;

import java.io.File;

import org.json.JSONObject;

public class RegistRecodActivity extends BaseHtmlActicity {

	private int themeId;
	private int userId;
	private String orderNo;
	/**
	 * Set by every CallToPay event, whether the fee is free or paid.
	 */
	private boolean paymentSubmitted = false;

	@Override
	protected void init() {
		super.init();

		setGoBackListener(this);
		EventBus.getDefault().register(this);// 注册eventbus
	}

	@Override
	protected void preCreate() {
		super.preCreate();
		themeId = getIntent().getIntExtra("INTENT_FLAG_TYPE", 1);

	}

	@Override
	protected void loadData() {
		super.loadData();
		// For themeId 3 this gives ".../signUp.html?themeId=3#!/record", the route that goBack
		// treats as the root.
		String url = "file://" + FilePaths.getSignUpDir() + File.separator + "signUp.html?themeId=" + themeId + "#!/record";
		setStartURL(url);
		cordovaWebView.loadUrl(startURL.toString());
	}

	@Override
	protected void onDestroy() {
		if (paymentSubmitted) {
			// Posted before unregistering, so the refresh event is sent while this screen is still
			// registered.
			EventBus.getDefault().post(new SubmitEvent(null, "ref"));
		}
		//反注册eventbus
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	public void onEventMainThread(SubmitEvent event) {

		String id = event.getId();
		try {
			if ("SetTitle".equals(id)) {
				if (event.getJson() != null) {
					setTitleText(new JSONObject(event.getJson()).getString("title"));
				}
			} else if ("CallToPay".equals(id)) {
				paymentSubmitted = true;
				if (event.getJson() != null) {
					Log.d("html", "----CallToPay-------" + event.getJson());

					UserInfoBase userInfoBase = getUserInfoBase();
					JSONObject json = new JSONObject(event.getJson());
					JSONObject data = new JSONObject(json.getString("data"));
					double fee = data.getDouble("fee");
					// A fee of zero or less counts as a finished sign-up: a success toast and a
					// reload, with no payment screen.
					if (fee <= 0) {
						showToastSuccess("报名成功");
						loadData();
					} else {
						userId = (int) userInfoBase.getUserId();
						orderNo = data.getString("orderNo");
						// Only buyMsg is optional; a missing required key makes getString throw,
						// and the catch below ends handling of the event.
						String buyMsg = data.has("buyMsg") ? data.getString("buyMsg") : null;
						PayDetail payDetail = PayDetailBuilder.getInstance().createPayDetail(userInfoBase.getUserId(), userInfoBase.getRealName(), data.getString("matchTitle"),
								"", data.getDouble("fee"), data.getString("goodsName"), 1, 2, data.getString("notifyAddress"), data.getString("orderNo"),
								"", "9", "1", "999", "(" + data.getString("stage") + ")", "比赛赛区：" + data.getString("area") + "   比赛时长："
										+ data.getString("duration") + "分钟", "", buyMsg);
						// Request code 100 matches the case in onActivityResult that reads
						// pay_result.
						MeNavigator.goToPay(R.string.go_back, payDetail, this, 100);
						loadData();
					}
				}
			} 
		} catch (Exception e) {
			// Malformed event JSON is only logged, and the page stays as it is.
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
					// A pay_result of 0, which is also the default, means success; any other value
					// shows failure. The page reloads in both cases.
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
		// Hides the progress bar after any result, including cancelled ones.
		hideMiddleProgressBar();
	}

	/**
	 * 重写中间backbutton
	 */
	@Override
	public void goBack() {
		super.goBack();

		try {
			// Takes the URL from its first "?" to the end; at the record route the screen
			// finishes, otherwise the web view goes back. A URL without "?" makes substring throw,
			// and the catch swallows it.
			String url = cordovaWebView.getUrl().substring(cordovaWebView.getUrl().indexOf("?"), cordovaWebView.getUrl().length());
			if (url.equals("?themeId=" + themeId + "#!/record")) {
				finish();
			} else {
				cordovaWebView.backHistory();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
