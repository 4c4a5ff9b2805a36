/*
 * Shows the score result of an online answer and lets the user share it, open a ranking or open a
 * detail web page. init reads the score, time, ids and a ModuleContent from the launching Intent
 * and fills a ScoreResultPage. onClick then sends each button to the ranking screen, the detail
 * page or one of four share methods. Every share method builds a ShareMsgObj whose link comes from
 * UrlBuilder using moduleContent's version ids and doWorkId. finish may broadcast the result back,
 * and onActivityResult passes some request codes to ShareDispatcher.
 */
package com.caldario.epaper.modules.onlineanswer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.caldario.epaper.R;
import com.caldario.epaper.application.AppUrls;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.epaper.bean.ModuleContent;
import com.caldario.epaper.modules.epaper.util.ListenSpeakUtil;
import com.caldario.epaper.modules.me.navigation.MeNavigator;
import com.caldario.epaper.modules.me.navigation.ScoreFormatter;
import com.caldario.epaper.modules.share.ShareCallback;
import com.caldario.epaper.modules.share.ShareDispatcher;
import com.caldario.epaper.modules.share.ShareManager;
import com.caldario.epaper.modules.share.bean.ShareMsgObj;
import com.caldario.epaper.util.EpaperConstants;
import com.caldario.epaper.util.FileHelper;
import com.caldario.epaper.util.ScoreTextUtil;
import com.caldario.epaper.util.UrlBuilder;
import com.caldario.epaper.widget.ScoreResultPage;
import com.caldario.mobilelib.ui.BaseActivity;

public class OnlineAnswerResultActivity extends BaseActivity implements
		View.OnClickListener{

	ScoreResultPage scoreResultPage;
	ImageView shareWeixinFriendButton;
	ImageView shareWeixinButton;
	ImageView shareQqButton;
	ImageView shareQqZoneButton;

	/**
	 * Read from INTENT_FLAG_TYPE, with -1 when absent. A value of 1 shows the rank row and makes
	 * finish broadcast; 2 hides the row; any other value leaves the row as the layout sets it.
	 */
	private int displayType;
	/**
	 * Full score from INTENT_FLAG_WORK_SCORE, used both as the page's total and as its score text.
	 */
	public float workScore;
	private int workTime;
	/**
	 * The score the user got; it is shown on the page, put into every share text and sent in the
	 * finish broadcast.
	 */
	private float actualScore;
	private String answerId;
	/**
	 * Chooses result mode 4 instead of 2 in updateResult, and status 17 instead of 1 in the finish
	 * broadcast.
	 */
	private boolean subjective;

	private ModuleContent moduleContent;
	/**
	 * Appended to every share URL and to the detail URL; it is null if the launching Intent lacks
	 * the extra.
	 */
	String doWorkId;

	@Override
	protected int setView() {
		return R.layout.activity_online_answer_result;
	}

	@Override
	protected void findViews() {
		// initEvent and init use these fields, so they must be assigned here before those methods
		// run.
		scoreResultPage = (ScoreResultPage) this
				.findViewById(R.id.srp_online_answer);
		shareWeixinFriendButton = (ImageView) findViewById(R.id.share_weixin_friend);
		shareWeixinButton = (ImageView) findViewById(R.id.share_weixin);
		shareQqButton = (ImageView) findViewById(R.id.share_qq);
		shareQqZoneButton =(ImageView) findViewById(R.id.share_qq_space);
		hideTitleBar();
	}

	@Override
	protected void initEvent() {
		// The page forwards its rank and check-detail clicks to this activity, which is why
		// onClick also checks rank_linear and btn_check_detail.
		scoreResultPage.setOnToRankListener(this);
		scoreResultPage.setOnCheckDetailListener(this);
		shareWeixinFriendButton.setOnClickListener(this);
		shareWeixinButton.setOnClickListener(this);
		shareQqButton.setOnClickListener(this);
		shareQqZoneButton.setOnClickListener(this);
	}

	@Override
	protected void init() {
		Intent intent =getIntent();
		displayType = intent.getIntExtra("INTENT_FLAG_TYPE", -1);
		// The page's display type is always 3 here, whatever displayType holds.
		scoreResultPage.setDispayType(3);
		workTime = intent.getIntExtra("INTENT_FLAG_WORK_TIME", 0);
		scoreResultPage.setWorkTime(ListenSpeakUtil.formatDuration(this, workTime));
		workScore = intent.getFloatExtra("INTENT_FLAG_WORK_SCORE",0.0f);
		actualScore = intent.getFloatExtra("INTENT_FLAG_ACTUAL_SCORE", 0.0f);
		// String concatenation of a float gives Java's form, so 85f becomes "85.0" before
		// ScoreTextUtil formats it.
		scoreResultPage.setScoreText(ScoreTextUtil.formatScoreText(""+workScore));
		subjective = intent.getBooleanExtra("INTENT_FLAG_SUBJECTIVE", false);
		answerId = intent.getStringExtra("INTENT_FLAG_ID");
		// If this extra is missing, moduleContent stays null, yet loadData, the ranking jump and
		// all share paths call methods on it.
		moduleContent = (ModuleContent) intent.getSerializableExtra("INTENT_FLAG_OBJ");
		doWorkId = intent.getStringExtra("INTENT_FLAG_DO_WORK_ID");
		//满分
		scoreResultPage.setToalScore(workScore);
		if(subjective){
			// For example, an actualScore of 7.5f is passed as "7.5".
			scoreResultPage.updateResult(true, actualScore+"", 4);  
		}else{
			scoreResultPage.updateResult(true, actualScore+"", 2);  
		}
        
		if(displayType == 1){
			scoreResultPage.setRankLinIsVis(View.VISIBLE);
		}else if(displayType == 2){
			scoreResultPage.setRankLinIsVis(View.GONE);
		}
        disableUnavailableQqShare();
        setValideSource(false);
	}

	@Override
	protected void loadData() {
		scoreResultPage.setTitleText(moduleContent.getResourceName());
	}
	public void disableUnavailableQqShare(){
		// With no QQ app id, both QQ buttons get the "unstalled" icons and are disabled, so their
		// clicks never reach onClick.
		if (TextUtils.isEmpty(EpaperConstants.qqAppId)) {
			shareQqButton.setImageResource(R.drawable.share_qq_unstalled);
			shareQqZoneButton.setImageResource(R.drawable.share_qq_space_unstalled);
			shareQqButton.setEnabled(false);
			shareQqZoneButton.setEnabled(false);
		}
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.rank_linear) {
			MeNavigator.goToRanking(R.string.go_back,this, answerId, moduleContent.getResourceName());
		} else if (id == R.id.btn_check_detail) {
			openCheckDetail();
		} else if (id == R.id.share_weixin_friend) {
			// shareToWeixin uses 2 for this button and 1 for the next; 1 keeps the resource name
			// as the title, and 2 swaps title and description.
			shareToWeixin(2);
		} else if (id == R.id.share_weixin) {
			shareToWeixin(1);
		} else if (id == R.id.share_qq) {
			shareToQq();
		} else if (id == R.id.share_qq_space) {
			shareToQqZone();
		}
	}
	/**
	 * The message title is the score sentence, and the local share icon path is passed through
	 * setImg_url; any exception thrown while building or dispatching is caught here.
	 */
	private void shareToQqZone(){
		try {
			ShareMsgObj shareObj = new ShareMsgObj();
			shareObj.setShareType(5);
			shareObj.setImg_url(FileHelper.getOnlineAnswerShareIconPath(this.getApplicationContext()));
			shareObj.setUrl(UrlBuilder.buildShareUrl(this, AppUrls.HOME_URL, moduleContent
					.getVersionId(), moduleContent.getParentVersionId(), doWorkId));
			// The score is formatted by ScoreFormatter and put into speech_word_score; that text
			// is then put into str_share_content.
			String actualScoreStr =  getString(R.string.speech_word_score, ScoreFormatter.formatScore(actualScore));
			shareObj.setMsgTitle(getString(R.string.str_share_content, actualScoreStr));
			ShareDispatcher.getInstance().shareToQzone(this, shareObj);
		} catch (Exception e) {
			
			e.getStackTrace();
		}
	}
	/**
	 * Unlike the QZone share, the title here is the resource name, the score sentence goes in the
	 * description and the icon is set through setLocalImgUrl.
	 */
	private void shareToQq() {
		try {
			ShareMsgObj shareObj = new ShareMsgObj();
			shareObj.setShareType(5);
			shareObj.setMsgTitle(moduleContent.getResourceName());
			shareObj.setLocalImgUrl(FileHelper.getOnlineAnswerShareIconPath(this.getApplicationContext()));
			shareObj.setUrl(UrlBuilder.buildShareUrl(this, AppUrls.HOME_URL, moduleContent
					.getVersionId(), moduleContent.getParentVersionId(), doWorkId));
			String actualScoreStr =  getString(R.string.speech_word_score, ScoreFormatter.formatScore(actualScore));
			String desc = getString(R.string.str_share_content, actualScoreStr);
			shareObj.setMsgDesription(desc);
			ShareDispatcher.getInstance().shareToQQ(this, shareObj);
		} catch (Exception e) {
			e.getStackTrace();
		}
	}

	/**
	 * A callback is registered with ShareManager before sharing, and the thumbnail is decoded from
	 * a drawable on each call. Nothing here catches exceptions, unlike the QQ paths.
	 */
	private void shareToWeixin(int wxType) {
		ShareManager.getInstance().registerCallback(this, new ShareCallback() {

		});

		ShareMsgObj shareObj = new ShareMsgObj();
		shareObj.setWxType(wxType);
		shareObj.setShareType(5);
		Bitmap bmp = BitmapFactory.decodeResource(
                getResources(), R.drawable.onlineanswer_share_icon);
		shareObj.setThunbBmp(bmp);
		shareObj.setUrl(UrlBuilder.buildShareUrl(this, AppUrls.HOME_URL, moduleContent
				.getVersionId(), moduleContent.getParentVersionId(), doWorkId));
		String actualScoreStr = getString(R.string.speech_word_score, ScoreFormatter.formatScore(actualScore));
		String title = moduleContent.getResourceName();
		String desc = getString(R.string.str_share_content, actualScoreStr);
		if (wxType == 1) {
			shareObj.setMsgTitle(title);
			shareObj.setMsgDesription(desc);
		} else {
			shareObj.setMsgTitle(desc);
			shareObj.setMsgDesription(title);
		}
		ShareManager.getInstance().shareToWeixin(shareObj);
	}
	private void openCheckDetail(){
		String home_url = AppUrls.HOME_URL;  
		String clientId= EpaperConstants.sSchemeHost;
		String userId = EApplication.getInstance().getUserInfo().getUserId()+"";
		String brandId = EApplication.loadState+"";
		String versionId = moduleContent.getVersionId();//试卷id
		// Query parameters are joined straight onto HOME_URL, ending with pageType=1.
		String url = home_url+"clientId="+clientId+"&userId="+userId
					+"&brandId="+brandId+"&versionId="+versionId+"&doWorkId="+doWorkId+"&pageType="+1;
		MeNavigator.goToLearnRecordH5(-1, this, R.string.go_back, -1, url, "");//打开网页
	
	}

	@Override
	protected void onResume() {
		// ShareManager is told about the resume before the base class handles it.
		ShareManager.getInstance().onActivityResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void finish(){
		//发广播刷新作业列表
		if(displayType == 1){
			// Status is 1, or 17 for subjective work, and is sent with actualScore before
			// super.finish so that listeners get it while the activity closes.
			Intent intent = new Intent("INTENT_BOACK_REF_WORK");
			int status = 1;
			if(subjective){
				status = 17;
			}
			intent.putExtra("INTENT_FLAG_WORK_STATUS", status);
			intent.putExtra("INTENT_FLAG_ACTUAL_SCORE", actualScore);
			sendBroadcast(intent);
		}
		super.finish();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only these two request codes go to ShareDispatcher, but every result still reaches
		// super.
		if (requestCode == 10103 
				|| requestCode == 10104) {
			ShareDispatcher.getInstance().onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
