/*
 * Shows the wrong answers of one submitted work, one question per ViewPager page, with a row of
 * dots marking the selected page. The Answer passed in the intent supplies the title, an optional
 * teacher comment and the work id. loadData fetches the WrongQuestion list with that id, and
 * setupPager builds the pager, fills the shared detail views for question 0 and creates one dot
 * per page. showQuestion switches between the objective panel (types up to 3) and the short-answer
 * panel (types 6 and 7). refreshServiceState then hides the analysis and the model answer unless
 * the application's ServiceDetail reports remaining service time.
 */
package com.caldario.epaper.modules.me.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.epaper.bean.Answer;
import com.caldario.epaper.modules.me.adapter.WrongQuestionPagerAdapter;
import com.caldario.epaper.modules.me.bean.ServiceDetail;
import com.caldario.epaper.modules.me.bean.WrongQuestion;
import com.caldario.epaper.modules.me.dao.MeDao;
import com.caldario.epaper.modules.me.navigation.MeNavigator;
import com.caldario.epaper.util.AuthErrorCallback;
import com.caldario.epaper.util.DialogHelper;
import com.caldario.libs.utils.DeviceUtils;
import com.caldario.mobilelib.listener.RepeatClickListener;
import com.caldario.mobilelib.ui.BaseActivity;
import com.caldario.mobilelib.utils.BackgroundTaskRunner;
import com.caldario.mobilelib.utils.ImageHelper;
import com.caldario.mobilelib.utils.ImageLoaderManager;
import com.caldario.mobilelib.utils.ImageUtils2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyWrongQuesActivity extends BaseActivity {
	private Answer answer;
	private ViewPager viewPager;
	private View wrongChoiceQuesView;// 客观题
	private TextView refAnswerTv;
	private TextView userAnswerTv;
	private ImageView userAnswerIv;

	private TextView analyzeTv;

	private TextView openTipTv;

	private Button toOpenServiceBtn;

	private View noOpenView;

	/**
	 * Shared by loadData, setupPager and showQuestion; each successful load clears it and refills
	 * it.
	 */
	private List<WrongQuestion> wrongQuestions = new ArrayList<WrongQuestion>();
	/**
	 * Index of the dot now selected; it changes only when a dot exists at the newly selected
	 * position.
	 */
	private int currentPage = 0;
	private LinearLayout bottomPointView;

	private View wrongShortQuesView;// 问答题

	private View myWorkLayout;

	private TextView compositionScoreTv;

	private TextView exampleWorkTv;

	/**
	 * Set by the image-loading callbacks; a tap on the answer image opens the image when true and
	 * retries the load when false.
	 */
	private boolean imageLoaded;

	private View progressBar;

	// 图片显示器的配置
	private DisplayImageOptions options;

	@Override
	protected void preCreate() {
		super.preCreate();
		// init and loadData both dereference this Answer, so the screen must be started with this
		// extra.
		answer = (Answer) getIntent().getSerializableExtra("INTENT_FLAG_OBJ");
	}

	@Override
	protected int setView() {
		return R.layout.activity_wrong_question;
	}

	@Override
	protected void findViews() {
		viewPager = (ViewPager) findViewById(R.id.ques_view_pager);

		wrongChoiceQuesView = findViewById(R.id.wrong_choice_ques_view);
		refAnswerTv = (TextView) findViewById(R.id.wrong_ques_ref_answer_tv);
		userAnswerTv = (TextView) findViewById(R.id.wrong_ques_user_answer_tv);
		progressBar = findViewById(R.id.pro_bar_wrong_ques_img);
		userAnswerIv = (ImageView) findViewById(R.id.wrong_ques_user_answer_iv);
		analyzeTv = (TextView) findViewById(R.id.wrong_ques_analyze_tv);

		noOpenView = findViewById(R.id.no_open_view);
		openTipTv = (TextView) findViewById(R.id.open_tip_tv);
		toOpenServiceBtn = (Button) findViewById(R.id.to_open_service);

		wrongShortQuesView = findViewById(R.id.wrong_short_ques_view);
		myWorkLayout = findViewById(R.id.my_work_layout);
		compositionScoreTv = (TextView) findViewById(R.id.my_composition_score);
		exampleWorkTv = (TextView) findViewById(R.id.wrong_example_work_tv);
		bottomPointView = (LinearLayout) findViewById(R.id.wrong_ques_bottom_point_view);

	}

	@Override
	protected void initEvent() {

		toOpenServiceBtn.setOnClickListener(clickListener);
		myWorkLayout.setOnClickListener(clickListener);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Dots exist only after createPageIndicators has run; moving from page 0 to page 2
				// deselects dot 0 and selects dot 2.
				if (bottomPointView.getChildCount() > 0) {
					View v = bottomPointView.getChildAt(currentPage);
					if (null != v) {
						v.setSelected(false);
					}
					v = bottomPointView.getChildAt(position);
					if (null != v) {
						v.setSelected(true);
						currentPage = position;
					}
				}

			}
		});
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.to_open_service) {// 去开通服务
				// Opens the services screen with request code 0 and closes this screen.
				MeNavigator.goToServices(R.string.go_back, MyWrongQuesActivity.this, 0);
				finish();
			} else if (id == R.id.my_work_layout) {
				Object filePath = myWorkLayout.getTag();
				if (filePath != null && !filePath.toString().isEmpty()) {
					ImageHelper.openImage(MyWrongQuesActivity.this, R.string.go_back, filePath.toString());
				} else {
					showToastAlert("资源不存在");
				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request code 0 is the one passed to goToServices; on RESULT_OK the service-dependent
			// views are shown or hidden again.
			case 0:
				refreshServiceState();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void init() {
		setTitleText(answer.getResourceName());

		// The teacher-comment button appears only when the comment is non-empty, and a tap shows
		// that comment in a top notice.
		if (null != answer && null != answer.getComment() && answer.getComment().length() > 0) {
			setRightBtnBG(R.drawable.icon_teacher_comment);
			setRightBtnEnable(true);
			setRightBtnListener(new RepeatClickListener() {

				@Override
				public void avertRepeatOnClick(View v) {
					DialogHelper.showTopNotice(MyWrongQuesActivity.this, answer.getComment());
				}
			});
		}
	}

	@Override
	protected void loadData() {
		showMiddleProgressBar(getTitleText());
		// Requests the wrong questions for this work's id; the callback below receives the list.
		MeDao.getInstance().getMyWrongQuestion(answer.getDoWorkId(),
				new AuthErrorCallback(this, EApplication.getInstance().getUserInfo().getUserId() + "") {

					@Override
					public void success(Object object) {
						// A null result leaves the list empty, so setupPager returns without
						// building a pager.
						List<WrongQuestion> wrongQues = (List<WrongQuestion>) object;
						wrongQuestions.clear();
						if (null != wrongQues)
							wrongQuestions.addAll(wrongQues);
						setupPager();
						hideMiddleProgressBar();
					}

					@Override
					public void failed(int errCode, Object object) {
						// Runs the base failure handling first, then shows the error; the spinner
						// is hidden on both success and failure.
						super.failed(errCode, object);
						showToastError(errCode, object);
						hideMiddleProgressBar();
					}

					@Override
					public void failed(Object object) {
						// Routes the single-argument failure to the two-argument form with error
						// code -1.
						failed(-1, object);
					}
				});
	}

	private void setupPager() {
		// With no wrong questions there are no pages and no dots, and the detail views stay
		// untouched.
		if (wrongQuestions.isEmpty())
			return;

		// The detail views sit outside the pager, so they are filled for the first question before
		// the adapter is set.
		showQuestion(0);

		WrongQuestionPagerAdapter adapter = new WrongQuestionPagerAdapter(this, wrongQuestions);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);

		int pageSize = adapter.getCount();

		// 设置所有ViewPage不销毁
		viewPager.setOffscreenPageLimit(pageSize - 1);

		// Runs after setCurrentItem(0), so dot 0 starts selected; with 4 pages, 4 dots are added.
		createPageIndicators(pageSize);
	}

	/** 刷新界面 */
	public void showQuestion(int position) {
		// Positions outside 0 to size-1 are ignored.
		if (position < 0 || position >= wrongQuestions.size()) {
			return;
		}
		final WrongQuestion wQuestion = wrongQuestions.get(position);
		int qType = wQuestion.getQtype();

		// Types 0 to 3 use the objective panel, and type 3 means the user's answer is an image
		// URL; types other than these and 6 or 7 change no panel but still refresh the service
		// state.
		if (qType <= 3) {

			wrongChoiceQuesView.setVisibility(View.VISIBLE);
			wrongShortQuesView.setVisibility(View.GONE);

			// setText resets the label before the answer is appended, so showing a question again
			// does not pile up text.
			refAnswerTv.setText(R.string.ref_answer);// 参考答案
			String refAnswer = wQuestion.getRefAnswer();
			if (!TextUtils.isEmpty(refAnswer)) {
				SpannableString refAnswerStr = new SpannableString(refAnswer);
				refAnswerStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.score_green)), 0, refAnswerStr.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				refAnswerTv.append(refAnswerStr);
			}
			userAnswerTv.setText(R.string.user_answer);// 我的答案
			// With no user answer the image is hidden and only the label remains.
			if (TextUtils.isEmpty(wQuestion.getUserAnswer())) {
				userAnswerIv.setVisibility(View.GONE);
			} else {
				final String userAnswer = wQuestion.getUserAnswer();
				if (qType == 3) {// 答案为图片
					// Loads the image at once; the tap listener then opens it or reloads it,
					// depending on imageLoaded.
					loadUserAnswerImage(userAnswer);

					userAnswerIv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (imageLoaded) {
								MeNavigator.openImage(MyWrongQuesActivity.this, R.string.go_back, userAnswer);
							} else {
								loadUserAnswerImage(userAnswer);
							}
						}
					});
					userAnswerIv.setVisibility(View.VISIBLE);
				} else {
					SpannableString userAnswerStr = new SpannableString(userAnswer);
					userAnswerStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.score_red)), 0, userAnswerStr.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					userAnswerTv.append(userAnswerStr);
					userAnswerIv.setVisibility(View.GONE);
				}
			}

			String solvingIdea = wQuestion.getSolvingIdea();
			if (!TextUtils.isEmpty(solvingIdea)) {
				// Html.fromHtml turns the HTML into a Spanned, but the formatted getString turns
				// it into plain text, so tags are removed and no styling is kept.
				String quesAnalyze = getString(R.string.question_analyze, Html.fromHtml(solvingIdea));
				analyzeTv.setText(quesAnalyze);
			} else {
				// Clears analysis text that an earlier question left behind.
				analyzeTv.setText("");
			}
		} else if (qType == 6 || qType == 7) {// 问答题
			wrongShortQuesView.setVisibility(View.VISIBLE);
			wrongChoiceQuesView.setVisibility(View.GONE);

			exampleWorkTv.setText(wQuestion.getRefAnswer());

			// The cache key joins the answer URL and the doodle URL, so each pair of answer and
			// annotation has its own merged file.
			final String mergedFilePath = ImageLoaderManager.getInstance().getCachePath(wQuestion.getUserAnswer() + wQuestion.getDoodleUrl());
			myWorkLayout.setTag("file://" + mergedFilePath);
			final File temp = new File(mergedFilePath);
			// The merge runs only when no merged file is cached yet; otherwise the existing file
			// is opened on tap.
			if (!temp.exists()) {
				// 合成答题图片与批注图片，保存到本地
				BackgroundTaskRunner.getInstance().execute(new Runnable() {

					@Override
					public void run() {
						// ImageScaleType.NONE loads both layers without down-scaling before they
						// are merged.
						DisplayImageOptions options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.NONE).build();
						Bitmap bottomBitmap = ImageLoader.getInstance().loadImageSync(wQuestion.getUserAnswer(), options);
						Bitmap topBitmap = ImageLoader.getInstance().loadImageSync(wQuestion.getDoodleUrl(), options);
						// Runs on the background runner because loadImageSync blocks until each
						// bitmap is loaded.
						ImageUtils2.saveMergedBitmap(bottomBitmap, topBitmap, mergedFilePath);
					}
				}, 10);
			}

			// Shows the score followed by the 分 unit, for example 8 becomes "8分".
			compositionScoreTv.setText(wQuestion.getScore() + "分");

		}

		// Runs for every question type, so service-locked content is hidden even when no panel
		// changed.
		refreshServiceState();
	}

	/**
	 * 加载解题过程图片
	 */
	private void loadUserAnswerImage(final String userAnswer) {
		// Requests the image at screen width and at the height given by word_pic_height.
		ImageSize targetSize = new ImageSize(DeviceUtils.getScreenWdith(), getResources().getDimensionPixelSize(R.dimen.word_pic_height));
		// Clears the previous bitmap so a stale image is not shown while the new one loads.
		userAnswerIv.setImageBitmap(null);
		ImageLoader.getInstance().loadImage(userAnswer, targetSize, buildImageOptions(), new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// Marks the load as failed, so the next tap on the image retries instead of
				// opening it.
				imageLoaded = false;
				progressBar.setVisibility(View.GONE);
				showToastError(R.string.load_img_fail);
				if (userAnswerIv != null) {
					userAnswerIv.setImageResource(R.drawable.lib_default_rect_failed);
				}
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				imageLoaded = true;
				progressBar.setVisibility(View.GONE);
				if (userAnswerIv != null) {
					userAnswerIv.setImageBitmap(loadedImage);
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				progressBar.setVisibility(View.GONE);
			}
		});
	}

	private DisplayImageOptions buildImageOptions() {
		// Built once and reused, with memory and disk caching and with placeholder drawables for
		// loading and failure.
		if (options == null) {
			options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.drawable.lib_default_rect).showImageOnFail(R.drawable.lib_default_rect_failed).build();
		}
		return options;
	}

	/** 开通 服务时间刷新 */
	private void refreshServiceState() {
		/** 判断服务是否开通 */
		ServiceDetail sDetail = ((EApplication) getApplication()).getServiceDetail();
		// Service content is shown only when surplus time is above zero; null, zero or a negative
		// value shows the not-opened view.
		if (null != sDetail && sDetail.getSurplusData() > 0) {
			analyzeTv.setVisibility(View.VISIBLE);
			exampleWorkTv.setVisibility(View.VISIBLE);
			noOpenView.setVisibility(View.GONE);
		} else {
			noOpenView.setVisibility(View.VISIBLE);

			analyzeTv.setVisibility(View.GONE);
			exampleWorkTv.setVisibility(View.GONE);
			// With no ServiceDetail the tip is formatted with an empty service name.
			openTipTv.setText(getString(R.string.no_open_to_look_analyze, sDetail == null ? "" : sDetail.getServiceTypeName()));
		}
	}

	/**
	 * 创建底部状态点
	 * 
	 * @param pageSize
	 */
	private void createPageIndicators(int pageSize) {
		// Removes old dots first, so building the pager again does not add duplicates.
		bottomPointView.removeAllViews();
		for (int i = 0; i < pageSize; i++) {
			View v = View.inflate(this, R.layout.item_wrong_ques_point, null);
			// Only the dot matching the pager's current item starts selected.
			v.setSelected(i == viewPager.getCurrentItem() ? true : false);
			// Each dot is 8dp square with 5dp margins on its left and right.
			int w = DeviceUtils.dip2px(8);
			int m = DeviceUtils.dip2px(5);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, w);
			params.setMargins(m, 0, m, 0);
			v.setLayoutParams(params);
			bottomPointView.addView(v, i);
		}
	}
}
