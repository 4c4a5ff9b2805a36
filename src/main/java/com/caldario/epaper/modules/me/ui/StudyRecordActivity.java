/*
 * Shows a student's submitted work or study records, chosen by an intent extra, in a paged
 * pull-to-refresh list, and opens a tapped record in a viewer picked by its module and status.
 * Loading runs in two chained steps: loadStudyRecords gets one record set from MeDao, then
 * fetchPagedRecords merges in the server's page of submitted records, marked 101, and onLoadMore
 * appends later pages. Opening a record reads answer-card or audio JSON from the local package;
 * when that read fails or yields nothing, the package is downloaded once and the record reopened,
 * with downloadedAnswer stopping a repeat loop. EventBus Answer events update or remove list
 * items, and network broadcasts toggle the tip view; both registrations made in initEvent are
 * undone in onDestroy.
 */
package com.caldario.epaper.modules.me.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.epaper.answer.AnswerManager;
import com.caldario.epaper.modules.epaper.bean.Answer;
import com.caldario.epaper.modules.epaper.bean.BasePaging;
import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.modules.epaper.bean.ModuleContent;
import com.caldario.epaper.modules.epaper.bean.ModuleInfo;
import com.caldario.epaper.modules.epaper.bean.WorkAnswers;
import com.caldario.epaper.modules.epaper.util.IntentLauncher;
import com.caldario.epaper.modules.evaluate.bean.RepeatAnswerInfo;
import com.caldario.epaper.modules.me.adapter.StudyRecordAdapter;
import com.caldario.epaper.modules.me.navigation.AnswerSubmitManager;
import com.caldario.epaper.modules.me.navigation.DownloadManager;
import com.caldario.epaper.modules.me.navigation.MeNavigator;
import com.caldario.epaper.modules.me.bean.Clazz;
import com.caldario.epaper.modules.me.dao.MeDao;
import com.caldario.epaper.modules.me.dao.db.db.StudyRecordDB;
import com.caldario.epaper.modules.scan.bean.AnswerCard;
import com.caldario.epaper.modules.scan.bean.EpaperQRInfo;
import com.caldario.epaper.modules.scan.navigation.ScanNavigator;
import com.caldario.epaper.modules.viedoexplantion.navigation.VideoExplainNavigator;
import com.caldario.epaper.util.ActivityNavigator;
import com.caldario.epaper.util.AuthErrorCallback;
import com.caldario.epaper.util.DialogHelper;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.FileHelper;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.epaper.util.download.DownloadTaskManager;
import com.caldario.libs.utils.NetworkUtils;
import com.caldario.libs.widget.CWToast;
import com.caldario.eventbus.EventBus;
import com.caldario.mobilelib.bean.Main;
import com.caldario.mobilelib.ui.BaseActivity;
import com.caldario.mobilelib.utils.BackgroundTaskRunner;
import com.caldario.mobilelib.utils.ImageHelper;
import com.caldario.mobilelib.widget.ActionSheet;
import com.caldario.mobilelib.widget.AlertDialogBuilder;
import com.caldario.mobilelib.widget.listview.PullRefreshController;
import com.caldario.mobilelib.widget.listview.PullRefreshListView;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 学习记录 / 已交作业列表
 */

public class StudyRecordActivity extends BaseActivity implements PullRefreshController.PullRefreshListener{
	
	/**
	 * Its refresh and load-more gestures arrive at onRefresh and onLoadMore, because initEvent
	 * registers this activity as the listener.
	 */
	private PullRefreshListView listView;
	/**
	 * The DownloadManager singleton, set in init and used by downloadWork to fetch a record's work
	 * package.
	 */
	private DownloadManager studyManager;
	
	private StudyRecordAdapter adapter;
	/**我的作业的数据源*/
	private ArrayList<Answer> answers = new ArrayList<Answer>();
	/**
	 * Filled by openRepeatAudio and handed to the repeat-audio screen; it is cleared at the start
	 * of each call, so a later open replaces the earlier URLs.
	 */
	private ArrayList<String> audioUrls = new ArrayList<String>();
	/**
	 * One-based page index sent to getMyStudyRecord. It is reset to 1 on refresh, on an OK
	 * activity result and on a submitted-record event, raised before a load-more request and
	 * lowered again if that request fails.
	 */
	private int pageNo = 1;
	
	/**
	 * Placeholder shown when there are no records; its drawable's animation is started while
	 * visible and stopped when hidden.
	 */
	private ImageView noDataView;
	private AnimationDrawable noDataAnimation;
	private TextView tipView;
	/**已交作业类型   0代表我的作业，1代表学习记录 */
	private int recordType;
	
	/**
	 * Kept as a field so SubmitAgainClickListener can dismiss the sheet after handling a tap.
	 */
	private ActionSheet actionDialog;
	/**
	 * A main-looper handler passed to AnswerSubmitManager.submit together with the answer.
	 */
	private Handler uiHandler =new Handler(Looper.getMainLooper());
	/** The record whose package was downloaded last, so its answer card is not fetched twice in a row. */
	private Answer downloadedAnswer;
	
	@Override
	protected void preCreate() {
		super.preCreate();
		Intent intent=getIntent();
		if(intent!=null){
			recordType=intent.getIntExtra("INTENT_FLAG_TYPE", 0);
		}
	}
	
	@Override
	protected int setView() {
		return R.layout.activity_study_record;
	}

	@Override
	protected void findViews() {
		listView = (PullRefreshListView) findViewById(R.id.my_work_submiting_listview);
		noDataView =  (ImageView) findViewById(R.id.no_data);
		// The cast requires the no_data image's drawable to be an AnimationDrawable, or findViews
		// throws ClassCastException.
		noDataAnimation = (AnimationDrawable)noDataView.getDrawable();
		tipView=(TextView) findViewById(R.id.work_submit_tip);
	}
	
	/**
	 * 注册网络广播接收者.<br>
	 */
	private void registerNetworkReceiver() {
		// Listens only for connectivity changes; networkReceiver then updates tipView.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkReceiver, intentFilter);
	}
			
	/**
	 * 注销网络广播接收者.<br>
	 */
	private void unregisterNetworkReceiver() {
		// Called only from onDestroy, paired with the registration made in initEvent.
		if(networkReceiver!=null)
		unregisterReceiver(networkReceiver);
	}

	@Override
	protected void initEvent() {
		// 注册网络状态变化广播
		registerNetworkReceiver();
		// The same tip view can also show the connect_disable text set by networkReceiver, so the
		// click opens class selection only while it shows the no-class text.
		tipView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(getString(R.string.no_class_tip).equals(tipView.getText().toString())){
					MeNavigator.goToChangeClass(R.string.go_back, StudyRecordActivity.this,0,0);
				}
			}
		});
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshListener(this);
		listView.initRefreshView();
		
		// Lets onEventMainThread receive Answer events; unregistered in onDestroy.
		EventBus.getDefault().register(this);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows that hold no Answer give null and are ignored; records from other modules
				// are not opened.
				Answer a = (Answer) parent.getItemAtPosition(position);
				if(a != null){
					int moduleId = a.getModuleId();
					// 只有这些模块的记录可以打开
					if(moduleId == 5 
							||moduleId == 10
							||moduleId == 15
							||moduleId == 123
							||moduleId == 124){
						openRecord(a);
					}
				}
			}
		});
	}

	@Override
	protected void init() {
		// Type 0 gets the answer title and any other value gets the learn-record title.
		if(recordType ==0)
			setTitleText(R.string.answer);
		else
			setTitleText(R.string.learn_record);
		
		studyManager = DownloadManager.getInstance();
		
		// The adapter is given the answers list itself, so each change to answers followed by
		// notifyDataSetChanged is what updates the rows.
		adapter = new StudyRecordAdapter(this, answers);
		listView.setAdapter(adapter);
		
		// The tip is visible only when the application has no default class.
		Clazz defaultClazz = ((EApplication) getBaseApplication()).getDefaultClazz();
		tipView.setText(R.string.no_class_tip);
		tipView.setVisibility(defaultClazz==null?View.VISIBLE:View.GONE);
	}

	@Override
	protected void loadData() {
		// The first load goes through loadStudyRecords, which chains into fetchPagedRecords.
		loadStudyRecords();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Both registrations made in initEvent are undone here.
		super.onDestroy();
		
		EventBus.getDefault().unregister(this);
		//注销网络状态变化广播
		unregisterNetworkReceiver();
	}
	
	/**
	 * This step runs first, and its success always chains into fetchPagedRecords. The progress bar
	 * shown here is hidden by that second call, or here when this step fails.
	 */
	private void loadStudyRecords(){
		// Uses the screen title as the progress text.
		showMiddleProgressBar(getTitleText());
		// The success result is handled inside runOnUiThread because it touches views.
		MeDao.getInstance().queryMyStudyRecord(recordType, new AuthErrorCallback(StudyRecordActivity.this, EApplication.getInstance().getUserInfo().getUserId()+"") {
			
			@Override
			public void failed(int errorCode, Object errorMsg) {
				super.failed(errorCode, errorMsg);
				hideRecordLoading();
			}
			
			@Override
			public void failed(Object errorMsg) {
				hideRecordLoading();
			}
			
			@Override
			public void success(final Object result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The result is expected to be a List of Answer and is cast without a
						// check.
						List<Answer> answerList = (List<Answer>) result;
						if(answerList != null && !answerList.isEmpty()){
							// Sorted by Answer.AnswerComparator before filtering, so the kept
							// records stay in that order.
							Collections.sort(answerList, new Answer.AnswerComparator());
							List<Answer> filterStudyRecords = new ArrayList<Answer>();
							for (Answer a: answerList) {
								// Module 15 records are deleted from the local StudyRecordDB by id
								// and never shown; module 123 records stay stored but are hidden.
								if (a.getModuleId() == 15) {
									StudyRecordDB.deleteDataById(a.get_id()+"");
									continue;
								}
								if(a.getModuleId() != 123)
									filterStudyRecords.add(a);
							}
							// A non-empty result replaces the list wholesale, submitted records
							// included, until fetchPagedRecords merges the server page.
							answers.clear();
							answers.addAll(filterStudyRecords);
							noDataView.setVisibility(View.GONE);
							noDataAnimation.stop();
							adapter.notifyDataSetChanged();
						}else{
							// On an empty result the current answers are left as they are; only
							// the placeholder is shown.
							noDataView.setVisibility(View.VISIBLE);
							noDataAnimation.start();
							
						}
						// Runs in both branches, so the paged fetch always follows a successful
						// first step.
						fetchPagedRecords();
					}
				});
			}
		});
	}
	
	/**
	 * Used by the failure paths of loadStudyRecords; it wraps the view calls in runOnUiThread so
	 * they run on the main thread whatever thread the callback uses.
	 */
	private void hideRecordLoading() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideMiddleProgressBar();
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		});
	}
	
	/**
	 * Breaks the retry loop. For example, a failed card read calls this with answer A,
	 * downloadWork succeeds, sets downloadedAnswer to A and reopens A; if the read fails again, A
	 * equals downloadedAnswer, so the field is cleared and no_resources is shown instead of
	 * downloading again. The comparison is by reference, not equals.
	 */
	private void downloadWorkOnce(Answer answer) {
		if (answer == downloadedAnswer) {
			downloadedAnswer = null;
			showToastError(R.string.no_resources);
		} else {
			downloadWork(answer);
		}
	}
	
	private void downloadWork(final Answer answer){
		// Built from the record's package id, chapter id and package URL.
		final DownLoadInfo down = buildDownLoadInfo(answer);
		showCricleProgress(R.string.loading_work);
		// On success the record is marked as just downloaded and reopened through openRecord,
		// which reads the fresh package; either failure only hides the progress.
		studyManager.startDownload(down, new AuthErrorCallback(StudyRecordActivity.this,EApplication.getInstance().getUserInfo().getUserId()+"") {
			
			@Override
			public void failed(int errorCode, Object errorMsg) {
				super.failed(errorCode, errorMsg);
				hideCricleProgress();
			}
			
			@Override
			public void failed(Object errorMsg) {
				hideCricleProgress();
			}
			
			@Override
			public void success(Object result) {
				hideCricleProgress();
				downloadedAnswer = answer;
				openRecord(answer);
			}
		});
	}
	
	/**
	 * The save path is derived from the package URL, and status is set to 1.
	 */
	private DownLoadInfo buildDownLoadInfo(Answer a){
		DownLoadInfo down = new DownLoadInfo();
		down.setBookId(a.getPackageId());
		down.setChapterId(a.getcId());
		down.setUrl(a.getDoWorkPackageUrl());
		down.setSavePath(FileHelper.getSavePath(a.getDoWorkPackageUrl()));
		down.setStatus(1);
		return down;
	}
	
	/**
	 * A 101 status means submitted: the item is removed using Answer.equals, and page 1 is fetched
	 * again so the server's copy takes its place.
	 */
	public void onEventMainThread(Answer answer){
		if (answer.getSubmitStatus() == 101) {
			answers.remove(answer);
			adapter.notifyDataSetChanged();
			pageNo = 1;
			fetchPagedRecords();
		} else{
			// For other statuses the fields are copied into the instance already in the list,
			// keeping the adapter's object; nothing happens when no equal item is found.
			int index = answers.indexOf(answer);
			if (index >= 0) {
				Answer answer1 = answers.get(index);
				answer1.setSubmitStatus(answer.getSubmitStatus());
				answer1.setProgress(answer.getProgress());
				answer1.setLogInfo(answer.getLogInfo());
				answer1.setWorkAnswers(answer.getWorkAnswers());
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 *      打开答题卡（转场）
	 * @param answer
	 */
	public void openAnswerCard(final Answer answer) {
		// Falls back to the local path when there is no package URL; one of the two must be
		// non-null.
		String zipUrl = answer.getDoWorkPackageUrl();
		if (zipUrl == null) {
			zipUrl = answer.getDoWorkLocalPath();
		}
		// The path must hold a '.' after its last '/'; for example "a/b/abc.zip" gives the name
		// "abc", which locates the answer JSON and resource folder.
		final String zipName = zipUrl.substring(zipUrl.lastIndexOf("/")+1, zipUrl.lastIndexOf("."));
		final ArrayList<String> images = new ArrayList<String>();
		// The TypeToken keeps the generic List type so the JSON reader can build AnswerCard items.
		Type type = new TypeToken<List<AnswerCard>>() {
		}.getType();
		String answerCardJson = FilePaths.getAnswerJsonPath(zipName);
		final String imgPrefix = "file://" + FilePaths.getAnswerResourceDir(zipName) + File.separator;
		AnswerManager.getInstance().readJsonFileAs(answerCardJson, type, new AuthErrorCallback(StudyRecordActivity.this, EApplication.getInstance().getUserInfo().getUserId()+"") {
			
			@SuppressWarnings("unchecked")
			@Override
			public void success(Object answerCards) {
				List<AnswerCard> cardList = (List<AnswerCard>) answerCards;
				for (int i = 0; i < cardList.size(); i++) {
					AnswerCard ac = cardList.get(i);
					images.add(imgPrefix+ac.getContenet());
				}
				// If the card list is empty or cannot be read, the package is downloaded once, and
				// downloadWork then calls openRecord again.
				if (images.size() > 0) {
					// Cleared after a successful read so a later open of the same record may
					// download again if needed.
					downloadedAnswer = null;
					ImageHelper.browseImages(StudyRecordActivity.this, R.string.go_back, images, 0);
				} else {
					downloadWorkOnce(answer);
				}
			}
			
			@Override
			public void failed(int errorCode, Object errorMsg) {
				// Only the errorCode-less failure falls back to downloading; this one hands the
				// error to AuthErrorCallback.
				super.failed(errorCode, errorMsg);
			}
			
			@Override
			public void failed(Object errorMsg) {
				downloadWorkOnce(answer);
			}
		});
	}
	
	/**
	 * 打开学习记录
	 * @param answer
	 */
	private void openRecord(Answer answer) {
		/** 作业状态 8:未识别*/
		int workStatus = answer.getWorkStatus();
		/** 交作业状态： 100未提交，101:已提交*/
		int submitStatus = answer.getSubmitStatus();
		int moduleId = answer.getModuleId();
		ArrayList<String> info = new ArrayList<String>();
		
		//作业未识别
		if (workStatus == 8) {
			info.add(getString(R.string.look_answer_card)); 
			/** 再次拍照跳转 */
			info.add(getString(R.string.camera_again)); 
			// Camera mode 2 is passed along with the record for a new photo.
			ScanNavigator.jumpToCamera(StudyRecordActivity.this,2,answer);
			
		} else if (submitStatus == 100) {		
			if(moduleId == 10){
				info.add(getString(R.string.repeat_audio));
				 openRepeatAudio(answer);	
			}
			else{
				if(moduleId == 5){
					info.add(getString(R.string.look_answer_card)); 
					openAnswerCard(answer);
				}
			}
		} else if (submitStatus != 101) {
			// For module 5 the card is opened and, because this branch continues to
			// showSubmitAgainDialog, the resubmit sheet is shown as well; module 10 gets the sheet
			// only.
			if(moduleId == 5){
				info.add(getString(R.string.look_answer_card)); 
				openAnswerCard(answer);
			}
			else if(moduleId == 10){
				info.add(getString(R.string.repeat_audio)); 
				showSubmitAgainDialog(answer);
				return;
			}
			if (moduleId == 15) { 
				// Module 15 with submit status 4 returns here, so it gets no resubmit sheet.
				if (submitStatus == 4) {
					info.add(getString(R.string.make_score_again)); 
					Module mainInfoAll = new Module();
					DownLoadInfo downloadInfo = new DownLoadInfo();
					downloadInfo.setBookId(answer.getPackageId());
					downloadInfo.setChapterId(answer.getcId());
					
					ModuleInfo moduleInfo = new ModuleInfo();
					moduleInfo.setModuleId(answer.getModuleId());
					moduleInfo.setcId(answer.getcId());
					mainInfoAll.setModuleInfo(moduleInfo);
					
					ModuleContent content = new ModuleContent();
					content.setResourceName(answer.getResourceName());
					content.setResourceType(answer.getResourceType());
					content.setVersionId(answer.getVersionId());
					content.setParentVersionId(answer.getParentVersionId());
					ArrayList<ModuleContent> resourceList = new ArrayList<ModuleContent>();
					resourceList.add(content);
					
					mainInfoAll.setResourceList(resourceList);
					return;
				}
			}
			showSubmitAgainDialog(answer);
			return;
		} else {
			if(moduleId == 5){
				// Example: work status 4, actual score 80 and work score 100 select the
				// wrong-question screen; a full score or any other status selects the answer card.
				int scanType = workStatus == 4 && answer.getActualScore() < answer.getWorkScore()
						? R.string.my_wrong_question : R.string.look_answer_card;
				if (getString(scanType).endsWith(getString(R.string.my_wrong_question))) {
					MeNavigator.goToWrongQuestions(StudyRecordActivity.this, R.string.go_back, answer);
				} else {
					openAnswerCard(answer);
				}
			}
			else if(moduleId == 10){
				info.add(getString(R.string.repeat_audio));
				openRepeatAudio(answer);
			}
		}
		// Records of modules 123, 124 and 15 reach this detail step unless a branch above already
		// returned.
		if (moduleId == 123
				||moduleId == 124
				||moduleId == 15 ) {
			if (info.contains(getString(R.string.make_score_again))) {
				
			} else {
				info.add(getString(R.string.look_detail));
				// Whether the catalogue JSON exists locally decides between opening from disk and
				// downloading the whole chapter.
				String catalogueJson = FilePaths.getCatalogueJsonPath(answer.getPackageId(), answer.getcId());
				File catalogueFile = new File(catalogueJson);
				if (catalogueFile.exists()) {
					String zipName = answer.getDoWorkPackageUrl();
					// For an http URL the name is the last path part without extension, the same
					// form openAnswerCard uses.
					if (!TextUtils.isEmpty(zipName) && zipName.startsWith("http")) {
						zipName = zipName.substring(zipName.lastIndexOf("/")+1, zipName.lastIndexOf("."));
					} else {
						// Module 15 without an http package URL opens the work detail directly,
						// without looking for main.json.
						if (moduleId == 15) {
							DownLoadInfo downloadInfo = new DownLoadInfo();
							downloadInfo.setBookId(answer.getPackageId());
							downloadInfo.setChapterId(answer.getcId());
							downloadInfo.setChapterName(answer.getResourceName());
							Module module = new Module();
							ModuleInfo moduleInfo = new ModuleInfo();
							moduleInfo.setModuleId(answer.getModuleId());
							moduleInfo.setcId(answer.getcId());
							module.setModuleInfo(moduleInfo);
							ModuleContent content = new ModuleContent();
							content.setResourceName(answer.getResourceName());
							content.setResourceType(answer.getResourceType());
							content.setVersionId(answer.getVersionId());
							content.setParentVersionId(answer.getParentVersionId());
							ArrayList<ModuleContent> resourceList = new ArrayList<ModuleContent>();
							resourceList.add(content);
							module.setResourceList(resourceList);
							
							IntentLauncher.startWorkDetail(answer.getComment(),R.string.go_back, this, downloadInfo, module, answer.getCheckedResource(), answer.getDoWorkId(), answer.getResourceName(), workStatus,0);
							return;
						}else{
							// The local path's last part is used, with ".zip" removed;
							// "x/y/abc.zip" and "x/y/abc" both give "abc".
							zipName = answer.getDoWorkLocalPath();
							if (zipName.endsWith(".zip")) {
								zipName = zipName.substring(zipName.lastIndexOf("/")+1, zipName.lastIndexOf("."));
							} else {
								zipName = zipName.substring(zipName.lastIndexOf("/")+1);
							}
						}
					}
					// The record's main.json sits in the work directory under that name; if it is
					// missing, the package is downloaded when a URL exists, or no_resources is
					// shown.
					String jsonPath = FilePaths.getWorkDir() + File.separator + zipName + File.separator + "main.json";
					File file = new File(jsonPath);
					if (file.exists()) {
						DownLoadInfo downloadInfo = new DownLoadInfo();
						downloadInfo.setBookId(answer.getPackageId());
						downloadInfo.setChapterId(answer.getcId());
						downloadInfo.setChapterName(answer.getResourceName());
						Module module = new Module();
						
						ModuleInfo moduleInfo = new ModuleInfo();
						moduleInfo.setModuleId(answer.getModuleId());
						moduleInfo.setcId(answer.getcId());
						module.setModuleInfo(moduleInfo);
						
						ModuleContent content = new ModuleContent();
						content.setResourceFile(jsonPath);
						content.setResourceName(answer.getResourceName());
						content.setResourceType(answer.getResourceType());
						content.setVersionId(answer.getVersionId());
						content.setParentVersionId(answer.getParentVersionId());
						ArrayList<ModuleContent> resourceList = new ArrayList<ModuleContent>();
						resourceList.add(content);
						module.setResourceList(resourceList);
						// Module 15 opens the answer detail screen; 123 and 124 first load the
						// chapter catalogue through loadCatalogueAndOpen.
						if(moduleId != 123
								&&moduleId != 124)
						{
							IntentLauncher.startAnswerDetail(answer, R.string.go_back, this, 2, downloadInfo, module, 0, zipName, answer.getDoWorkId(), answer.getCheckedResource(), answer.getResourceName());
						}
						else
							loadCatalogueAndOpen(downloadInfo, answer);
					} else {
						if (TextUtils.isEmpty(answer.getDoWorkPackageUrl())) {
							showToastError(R.string.no_resources);
						} else {
							downloadWork(answer);
						}
					}
				} else {
					// With the catalogue missing, Wi-Fi downloads at once, mobile data asks first,
					// and no connection shows a toast.
					if (NetworkUtils.isWifiOnline()) {
						downloadAndOpenRecord(answer);
					} else if (NetworkUtils.isOnline()) {
						confirmMobileDownload(StudyRecordActivity.this, answer);
					} else {
						CWToast.makeText(this, R.string.connect_disable, Toast.LENGTH_LONG, true).setToastType(0).show();
					}
				}
			}
		}
	}

	/**
	 * Only the positive button downloads; the negative button has no listener and just closes the
	 * dialog, as does a touch outside.
	 */
	public void confirmMobileDownload(final Activity context, final Answer answer) {
		final AlertDialogBuilder dialog = new AlertDialogBuilder(context);
		dialog.setMessage(R.string.is_wifi_hint);
		dialog.setPositiveButton(R.string.continuation_download, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface paramDialogInterface, int paramInt) {
				downloadAndOpenRecord(answer);
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(R.string.cancel_download, null);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	/**
	 * The lookup task uses only book id, chapter id and the isEqualsWork flag; if
	 * DownloadTaskManager already has such a task, no new request is made and the loading screen
	 * opens directly.
	 */
	private void downloadAndOpenRecord(final Answer answer) {
		showMiddleProgressBar(getTitleText());
		DownLoadInfo down = new DownLoadInfo();
		down.setBookId(answer.getPackageId());
		down.setChapterId(answer.getcId());
		down.setIsEqualsWork(true);
		if (DownloadTaskManager.getInstance().findTask(down) == null) {
			// The server returns an EpaperQRInfo describing the package, whose download URL
			// becomes the new task.
			AnswerManager.getInstance().fetchByIdAndName(
					answer.getPackageId(), answer.getcId(), new AuthErrorCallback(StudyRecordActivity.this, EApplication.getInstance().getUserInfo().getUserId()+"") {
						
						@Override
						public void failed(int errorCode, Object errorMsg) {
							super.failed(errorCode, errorMsg);
							hideMiddleProgressBar();
							DialogHelper.showErrorDialog(StudyRecordActivity.this, errorMsg);
						}
						
						@Override
						public void failed(Object errorMsg) {
							hideMiddleProgressBar();
							DialogHelper.showErrorDialog(StudyRecordActivity.this, errorMsg);
						}
						
						@Override
						public void success(Object result) {
							hideMiddleProgressBar();
							EpaperQRInfo pack = (EpaperQRInfo) result;
							String downLoadUrl = pack.getDownLoadUrl();
							if (TextUtils.isEmpty(downLoadUrl)) {
								showToastError(R.string.no_download_url);
							} else {
								DownLoadInfo downloadInfo = new DownLoadInfo();
								downloadInfo.setBookId(pack.getPackageId());
								downloadInfo.setBookName(pack.getPackageName());
								downloadInfo.setIconUrl(pack.getPackageCover());
								downloadInfo.setChapterId(pack.getcId());
								downloadInfo.setChapterName(pack.getcName());
								downloadInfo.setUrl(downLoadUrl);
								downloadInfo.setSavePath(FileHelper.getSavePath(downLoadUrl));
								downloadInfo.setStatus(1);
								// A size such as "12.5 MB" is stored as "12.5"; a size with no
								// space leaves the size unset.
								String size = pack.getFileSize();
								if (!TextUtils.isEmpty(size) && size.contains(" ")) {
									downloadInfo.setSize(size.split(" ")[0]);
								}
								// The task starts, and the loading screen opens, only when
								// DialogHelper finds enough storage.
								if (DialogHelper.isStorageNotEnough(downloadInfo)) {
									DialogHelper.showStorageNotEnoughDialog(StudyRecordActivity.this, downloadInfo.getSize());
								} else {
									DownloadTaskManager.getInstance().startTask(downloadInfo);
									MeNavigator.goToLoadingFile(StudyRecordActivity.this,R.string.go_back);
								}
							}
						}
					});
		} else {
			hideMiddleProgressBar();
			MeNavigator.goToLoadingFile(StudyRecordActivity.this,R.string.go_back);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result reloads the whole list from page 1; other results change nothing.
		if (resultCode == Activity.RESULT_OK) {
			pageNo = 1;
			loadStudyRecords();
		}
	}
	
	/**
	 * Derives the package name the same way as openAnswerCard, so the same path rules apply.
	 */
	private void openRepeatAudio(final Answer answer){
		String zipUrl = answer.getDoWorkPackageUrl();
		if (zipUrl == null) {
			zipUrl = answer.getDoWorkLocalPath();
		}
		final String zipName = zipUrl.substring(zipUrl.lastIndexOf("/")+1, zipUrl.lastIndexOf("."));
		Type type = new TypeToken<List<WorkAnswers<RepeatAnswerInfo>>>() {
		}.getType();
		String answerCardJson = FilePaths.getAnswerJsonPath(zipName);
		audioUrls.clear();
		final String audioUrlPrefix = "file://" + FilePaths.getAnswerResourceDir(zipName) + File.separator;
		AnswerManager.getInstance().readJsonFileAs(answerCardJson, type, new AuthErrorCallback(StudyRecordActivity.this, EApplication.getInstance().getUserInfo().getUserId()+"") {
			
			@SuppressWarnings("unchecked")
			@Override
			public void success(Object answerCards) {
				List<WorkAnswers<RepeatAnswerInfo>> cardList = (List<WorkAnswers<RepeatAnswerInfo>>) answerCards;
				// Audio answers are flattened in order; for example two WorkAnswers holding 3 and
				// 2 answers give 5 URLs.
				for (int j = 0; j < cardList.size(); j++) {
					List<RepeatAnswerInfo> list = cardList.get(j).getAnswers();
					for (int i = 0; i < list.size(); i++) {
						RepeatAnswerInfo ac = list.get(i);
						audioUrls.add(audioUrlPrefix + ac.getAudioUrl());
					}
				}
				// The repeat-audio screen is given a Module holding one ModuleContent built from
				// the record.
				Module content = new Module();
				ModuleInfo moduleInfo = new ModuleInfo();
				moduleInfo.setModuleId(answer.getModuleId());
				moduleInfo.setcId(answer.getcId());
				content.setModuleInfo(moduleInfo);
				ModuleContent modContent = new ModuleContent();
				modContent.setResourceName(answer.getResourceName());
				modContent.setResourceType(answer.getResourceType());
				modContent.setVersionId(answer.getVersionId());
				modContent.setParentVersionId(answer.getParentVersionId());
				ArrayList<ModuleContent> resourceList = new ArrayList<ModuleContent>();
				resourceList.add(modContent);
				content.setResourceList(resourceList);
				// Cleared on success so a later open of the same record may download again.
				downloadedAnswer = null;
				IntentLauncher.startRepeatAudio(answer, R.string.go_back, StudyRecordActivity.this, content, audioUrls);
			}
			
			@Override
			public void failed(int errorCode, Object errorMsg) {
				super.failed(errorCode, errorMsg);
				// A read failure falls back to downloading the package once, which reopens the
				// record on success.
				downloadWorkOnce(answer);
			}
			
			@Override
			public void failed(Object errorMsg) {
				downloadWorkOnce(answer);
			}
		});
	}
	
	/**
	 * Requests pages of 20 for the current pageNo and record type, passing EApplication.loadState.
	 */
	private void fetchPagedRecords() {
		MeDao.getInstance().getMyStudyRecord(EApplication.loadState, recordType, pageNo, 20, 
				new AuthErrorCallback(StudyRecordActivity.this, EApplication.getInstance().getUserInfo().getUserId()+"") {
			
			@Override
			public void failed(Object errorMsg) {
				hideMiddleProgressBar();
				listView.stopLoadMore();
				listView.stopRefresh();
				if(errorMsg instanceof AuthFailureError) {
					ActivityNavigator.jumpToLogin(StudyRecordActivity.this);
				}
			}

			@Override
			public void success(Object result) {
				BasePaging<Answer> basePaging = (BasePaging<Answer>) result;
				ArrayList<Answer> pageList = (ArrayList<Answer>) basePaging.getPageList();
				// Copies into a CopyOnWriteArrayList because its iterator works on a snapshot, so
				// removing inside the loop below does not throw ConcurrentModificationException.
				CopyOnWriteArrayList<Answer> list = new CopyOnWriteArrayList<Answer>();
				list.addAll(answers);
				
				// Every server item is marked 101, earlier 101 items are dropped and the page is
				// appended after the rest; an empty or null page leaves the merged list unchanged.
				if(pageList!=null&&!pageList.isEmpty()){
					for (Answer e : pageList) {
						e.setSubmitStatus(101);
					}
					// 去掉旧的已提交记录，用服务器返回的替换
					for (Answer a : list) {
						if (a.getSubmitStatus() == 101) {
							list.remove(a);
						}
					}
					list.addAll(pageList);
				}
				
				List<Answer> filterStudyRecords = new ArrayList<Answer>();
				for (Answer a: list) {
					if(a.getModuleId() != 123)
						filterStudyRecords.add(a);
				}
				answers.clear();
				answers.addAll(filterStudyRecords);
				adapter.notifyDataSetChanged();
				
				
				// Emptiness is judged on the merged list before the module 123 filter.
				if (list.isEmpty()) {
					noDataView.setVisibility(View.VISIBLE);
					noDataAnimation.start();
				} else {
					noDataView.setVisibility(View.GONE);
					noDataAnimation.stop();
				}
				// The page is written to StudyRecordDB on a background runner, so the UI does not
				// wait for the database.
				final ArrayList<Answer> finalPageList = pageList;
				BackgroundTaskRunner.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						StudyRecordDB.reFillCompeletedList(recordType, finalPageList);
					}
				}, 10);
				listView.stopRefresh();
				listView.stopLoadMore();
				// Load more stays enabled while the returned page number is below the page count,
				// e.g. page 1 of 3.
				listView.setPullLoadEnable(basePaging.getPage() < basePaging.getPageCount());
				hideMiddleProgressBar();
			}

			@Override
			public void failed(int errorCode, Object errorMsg) {
				super.failed(errorCode, errorMsg);
				showToastError(errorCode, errorMsg);
				listView.stopRefresh();
				listView.stopLoadMore();
				hideMiddleProgressBar();
			}
		});
	}

	@Override
	public void onRefresh() {
		// A pull-down restarts the whole two-step load from page 1.
		pageNo = 1;
		loadStudyRecords();
	}

	@Override
	public void onLoadMore() {
		// The page number is raised before the request and lowered in both failure paths, so a
		// failed request can be retried for the same page.
		++pageNo;
		MeDao.getInstance().getMyStudyRecord(EApplication.loadState, recordType, pageNo, 20, new AuthErrorCallback(StudyRecordActivity.this, EApplication.getInstance().getUserInfo().getUserId()+"") {
			@Override
			public void failed(Object errorMsg) {
				--pageNo;
				listView.stopRefresh();
				listView.stopLoadMore();
			}
			
			@Override
			public void success(Object result) {
				BasePaging<Answer> basePaging = (BasePaging<Answer>) result;
				ArrayList<Answer> pageList = (ArrayList<Answer>) basePaging.getPageList();
				// Appended items are marked submitted like the paged fetch, but are added without
				// replacing earlier items.
				for (Answer e : pageList) {
					e.setSubmitStatus(101);
				}
				noDataView.setVisibility(View.GONE);
				noDataAnimation.stop();
				
				List<Answer> filterStudyRecords = new ArrayList<Answer>();
				for (Answer a: pageList) {
					if(a.getModuleId() != 123)
						filterStudyRecords.add(a);
				}
				
				
				answers.addAll(filterStudyRecords);
				adapter.notifyDataSetChanged();
				listView.stopRefresh();
				listView.stopLoadMore();
				// Here load more stays enabled only when a full page came back; 20 items keep it
				// on, 7 turn it off.
				listView.setPullLoadEnable(pageList.size() >= 20);
			}

			@Override
			public void failed(int errorCode, Object errorMsg) {
				super.failed(errorCode, errorMsg);
				--pageNo;
				showToastError(errorCode, errorMsg);
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		});
	}
	
	
	
	/**
	 * Acts only when a default class exists, so the no-class tip is never replaced; otherwise a
	 * connection hides the tip and no connection shows connect_disable in it.
	 */
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(
        				Context.CONNECTIVITY_SERVICE);
        		NetworkInfo activeNetInfo = connectivityManager
        				.getActiveNetworkInfo();
        		
        		if(((EApplication) getBaseApplication()).getDefaultClazz()!=null){
	        		if (activeNetInfo != null && activeNetInfo.isAvailable()) {
	        			tipView.setVisibility(View.GONE);
	        		} else {
	        			tipView.setText(R.string.connect_disable);
						tipView.setVisibility(View.VISIBLE);
	        		}
        		}
            }
        }
    };
    
    /**
     * Shows a two-item sheet, resubmit and cancel, and gives both items the same listener, which
     * tells them apart by button text.
     */
    private void showSubmitAgainDialog(Answer answer) {
		actionDialog = new ActionSheet(this);
		actionDialog.setHighlightColor(getResources().getColor(R.color.green));
		actionDialog.setNormalColor(getResources().getColor(R.color.gray));
		ArrayList<String> info = new ArrayList<String>();
		info.add(getString(R.string.submit_again));
		info.add(getString(android.R.string.cancel));
		actionDialog.setItems(info);
		ArrayList<View.OnClickListener> ls = new ArrayList<View.OnClickListener>();
		SubmitAgainClickListener onLookClickListener = new SubmitAgainClickListener(answer);
		
		for (int i = 0; i < info.size(); i++) {
			ls.add(onLookClickListener);
		}
		actionDialog.setItemListeners(ls);
		actionDialog.show();
	}
    
    /**
     * Holds the record for the sheet; only a tap on the resubmit text starts the file checks and
     * submission.
     */
    class SubmitAgainClickListener implements View.OnClickListener {
		
    	private Answer answer;
    	
    	public SubmitAgainClickListener(Answer answer) {
    		super();
    		this.answer = answer;
		}

		@Override
		public void onClick(View v) {
			// Expects the sheet items to be Buttons; the cancel item skips straight to dismissing
			// the sheet.
			String tag = ((Button) v).getText().toString();
			if (getString(R.string.submit_again).equals(tag)) {
				// A local path without ".zip" is checked through its zip path; an empty path shows
				// file_no_exist with a "1" suffix.
				final String doWorkLocalPath = answer.getDoWorkLocalPath();
				String checkPath = doWorkLocalPath;
				if (!TextUtils.isEmpty(doWorkLocalPath) && !doWorkLocalPath.endsWith(".zip")) {
					checkPath = FilePaths.getZipPath(doWorkLocalPath);
				}
				if (!TextUtils.isEmpty(checkPath)) {
					// The file checks and the submit call run on a serial background task; the
					// missing-file toast is sent back to the UI thread.
					BackgroundTaskRunner.getInstance().executeSerial(new Runnable() {

						@Override
						public void run() {
							// For a non-zip path the zip must exist; then a URL from
							// getWorkFileUrl replaces the local path when it is non-empty.
							if (!doWorkLocalPath.endsWith(".zip")) {
								File file = new File(FilePaths.getZipPath(doWorkLocalPath));
								if (!file.exists()) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											showToastError(R.string.file_no_exist);
										}
									});
									return;
								}
								String lastUrl = AnswerManager.getInstance().getWorkFileUrl(doWorkLocalPath);
								if (!TextUtils.isEmpty(lastUrl)) {
									answer.setDoWorkLocalPath(lastUrl);
								}
							} else {
								// For a zip path that no longer exists, its file name without
								// extension is used to ask for a replacement URL.
								File file = new File(doWorkLocalPath);
								if (!file.exists()) {
									String localFile = doWorkLocalPath.substring(doWorkLocalPath.lastIndexOf("/")+1, doWorkLocalPath.lastIndexOf("."));
									//向后台获取本地文件URL
									String lastUrl = AnswerManager.getInstance().getWorkFileUrl(localFile);
									if (!TextUtils.isEmpty(lastUrl)) {
										answer.setDoWorkLocalPath(lastUrl);
									}
								}
							}
							
							// Without a package URL the record goes back to status 100, not
							// submitted.
							if(TextUtils.isEmpty(answer.getDoWorkPackageUrl())){//作业包url为空，重置提交状态
								 answer.setSubmitStatus(100);
							}
							
							// Modules 123, 126 and 124 each get a fixed resource type string
							// before submission; other modules keep theirs.
							if(answer.getModuleId()==123){
								answer.setResourceType("eb5d05a2-d604-4879-8f9a-be5a45ae414e");
							}
							else if(answer.getModuleId()==126){
								answer.setResourceType("803ef46d-e0cc-4f97-b1eb-b3ef411d058e");
							}
							else if(answer.getModuleId()==124){
								answer.setResourceType("c458a8d4-e3ca-403c-b6b2-ae166e955590");
							}
							// The success callback only logs, and both failure callbacks show
							// nothing beyond what AuthErrorCallback does.
							AnswerSubmitManager.getInstance().submit(answer, getUserInfoBase().getUserId(), new AuthErrorCallback(StudyRecordActivity.this, getUserInfoBase().getUserId()+"") {
								@Override
								public void success(Object result) {
									Log.d("caldario", "#######重交成功##########");
								}

								@Override
								public void failed(Object errorMsg) {
									
								}

								@Override
								public void failed(int errorCode, Object errorMsg) {
									super.failed(errorCode, errorMsg);
								}
							}, uiHandler,answer.getModuleId());
						}
					}, 10);
				} else {
					showToastError(getString(R.string.file_no_exist) + "1");
				}
			}
			// Runs for either item, so the sheet closes after resubmit or cancel.
			actionDialog.dismiss();
		}

	}
    
    /**
	 * 讲解互动相关转场
	 */
	protected void loadCatalogueAndOpen(final DownLoadInfo downloadInfo,
			final Answer answer) {
		// Reads the chapter's main JSON as Main, then passes its catalogue file and JSON version
		// on to openModuleList.
		String catalogueJson = FilePaths.getMainJsonPath(downloadInfo.getBookId(),
				downloadInfo.getChapterId());
		
		AnswerManager.getInstance().fetchByString(catalogueJson, Main.class,
				new AuthErrorCallback(StudyRecordActivity.this,
						EApplication.getInstance().getUserInfo().getUserId() + "") {
					@Override
					public void failed(Object errorMsg) {
						// The failure message is cast to Integer and shown as a string resource
						// id.
						CWToast.makeText(
								StudyRecordActivity.this,
								(Integer) (errorMsg),
								Toast.LENGTH_LONG, true)
								.setToastType(0).show();
					}

					@Override
					public void failed(int errorCode, Object errorMsg) {
						super.failed(errorCode, errorMsg);
					}

					@Override
					public void success(Object result) {
						Main mainInfo = (Main) result;
						openModuleList(mainInfo.getCatalogueFile(),
								mainInfo.getJsonVersion(), downloadInfo,
								answer);
					}
				});
	}
	
	private void openModuleList(String catalogueFile, String jsonVersion,
			final DownLoadInfo downloadInfo, final Answer answer) {
		// The catalogue file path is taken as relative to the storage root.
		String catalogueJson = FilePaths.getStorageRootDir() + File.separator
				+ catalogueFile;
		Type type = new TypeToken<List<Module>>() {
		}.getType();
		AnswerManager.getInstance().readJsonFileAs(catalogueJson, type,
				new AuthErrorCallback(StudyRecordActivity.this,
						EApplication.getInstance().getUserInfo().getUserId() + "") {
					@Override
					public void failed(Object errorMsg) {
						CWToast.makeText(
								StudyRecordActivity.this,
								(Integer) (errorMsg),
								Toast.LENGTH_LONG, true)
								.setToastType(0).show();
					}

					@Override
					public void failed(int errorCode, Object errorMsg) {
						super.failed(errorCode, errorMsg);
					}

					@Override
					public void success(Object result) {
						List<Module> mainInfoAllLists = (List<Module>) result;
						if (mainInfoAllLists != null
								&& mainInfoAllLists.size() > 0) {

							if (answer.getModuleId() == 123) {
								String versionId = answer.getVersionId();
								String parentVersionId = answer.getParentVersionId();
								Module mainInfoAll = mainInfoAllLists.get(0);
								outer:
								for (int i = 0; i < mainInfoAllLists.size(); i++) {
									Module l = mainInfoAllLists.get(i);
									for (int k = 0; k < l.getResourceList().size(); k++) {
										if (l.getResourceList().get(k)
												.getVersionId()
												.equals(versionId)
												&& l.getResourceList()
														.get(k)
														.getParentVersionId()
														.equals(parentVersionId)) {
											mainInfoAll = mainInfoAllLists.get(i);
											break outer;
										}
									}
								}
								return;
							}
							// The first module with a resource matching both the version id and
							// the parent version id is chosen, and selLogoId is that resource's
							// index in the module; with no match the last module and index 0 are
							// used.
							if (answer.getModuleId() == 124) {
								Module mainInfoAll = mainInfoAllLists.get(0);
								int selLogoId = 0;
								// 找到与记录版本一致的资源
								outer:
								for (int i = 0; i < mainInfoAllLists.size(); i++) {
									mainInfoAll = mainInfoAllLists.get(i);
									for (int k = 0; k < mainInfoAll.getResourceList().size(); k++) {
										if (mainInfoAll.getResourceList().get(k)
												.getVersionId()
												.equals(answer.getVersionId())
												&& mainInfoAll.getResourceList()
														.get(k)
														.getParentVersionId()
														.equals(answer
																.getParentVersionId())) {
											selLogoId = k;
											mainInfoAll = mainInfoAllLists.get(i);
											break outer;
										}
									}
								}
								// A work type of 0 is passed on as -101; other values go
								// unchanged.
								int workType = answer.getWorkType();
								if(workType==0)
								{
									workType=-101;
								}
								Log.d("caldario",
										"#######MODULE_ID_ONLINE_ANSWER##########");
								// Opens the web view with the chosen module and resource index
								// plus the record's work id, comment and name.
								VideoExplainNavigator.openCordovaWebView(
										R.string.go_back, StudyRecordActivity.this,
										1, null,
										downloadInfo, mainInfoAll,
										selLogoId, answer,
										answer.getDoWorkId(),
										answer.getComment(),
										answer.getResourceName(),
										11, workType,
										null, null,20);
							}
						}
					}
				});
	}
}
