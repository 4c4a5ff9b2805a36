/*
 * Ranking screen shown in a web view. loadData builds the ranking URL from the intent's content
 * id, the stored client id and the current user id, loads it, and makes the back action finish
 * with RESULT_OK. The activity registers on the EventBus in initEvent and unregisters in
 * onDestroy. A "GetShareInfo" SubmitEvent reveals a right-hand share button that turns the event's
 * JSON into a ShareBean and opens a ShareDialog.
 */
package com.caldario.epaper.modules.evaluate.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.caldario.epaper.R;
import com.caldario.epaper.application.AppUrls;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.cordva.BaseHtmlActicity;
import com.caldario.epaper.modules.cordva.SubmitEvent;
import com.caldario.epaper.modules.evaluate.bean.ShareBean;
import com.caldario.epaper.modules.share.ShareManager;
import com.caldario.epaper.util.VerifyInfoStore;
import com.caldario.epaper.widget.ShareDialog;
import com.caldario.eventbus.EventBus;
import com.caldario.libs.utils.CWLog;
import com.caldario.libs.utils.volley.BaseRequest;
import com.caldario.mobilelib.callback.GoBackListener;
import com.caldario.mobilelib.callback.RepeatClickListener;
import com.google.gson.Gson;

/**
 * 功能：排行榜
 * 
 */
public class RankingActivity extends BaseHtmlActicity {

	/**
	 * Stays null when no verify info is stored; string concatenation then puts "null" into the
	 * URL.
	 */
	private String clientId;
	private String contentId;
	private String title;
	Gson gson = new Gson();

	@Override
	protected void init() {
		super.init();
		setValideSource(false);
		setTitleText("排行榜");
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		EventBus.getInstance().register(this);
	}

	@Override
	protected void loadData() {
		super.loadData();
		BaseRequest.VerifyInfo verifyInfo = VerifyInfoStore.getVerifyInfo();
		if (verifyInfo != null) {
			clientId = verifyInfo.getClientId();
		}

		Intent intent = getIntent();
		contentId = intent.getStringExtra("INTENT_FLAG_CONTENTID");
		title = intent.getStringExtra("INTENT_FLAG_TITLE");
		// An empty or missing title falls back to the default ranking caption.
		if (!TextUtils.isEmpty(title)) {
			setTitleText(title);
		} else {
			setTitleText("排行榜");
		}

		String userId = EApplication.getInstance().getUserInfo().getUserId()
				+ "";

		// Parameters are appended directly after rankingUrl without encoding, so rankingUrl must
		// already end where a query parameter can start.
		setStartURL(AppUrls.rankingUrl + "contentId=" + contentId + "&clientId="
				+ clientId + "&userId=" + userId + "&brandId="
				+ EApplication.loadState + "&pageType=1");

		CWLog.i("排行榜url:", startURL.toString());

		webView.loadUrl(startURL.toString());

		// The web view's own back action also finishes with RESULT_OK, the same as onBackPressed.
		setGoBackListener(new GoBackListener() {

			@Override
			public void goBack() {
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	public void onEventMainThread(final SubmitEvent event) {
		// Only this event id is handled. It sets up the button; the dialog opens only when the
		// button is tapped.
		if (event.getId().equals("GetShareInfo")) {
			showShareDialog(event);
		}
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Share state is reset on every resume.
		ShareManager.getInstance().resetState();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getInstance().unregister(this);
	}

	private void showShareDialog(final SubmitEvent event) {
		showRightBtn();
		setImgRightBtn(R.drawable.fenxiang);
		setImgRightBtnListener(new RepeatClickListener() {

			@Override
			public void avertRepeatOnClick(View v) {
				try {
					// The JSON is parsed on each tap, the module id is forced to -1, and the title
					// falls back as in loadData. Any exception ends the tap without a dialog.
					ShareBean shareBean = gson.fromJson(event.getJson(),
							ShareBean.class);
					shareBean.moduleId = -1;
					shareBean.setTitle(TextUtils.isEmpty(title) ? "排行榜" : title);
					new ShareDialog(RankingActivity.this, shareBean).show();
				} catch (Exception e) {
				}
			}
		});
	}

}
