/*
 * Turns a scanned book code into navigation to a book screen. Entry points are loadQrBook for a
 * content id, and downloadBook and startDownload for a QR URL; the last two run their lookup on
 * BackgroundTaskRunner. The QR paths fetch an EpaperQRInfo, copy it into a DownLoadInfo and then
 * either open the book detail directly or call openPackage. openPackage fetches the package's
 * server list and picks the epaper detail or the scan result screen. The only shared state is the
 * lazily created singleton, which release clears.
 */
package com.caldario.epaper.modules.scan.qrcode;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.event.download.DownLoadEvent;
import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.modules.epaper.util.IntentLauncher;
import com.caldario.epaper.modules.scan.bean.EpaperQRInfo;
import com.caldario.epaper.modules.scan.bean.QrBook;
import com.caldario.epaper.modules.scan.navigation.ScanNavigator;
import com.caldario.epaper.util.AuthErrorCallback;
import com.caldario.epaper.util.FileHelper;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.epaper.util.download.DownloadTaskManager;
import com.caldario.eventbus.EventBus;
import com.caldario.libs.widget.CWToast;
import com.caldario.mobilelib.callback.RequestCallback;
import com.caldario.mobilelib.utils.BackgroundTaskRunner;

import java.util.List;

public class  ScanBookHandler {
	
	/**
	 * Created on first getInstance call; after release sets it to null, the next getInstance
	 * builds a new one.
	 */
	private static ScanBookHandler instance = null;
	
	private ScanBookHandler(){}
	
	public static ScanBookHandler getInstance(){
		if (instance == null){
			createInstance();
		}
		return instance;
	}
	
	/**
	 * The second null check runs under the class lock, so two threads that both saw null still
	 * create only one instance.
	 */
	private static synchronized void createInstance(){
		if (instance == null)
			instance = new ScanBookHandler();
	}
	
	//老的跳转
	public void loadQrBook(final Activity activity, final String contentId){
		// On success with a non-null QrBook, openPackage gets that book and null download and QR
		// info, so it takes the QrBook branch when servers come back.
		ScanRequests.loadQrBook(contentId, new AuthErrorCallback(activity, "" + EApplication.getInstance().getUserInfo().getUserId()) {

			@Override
			public void failed(int code, Object msg) {
				super.failed(code, msg);
			}

			@Override
			public void failed(Object msg) {
				// String.valueOf turns a null message into the text "null" rather than throwing.
				CWToast.makeToast(activity, String.valueOf(msg), Toast.LENGTH_LONG).show();
			}

			@Override
			public void success(Object obj) {
				final QrBook qrBook = (QrBook) obj;
				if(qrBook !=null){
				openPackage(EApplication.loadState, contentId, activity,null,null,qrBook);
				}
			}
		});
	}
	//获取下载信息
	private void downloadEpaperInfo(final Activity activity,
			final DownLoadInfo downLoadInfo, final String qrUrl, final int loadState) {
		// The callback ignores the downLoadInfo and loadState arguments: it builds a fresh
		// DownLoadInfo from the response and reads EApplication.loadState itself.
		RequestCallback callback = new AuthErrorCallback(activity, "" + EApplication.getInstance()
				.getUserInfo().getUserId()) {

			@Override
			public void failed(Object msg) {
				CWToast.makeToast(activity, "", Toast.LENGTH_LONG).show();
			}

			@Override
			public void failed(int code, Object msg) {
				// Code 5001 opens the scan result with no download info, no URL and the flag true;
				// every other code goes to AuthErrorCallback's handling.
				if (code == 5001) {
					ScanNavigator.jumpToScanResult(R.string.go_back, activity, null, null, true, null);
				} else {
					super.failed(code, msg);
				}
			}

			@Override
			public void success(Object obj) {
				try {
					final EpaperQRInfo epaperQRinfo = (EpaperQRInfo) obj;
					DownLoadInfo downLoadInfo = new DownLoadInfo();
					downLoadInfo.setIsPublish(epaperQRinfo.getIsPublish());
					downLoadInfo.setBookId(epaperQRinfo.getPackageId());
					downLoadInfo.setBookName(epaperQRinfo.getPackageName());
					downLoadInfo.setChapterId(epaperQRinfo.getcId());
					downLoadInfo.setChapterName(epaperQRinfo.getCodeName());
					downLoadInfo.setIconUrl(epaperQRinfo.getPackageCover());

					downLoadInfo.setUrl(epaperQRinfo.getDownLoadUrl());
					// The key is the QR URL plus a trailing comma, so "abc" becomes "abc,". This
					// matches the key startDownload writes.
					downLoadInfo.setKey(epaperQRinfo.getUrl() + ",");
					downLoadInfo.setSavePath(FileHelper
							.getSavePath(epaperQRinfo
									.getDownLoadUrl()));
					downLoadInfo
							.setStatus(0);
					String fileSizeProver = epaperQRinfo.getFileSize();
					// Only the text before the first space is kept, so "12.5 MB" gives "12.5". An
					// empty value or one with no space leaves the size unset.
					if (!TextUtils.isEmpty(fileSizeProver)
							&& fileSizeProver.contains(" ")) {
						downLoadInfo.setSize(fileSizeProver.split(" ")[0]);
					}

					// qrBook is null here, so openPackage ends on a scan result screen rather than
					// the epaper detail.
					openPackage(EApplication.loadState, epaperQRinfo
							.getPackageId(), activity, downLoadInfo,epaperQRinfo,null);
				} catch (Exception e) {
					// A failed cast or a null field lands here and shows an empty toast instead of
					// navigating.
					e.printStackTrace();
					CWToast.makeToast(activity, "", Toast.LENGTH_LONG).show();
				}
			}
		};
		requestQrInfo(qrUrl, callback);
	}

	// 打开详情
	private void openBookDetail(final Activity activity, String qrUrl) {
		// The response is copied the same way as in downloadEpaperInfo, but no package list is
		// requested; it goes straight to the book detail with the QR URL.
		RequestCallback callback = new AuthErrorCallback(activity, "" + EApplication.getInstance()
				.getUserInfo().getUserId()) {
			@Override
			public void failed(Object msg) {
				CWToast.makeToast(activity, "", Toast.LENGTH_LONG).show();
			}

			@Override
			public void failed(int code, Object msg) {
				if (code == 5001) {
					ScanNavigator.jumpToScanResult(R.string.go_back, activity, null, null, true, null);
				} else {
					super.failed(code, msg);
				}
			}

			@Override
			public void success(Object obj) {
				try {
					final EpaperQRInfo epaperQRinfo = (EpaperQRInfo) obj;

					DownLoadInfo downLoadInfo = new DownLoadInfo();
					 downLoadInfo.setIsPublish(epaperQRinfo.getIsPublish());
					downLoadInfo.setBookId(epaperQRinfo.getPackageId());
					downLoadInfo.setBookName(epaperQRinfo.getPackageName());
					downLoadInfo.setChapterId(epaperQRinfo.getcId());
					downLoadInfo.setChapterName(epaperQRinfo.getCodeName());
					downLoadInfo.setIconUrl(epaperQRinfo.getPackageCover());

					downLoadInfo.setUrl(epaperQRinfo.getDownLoadUrl());
					downLoadInfo.setKey(epaperQRinfo.getUrl() + ",");
					downLoadInfo.setSavePath(FileHelper
							.getSavePath(epaperQRinfo
									.getDownLoadUrl()));
					downLoadInfo
							.setStatus(0);
					String fileSizeProver = epaperQRinfo.getFileSize();
					if (!TextUtils.isEmpty(fileSizeProver)
							&& fileSizeProver.contains(" ")) {
						downLoadInfo.setSize(fileSizeProver.split(" ")[0]);
					}

					ScanNavigator.jumpToBookDetail(R.string.go_back, activity, downLoadInfo,
							epaperQRinfo.getUrl(), true);
				} catch (Exception e) {
					e.printStackTrace();
					CWToast.makeToast(activity, "", Toast.LENGTH_LONG).show();
				}
			}
		};

		requestQrInfo(qrUrl, callback);
	}

	// 打开整本
	private void openBookPackage(final Activity activity, String qrUrl) {
		// The response handling is the same as in downloadEpaperInfo, ending in openPackage with
		// the freshly built DownLoadInfo.
		RequestCallback callback = new AuthErrorCallback(activity, "" + EApplication.getInstance()
				.getUserInfo().getUserId()) {
			@Override
			public void failed(Object msg) {
				CWToast.makeToast(activity, "", Toast.LENGTH_LONG).show();
			}

			@Override
			public void failed(int code, Object msg) {
				if (code == 5001) {
					ScanNavigator.jumpToScanResult(R.string.go_back, activity, null, null, true, null);
				} else {
					super.failed(code, msg);
				}
			}

			@Override
			public void success(Object obj) {
				try {
					final EpaperQRInfo epaperQRinfo = (EpaperQRInfo) obj;
					DownLoadInfo downLoadInfo = new DownLoadInfo();
					 downLoadInfo.setIsPublish(epaperQRinfo.getIsPublish());
					downLoadInfo.setBookId(epaperQRinfo.getPackageId());
					downLoadInfo.setBookName(epaperQRinfo.getPackageName());
					downLoadInfo.setChapterId(epaperQRinfo.getcId());
					downLoadInfo.setChapterName(epaperQRinfo.getCodeName());
					downLoadInfo.setIconUrl(epaperQRinfo.getPackageCover());

					downLoadInfo.setUrl(epaperQRinfo.getDownLoadUrl());
					downLoadInfo.setKey(epaperQRinfo.getUrl() + ",");
					downLoadInfo.setSavePath(FileHelper
							.getSavePath(epaperQRinfo
									.getDownLoadUrl()));
					downLoadInfo
							.setStatus(0);
					String fileSizeProver = epaperQRinfo.getFileSize();
					if (!TextUtils.isEmpty(fileSizeProver)
							&& fileSizeProver.contains(" ")) {
						downLoadInfo.setSize(fileSizeProver.split(" ")[0]);
					}

					openPackage(EApplication.loadState, epaperQRinfo.getPackageId(), activity, downLoadInfo,epaperQRinfo,null);
				} catch (Exception e) {
					e.printStackTrace();
					CWToast.makeToast(activity, "", Toast.LENGTH_LONG).show();
				}
			}
		};

		requestQrInfo(qrUrl, callback);
	}
	
	public void requestQrInfo(String qrUrl,
			RequestCallback callback) {
		ScanRequests.requestQrInfo(qrUrl, callback);
	}
	
	/**
	 * Requests the server list for packageId at loadState, then chooses a screen by whether the
	 * list is empty and whether a QrBook was given.
	 */
	public void openPackage(int loadState, String packageId,final Activity activity, final DownLoadInfo downLoadInfo,final EpaperQRInfo epaperInfo,final QrBook qrBook) {
		RequestCallback callback = new AuthErrorCallback(activity,""+EApplication.getInstance().getUserInfo().getUserId()){

			@Override
			public void failed(int code, Object msg) {
				super.failed(code, msg);
			}

			@Override
			public void failed(Object msg) {
				CWToast.makeToast(activity, String.valueOf(msg) , Toast.LENGTH_LONG).show();
			}

			@Override
			public void success(Object obj) {
				try{
					List<EpaperInfo.Server> serverList =  (List<EpaperInfo.Server>)obj;
					// A non-empty list with no QrBook calls epaperInfo.getUrl() unguarded, so
					// callers must pass epaperInfo whenever qrBook is null. The empty-list branch
					// checks for null instead.
					if(!serverList.isEmpty()){
						//老的跳转
						if(qrBook !=null){
							// This local EpaperInfo shadows the epaperInfo parameter within this
							// branch.
							EpaperInfo epaperInfo = new EpaperInfo();
							epaperInfo.setPackageId(qrBook.getPackageId()+"");
							epaperInfo.setBookIntro(qrBook.getBookIntro());
							epaperInfo.setCover(qrBook.getCover());
							epaperInfo.setGrade(qrBook.getGradeId());
							epaperInfo.setProductName(qrBook.getPackageName());
							epaperInfo.setPackageType(qrBook.getPackageType());
							epaperInfo.setPeriod(qrBook.getPeriodId());
							epaperInfo.setProductId(qrBook.getProductId()+"");
							epaperInfo.setSubjectId(qrBook.getSubjectId());
							// The first server becomes the book's server, and the full list is
							// still passed to the detail screen.
							epaperInfo.setServer(serverList.get(0));
							IntentLauncher.jumpToEpaperDetail(R.string.go_back, activity, epaperInfo, 3, -1, serverList);
						}else{
							ScanNavigator.jumpToScanResult(R.string.go_back, activity, downLoadInfo,
									epaperInfo.getUrl(), false, serverList);
						}
					}else{
						ScanNavigator.jumpToScanResult(R.string.go_back, activity, downLoadInfo,
								epaperInfo == null ? null : epaperInfo.getUrl(), true, serverList);
					}
				}catch(Exception e){
					e.printStackTrace();
					CWToast.makeToast(activity, "", Toast.LENGTH_LONG).show();
				}
			}
		};
		requestPackageList(loadState, packageId, callback);
	}
	
	public void requestPackageList(int loadState, String packageId,
			RequestCallback callback) {
		ScanRequests.requestPackageList(loadState, packageId, callback);
	}
	
	public void requestList(int loadState, RequestCallback callback) {
		ScanRequests.requestList(loadState, callback);
	}
	
	public void downloadBook(final Activity activity, final String qrUrl){
		final DownloadTaskManager taskManager = DownloadTaskManager.getInstance();
		// The lookup runs on the background runner; 10 is passed through as given. Both branches
		// end in openBookDetail.
		BackgroundTaskRunner.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				DownLoadInfo info = taskManager.getFinishedTask(qrUrl);
				if (info != null){
					// A task already finished for this URL is marked failed and reset to status 0.
					// The posted DownLoadEvent lets listeners see the reset before the detail
					// opens.
					taskManager.markFailed(info);
					info.setStatus(0);
					EventBus.getDefault().post(new DownLoadEvent(info, null));
					openBookDetail(activity, qrUrl);
				}else{
					openBookDetail(activity, qrUrl);
				}
			}
		}, 10);
	}
	
	public void startDownload(final Activity activity, final String qrUrl){
		final DownloadTaskManager taskManager = DownloadTaskManager.getInstance();
		BackgroundTaskRunner.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				DownLoadInfo info = taskManager.getFinishedTask(qrUrl);
				if (info != null){
					// The found task's key is rewritten to the "url," form used for new
					// DownLoadInfo objects before the QR info is fetched again.
					info.setKey(qrUrl + "," );
					downloadEpaperInfo(activity, info, qrUrl, EApplication.loadState);
				}else{
					// With no finished task, the whole package is opened; both branches reach
					// openPackage.
					openBookPackage(activity, qrUrl);
				}
			}
		}, 10);
	}
	public void release(){
		// Drops the singleton, so later calls to getInstance create a new handler.
		instance = null;
	}
}
