/*
 * Hosts a web-based learning record page in the base web view and reacts to events that page posts
 * on the event bus. init builds the start address from stored verification data and the user id,
 * and loadData loads it, or shows the error layout when offline; the retry button runs loadData
 * again. Page events can open older repeat-playback or listen-and-speak screens from local
 * packages, and they start book or work package downloads when files are missing. Other events
 * show a share button or set the title. Events arrive only between the onStart registration and
 * the onStop unregistration.
 */
package com.caldario.epaper.modules.me.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.caldario.epaper.R;
import com.caldario.epaper.application.AppUrls;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.cordva.BaseHtmlActicity;
import com.caldario.epaper.modules.cordva.SubmitEvent;
import com.caldario.epaper.modules.epaper.answer.AnswerManager;
import com.caldario.epaper.modules.epaper.bean.Answer;
import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.modules.epaper.bean.ModuleContent;
import com.caldario.epaper.modules.epaper.bean.ModuleInfo;
import com.caldario.epaper.modules.epaper.bean.WorkAnswers;
import com.caldario.epaper.modules.epaper.util.IntentLauncher;
import com.caldario.epaper.modules.evaluate.bean.RepeatAnswerInfo;
import com.caldario.epaper.modules.evaluate.bean.ShareBean;
import com.caldario.epaper.modules.me.bean.H5DataForOldLearnRecordBean;
import com.caldario.epaper.modules.me.bean.OldReadRecordBean;
import com.caldario.epaper.modules.me.navigation.DownloadManager;
import com.caldario.epaper.modules.scan.bean.EpaperQRInfo;
import com.caldario.epaper.modules.share.ShareDispatcher;
import com.caldario.epaper.modules.share.ShareManager;
import com.caldario.epaper.util.AuthErrorCallback;
import com.caldario.epaper.util.DialogHelper;
import com.caldario.epaper.util.FileHelper;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.VerifyInfoStore;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.epaper.util.download.DownloadTaskManager;
import com.caldario.epaper.widget.ShareDialog;
import com.caldario.eventbus.EventBus;
import com.caldario.libs.utils.NetworkUtils;
import com.caldario.libs.utils.volley.BaseRequest;
import com.caldario.libs.widget.CWToast;
import com.caldario.mobilelib.listener.GoBackListener;
import com.caldario.mobilelib.listener.RepeatClickListener;
import com.caldario.mobilelib.utils.BackgroundTaskRunner;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LearnRecordH5Activity extends BaseHtmlActicity {
	private String title;
	private String url;
	private int type;
	/**
	 * Holds the Answer whose work package downloadWorkThenPlay last fetched. playRepeatAnswers
	 * compares it by reference, so a read that fails again after that download does not start
	 * another download and loop.
	 */
	private Answer downloadedAnswer;

	@Override
	protected int setView() {
		return super.setView();
	}

	Button retryButton;
	LinearLayout errorLayout;
	LinearLayout bookInfoLayout;

	ImageView noNetImage;

	@Override
	protected void findViews() {
		super.findViews();
		retryButton = (Button) findViewById(R.id.btn_try_again);
		errorLayout = (LinearLayout) findViewById(R.id.ll_learn_record_error);
		noNetImage = (ImageView) findViewById(R.id.iv_learn_record_no_net);
		bookInfoLayout = (LinearLayout) findViewById(R.id.ll_book_info);
	}

	public void showErrorView() {
		errorLayout.setVisibility(View.VISIBLE);
		bookInfoLayout.setVisibility(View.GONE);
		noNetImage
				.setImageResource(R.drawable.iv_learn_record_no_net);
	}

	public void showContentView() {
		errorLayout.setVisibility(View.GONE);
		bookInfoLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Dispatches on the event id string, and ids that match no branch are ignored. The payload is
	 * whatever JSON text the page sent with that id.
	 */
	public void onEventMainThread(final SubmitEvent event) {
		Log.d("LearnRecordH5Activity", "onEventMainThread"
				+ "+" + event.getId() + "--Json:" + event.getJson());

		if (event.getId().equals("JumpToOldListen_Speak")) {
			jumpToOldListen(event);
		} else if (event.getId().equals("JumpToOldRead")) {
			jumpToOldRead(event);
		} else if (event.getId().equals("GetComments")) {
			// 评语不在此处展示
		} else if (event.getId().equals("GetShareInfo")) {
			Log.d("LearnRecordH5Activity", "获取到的json" + event.getJson());
			showShareButton(event);
		} else if (event.getId().equals("SetTitle")) {
			// The SetTitle payload must be a JSON object. The title changes only when it has a
			// "title" key, and malformed JSON is logged while the current title stays.
			try {
				String json = event.getJson();
				JSONObject o = new JSONObject(json);
				if (o.has("title")) {
					this.setTitleText(o.getString("title"));
				}
			} catch (Exception e) {
				Log.e("LearnRecordH5Activity", "SetTitle", e);
			}

		}
	}

	/**
	 * The listener captures this event's JSON and parses it into a ShareBean on each tap, not when
	 * the event arrives, so a bad payload shows up only when the button is pressed.
	 */
	private void showShareButton(final SubmitEvent event) {
		showRightBtn();

		setImgRightBtn(R.drawable.fenxiang);
		setImgRightBtnListener(new RepeatClickListener() {

			@Override
			public void avertRepeatOnClick(View v) {
				Gson gson = new Gson();
				Log.d("LearnRecordH5Activity", "获取到的json" + event.getJson());
				ShareBean bean = gson.fromJson(event.getJson(), ShareBean.class);
				ShareDialog dialog = new ShareDialog(LearnRecordH5Activity.this,
						bean);
				dialog.show();
			}
		});
	}

	/**
	 * Copies the page's params into a fresh Answer with the fields that playback and a later
	 * package download need, then hands it to playRepeatAnswers.
	 */
	private void jumpToOldRead(SubmitEvent submitEvent) {
		String json = submitEvent.getJson();
		Gson gson = new Gson();
		OldReadRecordBean bean = gson.fromJson(json, OldReadRecordBean.class);
		OldReadRecordBean.Params params = bean.params;
		Answer answer = new Answer();
		answer.setComment(params.comment);
		answer.setResourceName(params.resourceName);
		answer.setResourceType(params.resourceType);
		answer.setVersionId(params.versionId);
		answer.setParentVersionId(params.parentVersionId);
		answer.setModuleId(params.moduleId);
		answer.setcId(params.cId);
		answer.setDoWorkPackageUrl(params.doWorkPackageUrl);

		playRepeatAnswers(answer);
	}

	/**
	 * Derives the package id from the work package file name, reads the saved answers for it, and
	 * flattens every answer's audio into one ordered list of file URIs before launching playback.
	 * A failed read triggers one download and then a retry.
	 */
	private void playRepeatAnswers(final Answer answer) {
		String doWorkPackageUrl = answer.getDoWorkPackageUrl();
		// When the Answer has no package URL, the local package path is used the same way to
		// derive the id.
		if (TextUtils.isEmpty(doWorkPackageUrl)) {
			doWorkPackageUrl = answer.getDoWorkLocalPath();
		}
		// Takes the text between the last slash and the last dot, for example ".../work/8812.zip"
		// gives "8812".
		String packageId = doWorkPackageUrl.substring(
				doWorkPackageUrl.lastIndexOf("/") + 1,
				doWorkPackageUrl.lastIndexOf("."));
		Type type = new TypeToken<List<WorkAnswers<RepeatAnswerInfo>>>() {
		}.getType();
		String path = FilePaths.getAnswerFilePath(packageId);

		final ArrayList<String> audios = new ArrayList<String>();
		final String bPath = "file://" + FilePaths.getAnswerAudioDir(packageId)
				+ File.separator;

		AnswerManager.getInstance().readAnswers(path, type,
				new AuthErrorCallback(this, EApplication.getInstance().getUserInfo()
						.getUserId()
						+ "") {
					@Override
					public void success(Object object) {
						// The cast holds because readAnswers was given the TypeToken type built
						// above.
						List<WorkAnswers<RepeatAnswerInfo>> bookAnswers = (List<WorkAnswers<RepeatAnswerInfo>>) object;
						// Keeps the audio order: each WorkAnswers entry in turn, and each answer
						// inside it in turn.
						for (int j = 0; j < bookAnswers.size(); j++) {
							List<RepeatAnswerInfo> answers = bookAnswers
									.get(j).getAnswers();
							for (int i = 0; i < answers.size(); i++) {
								RepeatAnswerInfo answerInfo = answers.get(i);
								audios.add(bPath + answerInfo.getAudioUrl());
							}
						}
						// Playback gets a single-resource Module built from the Answer's ids and
						// resource fields.
						Module module = new Module();
						ModuleInfo moduleInfo = new ModuleInfo();
						moduleInfo.setModuleId(answer.getModuleId());
						moduleInfo.setcId(answer.getcId());
						module.setModuleInfo(moduleInfo);
						ArrayList<ModuleContent> modulList = new ArrayList<ModuleContent>();
						ModuleContent moduleContent = new ModuleContent();
						moduleContent.setResourceName(answer.getResourceName());
						moduleContent.setResourceType(answer.getResourceType());
						moduleContent.setVersionId(answer.getVersionId());
						moduleContent.setParentVersionId(answer.getParentVersionId());
						modulList.add(moduleContent);
						module.setResourceList(modulList);
						IntentLauncher.jumpToRepeatPlayback(answer, R.string.go_back, LearnRecordH5Activity.this,
								module, audios);
					}

					@Override
					public void failed(int code, Object object) {
						super.failed(code, object);
						// Trace: on the first failure downloadedAnswer differs, so the package
						// downloads. On success downloadedAnswer is set to this Answer and the
						// read runs again. If that read fails too, the references match and
						// nothing more happens.
						if (downloadedAnswer != answer) {
							downloadWorkThenPlay(answer);
						}
					}

					@Override
					public void failed(Object object) {
						if (downloadedAnswer != answer) {
							downloadWorkThenPlay(answer);
						}
					}
				});
	}

	/**
	 * Opens listen-and-speak only when both the book's catalogue directory and the work package's
	 * main.json exist. Otherwise each missing one starts its own download, possibly both, and this
	 * call opens nothing.
	 */
	private void jumpToOldListen(SubmitEvent event) {
		final String json = event.getJson();
		Gson gson = new Gson();
		final H5DataForOldLearnRecordBean bean = gson.fromJson(json,
				H5DataForOldLearnRecordBean.class);
		final String bookPackagePath = FilePaths.getCatalogueDir(
				bean.params.packageId, bean.params.cId);
		String doWorkPackageUrl = bean.params.doWorkPackageUrl;

		String packageId = doWorkPackageUrl.substring(
				doWorkPackageUrl.lastIndexOf("/") + 1,
				doWorkPackageUrl.lastIndexOf("."));
		// The work package directory is the work root plus the id taken from the package URL's
		// file name, as in playRepeatAnswers.
		final String workPackagePath = FilePaths.getWorkRootDir()
				+ File.separator + packageId;
		final String jsonPath = workPackagePath + File.separator + "main.json";

		File jsonFile = new File(jsonPath);
		File bookPackageFile = new File(bookPackagePath);

		if (bookPackageFile.exists() && jsonFile.exists()) {
			Module module = new Module();
			DownLoadInfo downLoadInfo = new DownLoadInfo();
			downLoadInfo.setBookId(bean.params.packageId);
			downLoadInfo.setChapterId(bean.params.cId);
			ModuleInfo moduleInfo = new ModuleInfo();
			moduleInfo.setModuleId(bean.params.moduleId);
			moduleInfo.setcId(bean.params.cId);
			module.setModuleInfo(moduleInfo);
			ArrayList<ModuleContent> modulList = new ArrayList<ModuleContent>();
			ModuleContent moduleContent = new ModuleContent();
			moduleContent.setResourceFile(jsonPath);
			moduleContent.setResourceName(bean.params.resourceName);
			moduleContent.setResourceType(bean.params.resourceType);
			moduleContent.setVersionId(bean.params.versionId);
			moduleContent.setParentVersionId(bean.params.parentVersionId);
			modulList.add(moduleContent);
			module.setResourceList(modulList);
			IntentLauncher.jumpToListenSpeak(R.string.go_back, this, 2,
					downLoadInfo, module, 0, packageId,
					bean.params.doWorkId,
					bean.params.checkedResource, bean.params.comment);
		} else {
			// The book check runs as a background task. There the directory and the in-progress
			// download record are looked up again, because either may have changed since the first
			// check.
			if (!bookPackageFile.exists()) {
				// 书的内容包不存在,下载
				BackgroundTaskRunner.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						DownLoadInfo curDownloadingInfo = DownloadTaskManager
								.getInstance().getDownloadingInfo(bean.params.packageId,
										bean.params.cId);
						String bookPackagePath = FilePaths.getCatalogueDir(
								bean.params.packageId, bean.params.cId);
						File bookPackageFile = new File(bookPackagePath);
						// A download starts only when nothing is downloading for this book and
						// chapter, the directory is still absent, and no saved download record
						// exists at the book's save path. An existing record gets a "downloading,
						// please wait" toast on the UI thread instead.
						if (curDownloadingInfo == null
								&& !bookPackageFile.exists()) {
							// 既没有下载过，而且没有下载中的
							DownLoadInfo downloadInfo = new DownLoadInfo();
							downloadInfo.setSavePath(DownloadTaskManager
									.getInstance().getSavePath(bean.params.packageId,
											bean.params.cId));
							if (DownloadTaskManager.getInstance().findDownloadInfo(
									downloadInfo) == null) {
								downloadBook(bean.params.workId,
										bean.params.packageId,
										bean.params.cId);
							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(
												LearnRecordH5Activity.this,
												"正在下载作业，请稍候",
												Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					}
				}, 10);
			}
			// The work package is queued through DownloadManager, with its save path derived from
			// the package URL, and a loading toast is shown.
			if (!jsonFile.exists()) {
				// 作业包的json不存在，下载
				DownLoadInfo downLoadInfo = new DownLoadInfo();
				downLoadInfo.setBookId(bean.params.packageId);
				downLoadInfo.setChapterId(bean.params.cId);
				downLoadInfo.setUrl(bean.params.doWorkPackageUrl);
				downLoadInfo.setSavePath(FileHelper
						.getSavePath(bean.params.doWorkPackageUrl));
				downLoadInfo.setStatus(1);
				DownloadManager.getInstance().enqueue(downLoadInfo);
				CWToast.makeText(this, R.string.loading_work, Toast.LENGTH_SHORT, true)
						.setToastType(1).show();
			}
		}
	}

	/**
	 * Reads the title, URL and type extras after the base init. It builds the start address from
	 * the access token, client id, user id and brand id query values. Without verification data it
	 * shows an error and finishes, and the title is still set afterwards.
	 */
	@Override
	protected void init() {
		super.init();

		setValideSource(false);
		Intent intent = getIntent();
		title = intent.getStringExtra("INTENT_FLAG_TITLE");
		url = intent.getStringExtra("INTENT_FLAG_URL");
		type = intent.getIntExtra("INTENT_FLAG_TYPE", -1);
		BaseRequest.VerifyInfo verifyInfoCopy = VerifyInfoStore.getVerifyInfo();
		String startURL = "";
		if (verifyInfoCopy != null) {
			String accessToken = verifyInfoCopy.getAccessToken();
			String clientId = verifyInfoCopy.getClientId();
			String userId = EApplication.getInstance().getUserInfo()
					.getUserId()
					+ "";
			String brandId = EApplication.loadState + "";
			startURL = AppUrls.LEARN_RECORD_URL + "accessToken=" + accessToken + "&clientId="
					+ clientId + "&userId=" + userId + "&brandId=" + brandId;
			// A non-empty URL extra replaces the built address entirely, so none of the credential
			// query values are added to it.
			if (!TextUtils.isEmpty(url)) {
				startURL = url;
			}

			setStartURL(startURL);
		} else {
			showToastError("无法获取用户信息，请重新登录后重试");
			finish();
		}

		if (!TextUtils.isEmpty(title)) {
			setTitleText(title);
		} else {
			setTitleText("学习记录");
		}

		// The title bar's back action goes through onBackPressed, so both ways back send the
		// broadcast and set the result.
		setGoBackListener(new GoBackListener() {
			@Override
			public void goBack() {
				LearnRecordH5Activity.this.onBackPressed();
			}
		});
	}

	/**
	 * Sends the homework status change broadcast and sets RESULT_OK on every back press. It then
	 * calls finish, which may only step back in web history, so the broadcast and result are also
	 * sent then.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent("BROADCAST_HOME_WORK_STATUS_CHANGE_MSG");
		sendBroadcast(intent);// 发送作业状态变化的广播

		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	protected void loadData() {
		// init finishes the screen without a start URL when there is no login; nothing to load then.
		if (startURL != null && NetworkUtils.isOnline()) {
			showContentView();
			webView.loadUrl(startURL.toString());
		} else {
			// Covers both no start address and no network, and shows the no-network image. The
			// retry button calls loadData again.
			showErrorView();
		}
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		retryButton.setOnClickListener(retryClickListener);
	}

	/**
	 * Any RuntimeException thrown by loadData is caught and dropped here, leaving the current view
	 * as it is.
	 */
	View.OnClickListener retryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			final int i = view.getId();
			if (i == R.id.btn_try_again) {
				try {
					loadData();
				} catch (RuntimeException e) {
				}

			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// Must pair with the unregister in onStop, so page events are handled only while the
		// screen is started.
		EventBus.getInstance().register(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getInstance().unregister(this);
	}

	/**
	 * When the web view has history, this goes back one page and hides the share button, which
	 * belonged to the page being left, instead of closing. Every caller, including onBackPressed
	 * and the no-login path in init, goes through this check.
	 */
	@Override
	public void finish() {
		if (webView.canGoBack()) {
			webView.goBack();
			hideRightBtn();
		} else {
			super.finish();
		}
	}

	/**
	 * Asks for the book chapter's download info, then builds a task from it. An empty download URL
	 * only shows an error toast. A size warning takes priority, then the task is added directly on
	 * Wi-Fi, and otherwise a non-Wi-Fi dialog is shown with the task.
	 */
	private void downloadBook(String workId, String bookId, String chapterId) {
		AnswerManager.getInstance().getEpaperQRInfo(bookId, chapterId,
				new AuthErrorCallback(this, EApplication.getInstance().getUserInfo()
						.getUserId()
						+ "") {
					@Override
					public void success(Object object) {
						EpaperQRInfo qrInfo = (EpaperQRInfo) object;
						String url = qrInfo.getDownLoadUrl();
						if (TextUtils.isEmpty(url)) {
							showToastError(R.string.no_download_url);
						} else {
							final DownLoadInfo info = new DownLoadInfo();
							info.setBookId(qrInfo.getPackageId());
							info.setBookName(qrInfo.getPackageName());
							info.setIconUrl(qrInfo.getPackageCover());
							info.setChapterId(qrInfo.getcId());
							info.setChapterName(qrInfo.getcName());
							info.setUrl(url);
							info.setSavePath(FileHelper.getSavePath(url));
							info.setStatus(1);

							String fileSizeStr = qrInfo.getFileSize();
							String size = "";
							if (!TextUtils.isEmpty(fileSizeStr)) {
								// The size is the text before the first space, for example "12.5
								// MB" gives "12.5". A value with no space leaves the size unset.
								if (fileSizeStr.contains(" ")) {
									size = fileSizeStr.split(" ")[0];
									info.setSize(size);
								}
							}
							if (DialogHelper.shouldWarnSize(info)) {
								DialogHelper.showSizeWarning(LearnRecordH5Activity.this, info.getSize());
							} else {
								if (NetworkUtils.isWifiOnline()) {
									DownloadTaskManager.getInstance().addTask(info);
								} else {
									DialogHelper.showNonWifiDialog(LearnRecordH5Activity.this, info);
								}
							}
						}
					}

					@Override
					public void failed(int code, Object object) {
						super.failed(code, object);
					}

					@Override
					public void failed(Object object) {
					}
				});
	}

	/**
	 * Shows a progress indicator for the download. Each outcome hides it, and only success marks
	 * this Answer as downloaded and runs playRepeatAnswers again.
	 */
	private void downloadWorkThenPlay(final Answer answer) {
		final DownLoadInfo info = createDownloadInfo(answer);
		showCricleProgress(R.string.loading_work);
		DownloadManager.getInstance().startDownload(info,
				new AuthErrorCallback(this, EApplication.getInstance().getUserInfo()
						.getUserId()
						+ "") {
					@Override
					public void failed(int code, Object object) {
						super.failed(code, object);
						hideCricleProgress();
					}

					@Override
					public void failed(Object object) {
						hideCricleProgress();
					}

					@Override
					public void success(Object object) {
						hideCricleProgress();
						downloadedAnswer = answer;
						playRepeatAnswers(answer);
					}
				});
	}

	/**
	 * The book id and chapter id come from the Answer, and the save path is derived from the work
	 * package URL by FileHelper.
	 */
	private DownLoadInfo createDownloadInfo(Answer answer) {
		final DownLoadInfo info = new DownLoadInfo();
		info.setBookId(answer.getPackageId());
		info.setChapterId(answer.getcId());
		info.setUrl(answer.getDoWorkPackageUrl());
		info.setSavePath(FileHelper.getSavePath(answer.getDoWorkPackageUrl()));
		info.setStatus(1);
		return info;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Gives ShareManager a hook each time this screen returns to the foreground.
		ShareManager.getInstance().handleResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only these two request codes are forwarded to ShareDispatcher. The base handling still
		// runs for every result.
		if (requestCode == 10103
				|| requestCode == 10104) {
			ShareDispatcher.getInstance().onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
