/*
 * Shows the catalogue of one e-paper book passed in the launching intent: a header with cover,
 * name, grade, intro and service name above an expandable list of chapters with their download
 * state. Loading goes cache first, then network. loadData shows the cached catalogue tree with
 * download records from the database, then loadCatalogue fetches the server copy, caches it and
 * rebuilds the records through buildDownLoadInfos. A chapter tap looks up its stored record off
 * the main thread, and onDownloadClick then starts, pauses, resumes or opens it. Progress arrives
 * as EventBus events applied to downLoadInfos, and openChapter re-downloads a chapter whose server
 * hash differs from the local one.
 */
package com.caldario.epaper.modules.epaper.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldario.epaper.R;
import com.caldario.epaper.event.download.DownLoadEvent;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.epaper.adapter.CatalogAdapter;
import com.caldario.epaper.modules.epaper.answer.AnswerManager;
import com.caldario.epaper.modules.epaper.bean.CatalogueInfo;
import com.caldario.epaper.modules.epaper.bean.CatelogBean;
import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.modules.epaper.util.IntentLauncher;
import com.caldario.epaper.modules.scan.bean.EpaperQRInfo;
import com.caldario.epaper.util.AuthErrorCallback;
import com.caldario.epaper.util.DialogHelper;
import com.caldario.epaper.util.EpaperConstants;
import com.caldario.epaper.util.FileHelper;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.SerializableCache;
import com.caldario.epaper.util.download.DownLoadDbHelper;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.epaper.util.download.DownloadTaskManager;
import com.caldario.epaper.widget.NoScrollExpandableListView;
import com.caldario.eventbus.EventBus;
import com.caldario.libs.utils.CWLog;
import com.caldario.libs.utils.FileUtils;
import com.caldario.libs.utils.NetworkUtils;
import com.caldario.libs.widget.CWToast;
import com.caldario.mobilelib.callback.RequestCallback;
import com.caldario.mobilelib.ui.BaseActivity;
import com.caldario.mobilelib.utils.BackgroundTaskRunner;
import com.caldario.mobilelib.widget.AlertDialogBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CatalogActivity extends BaseActivity {

	public String tag = "CatalogActivity";

	/**
	 * Carries the header view added in findViews above the chapter groups.
	 */
	private NoScrollExpandableListView directoryListView;

	private ImageView headerImageView;
	private TextView headerNameTextView;
	private TextView gradeTextView;
	private TextView introTextView;
	private TextView serviceNameTextView;

	private ImageView freeImageView;

	private CatalogAdapter catalogAdapter;
	/**
	 * Read from the intent in preCreate and dereferenced there at once, so the intent must carry
	 * this extra.
	 */
	private EpaperInfo epaperInfo;

	/**
	 * Suffix of the catalogue cache key and the key for every download-record query in this
	 * screen.
	 */
	String packageId;
	/**
	 * Tree of catalogue nodes, replaced wholesale by the cached or fetched result; starts as an
	 * empty list in init.
	 */
	private List<CatalogueInfo> catalogues;
	/**
	 * Flat list with one record per catalogue node, matched to nodes by chapter id;
	 * buildDownLoadInfos reads the old contents before it is replaced.
	 */
	private List<DownLoadInfo> downLoadInfos;
	/**
	 * Besides the rule above, action 1 or 2 is passed to the adapter as true, and onDownloadClick
	 * acts only for 0 and 3.
	 */
	private int action;// 0、3：点击章节可下载；1：显示加入书柜按钮；3：扫描结果
	/**
	 * Defaults to -1 and is only forwarded to the content screen opened from openChapter.
	 */
	private int serviceId;

	/**
	 * Forwarded unchanged to the content screen together with serviceId.
	 */
	private List<EpaperInfo.Server> servers;

	/**
	 * Created with the activity, so posted runnables run on the main thread; loadChapterInfo uses
	 * it to return from the background runner.
	 */
	private Handler handler = new Handler();

	@Override
	protected void preCreate() {
		// Runs before the views are created, so every later step can rely on these extras.
		epaperInfo = (EpaperInfo) getIntent().getSerializableExtra("INTENT_FLAG_OBJ");
		action = getIntent().getIntExtra("INTENT_FLAG_ACTION", 0);
		serviceId = getIntent().getIntExtra("INTENT_FLAG_SERVICE_ID", -1);
		packageId = epaperInfo.getPackageId();
		servers = (List<EpaperInfo.Server>) getIntent().getSerializableExtra("INTENT_FLAG_OBJ_LIST");
	}

	@Override
	protected int setView() {
		return R.layout.activity_directory;
	}

	@Override
	protected void findViews() {
		directoryListView = (NoScrollExpandableListView) findViewById(R.id.directory_lv);

		addBookLayout = findViewById(R.id.btn_add_book_to_bookcase);
		View headerView = View.inflate(this, R.layout.list_header_directory, null);
		headerImageView = (ImageView) headerView.findViewById(R.id.directory_header_iv);
		headerNameTextView = (TextView) headerView.findViewById(R.id.directory_header_name_tv);
		gradeTextView = (TextView) headerView.findViewById(R.id.item_book_grade);
		introTextView = (TextView) headerView.findViewById(R.id.item_book_intro);
		serviceNameTextView = (TextView) headerView.findViewById(R.id.tv_service_name);
		updateUnitTextView = (TextView) headerView.findViewById(R.id.tv_update_unit);

		freeImageView = (ImageView) headerView.findViewById(R.id.img_item_free);

		directoryListView.addHeaderView(headerView);

		// The add button is shown only in mode 1 and only while the book is not yet in the
		// bookcase.
		if (action == 1
				&& !epaperInfo.isAdded()) {
			addBookLayout.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void initEvent() {
		addBookLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Offline taps show the failure dialog without sending any request.
				if (NetworkUtils.isOnline()) {
					addToBookcase();
				} else {
					showAddFailureDialog();
				}
			}
		});
		// Returning true consumes the click, so groups expanded by refreshCatalogue never
		// collapse; only a group with no children starts a chapter lookup.
		directoryListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				CatalogueInfo cataloguegroup = catalogues.get(groupPosition);
				if (cataloguegroup.getChildren().size() == 0) {
					loadChapterInfo(cataloguegroup);
				}
				return true;
			}
		});		
	}

	@Override
	protected void init() {
		// Registration is needed for onEventMainThread to receive download events; onDestroy
		// unregisters.
		EventBus.getDefault().register(this);

		downLoadInfos = new ArrayList<DownLoadInfo>();
		catalogues = new ArrayList<CatalogueInfo>();
		if (epaperInfo != null) {
			setTitleText(epaperInfo.getProductName());
		}

		ImageLoader.getInstance().displayImage(epaperInfo.getCover(), new ImageViewAware(headerImageView), EpaperConstants.getItemLoadIconOptions());

		headerNameTextView.setText(epaperInfo.getProductName());

		freeImageView.setVisibility(epaperInfo.getIsFree()==1?View.VISIBLE:View.GONE);
		
		// A grade with no mapped name, or an empty intro, shows "无" instead.
		String grade = EpaperConstants.gradeNames.get(epaperInfo.getGrade());
		gradeTextView.setHint(getString(R.string.book_grade, (TextUtils.isEmpty(grade) ? "无": grade)));

		String bookIntro = epaperInfo.getBookIntro();
		introTextView.setHint(getString(R.string.book_intro, (TextUtils.isEmpty(bookIntro) ? "无": bookIntro)));

		if(epaperInfo.getServer()!=null){
			String serviceName=epaperInfo.getServer().getName();
			serviceNameTextView.setText(serviceName);
			serviceNameTextView.setVisibility(View.VISIBLE);
		}else{
			serviceNameTextView.setVisibility(View.GONE);
		}
		
		directoryListView.setGroupIndicator(null);
		directoryListView.setVerticalScrollBarEnabled(true);
		catalogAdapter = new CatalogAdapter(this, catalogues, action == 1 || action == 2, 1, catalogueClickListener, downloadClickListener);
		directoryListView.setAdapter(catalogAdapter);

		// Mode 3 replaces the product name set as title above.
		if(action == 3){
			setTitleText("扫描结果");
		}
	}

	@Override
	protected void loadData() {
		// Hidden again in refreshCatalogue, whichever load path finishes.
		showMiddleProgressBar(getTitleText());
		BackgroundTaskRunner.getInstance().runDelayed(new Runnable() {

			@Override
			public void run() {
				// The same key is written in loadCatalogue after a successful fetch.
				String key = "SHARE_KEY_BOOK_CATALOGUE" + packageId;
				SerializableCache.getInstance().loadSerializable(key, new RequestCallback() {

					// On a cache miss nothing is displayed yet; the screen waits for the network
					// result in loadCatalogue.
					@Override
					public void failed(int requestID, Object response) {
						downLoadInfos = DownLoadDbHelper.queryByBookId(packageId);
						loadCatalogue();
					}

					@Override
					public void failed(Object response) {
						downLoadInfos = DownLoadDbHelper.queryByBookId(packageId);
						loadCatalogue();
					}

					@Override
					public void success(Object response) {
						// A cached value that is not a List leads to no display and no network
						// request.
						if (response instanceof List) {
							catalogues = (List<CatalogueInfo>) response;

							downLoadInfos = DownLoadDbHelper.queryByBookId(packageId);
							// With no stored records, they are rebuilt from the cached tree, which
							// also writes them to the database.
							if (downLoadInfos.size() == 0 || downLoadInfos == null) {
								downLoadInfos = buildDownLoadInfos(catalogues);
							}
							// The adapter must be touched on the main thread, and loadCatalogue
							// starts only after the cached data is on screen.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									refreshCatalogue(catalogues, downLoadInfos);
									loadCatalogue();
								}
							});

						}
					}
				});

			}
		}, 10);
	}

	/**
	 * Replaces the adapter data, updates the unit hint and hides the progress bar, then expands
	 * every group; data is set first so getGroupCount counts the new groups.
	 */
	private void refreshCatalogue(List<CatalogueInfo> cc, List<DownLoadInfo> dd) {
		catalogAdapter.clearData();
		catalogAdapter.setDownLoadInfos(dd);
		catalogAdapter.setCatalogues(cc);
		catalogAdapter.notifyDataSetChanged();
		updateUnitHint(cc, dd);
		hideMiddleProgressBar();
		
		for (int i = 0; i < catalogAdapter.getGroupCount(); i++) {
			directoryListView.expandGroup(i);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Only status and progress are copied into the record found by DownLoadInfo.equals; events for
	 * records not in the list are ignored.
	 */
	public void onEventMainThread(DownLoadEvent event) {
		DownLoadInfo downLoadInfo = event.getDownLoadInfo();
		int index = downLoadInfos.indexOf(downLoadInfo);

		if (index != -1) {
			DownLoadInfo item = downLoadInfos.get(index);
			item.setStatus(downLoadInfo.getStatus());
			item.setProgress(downLoadInfo.getProgress());
			catalogAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * On failure the current catalogues (the cached tree or an empty list) are still rebuilt and
	 * shown, so the progress bar is hidden in every outcome; only failed(int, Object) shows the
	 * response text as a toast.
	 */
	private void loadCatalogue() {
		AnswerManager.getInstance().getCatelog(packageId, "", null, new RequestCallback() {

			@Override
			public void success(Object response) {
				catalogues = ((CatelogBean) response).getCatalogues();
				SerializableCache.getInstance().saveSerializable("SHARE_KEY_BOOK_CATALOGUE" + packageId, (Serializable) catalogues);
				// buildDownLoadInfos merges against the previous records before this assignment
				// replaces them.
				downLoadInfos = buildDownLoadInfos(catalogues);

				refreshCatalogue(catalogues, downLoadInfos);
			}

			@Override
			public void failed(int requestID, Object response) {
				downLoadInfos = buildDownLoadInfos(catalogues);
				
				refreshCatalogue(catalogues, downLoadInfos);
				
				String message = String.valueOf(response);
				CWToast.makeText(CatalogActivity.this, message, Toast.LENGTH_LONG, true).setToastType(0).show();
			}

			@Override
			public void failed(Object response) {
				downLoadInfos = buildDownLoadInfos(catalogues);

				refreshCatalogue(catalogues, downLoadInfos);
			}
		});
	}

	/**
	 * Lives in the list header and shows published-versus-total unit counts.
	 */
	private TextView updateUnitTextView;
	/**
	 * Accumulator for countLeaves; it must be zero before the call and is reset by updateUnitHint
	 * afterwards.
	 */
	private int leafCount = 0;

	/**
	 * Example: two units with three sections each give eight records, because every node gets one;
	 * if four records have a URL, the hint gets 4 and 6 leaves.
	 */
	private void updateUnitHint(List<CatalogueInfo> cc, List<DownLoadInfo> dd) {

		int sum = 0;
		for (DownLoadInfo i : dd) {
			if (!TextUtils.isEmpty(i.getUrl())) {
				sum += 1;
			}
		}

		countLeaves(cc);
		updateUnitTextView.setHint(getString(R.string.update_unit_count, sum, leafCount));
		// countLeaves never resets the counter itself, so without this a second refresh would add
		// to the old total.
		leafCount = 0;
	}

	/**
	 * 统计没有子节点的目录数量，累加到 leafCount
	 * 
	 * @param catalogueinfos 目录列表
	 * @return 当前累计的数量
	 */
	public int countLeaves(List<CatalogueInfo> catalogueinfos) {
		for (CatalogueInfo catalogueinfo : catalogueinfos) {
			// Nodes with children are not counted themselves; only their leaves add to leafCount.
			if (catalogueinfo.getChildren().size() != 0) {
				countLeaves(catalogueinfo.getChildren());
			} else {
				leafCount++;
			}
		}
		return leafCount;
	}

	/**
	 * Flattens the tree, then for each node reuses the existing record with the same chapter id,
	 * keeping its status and progress but refreshing name, URL, path, size and free flag.
	 * Otherwise it creates a new record with status 0. Every resulting record is saved to the
	 * database, and the order follows the tree in pre-order.
	 */
	private List<DownLoadInfo> buildDownLoadInfos(final List<CatalogueInfo> chapters) {
		final List<DownLoadInfo> list = new ArrayList<DownLoadInfo>();
		collectDownLoadInfos(list, chapters);

		List<DownLoadInfo> newList = new ArrayList<DownLoadInfo>();
		for (DownLoadInfo downLoadInfo : list) {
			if (downLoadInfo == null) {
				continue;
			}
			boolean flag = false;
			// The first existing record with a matching chapter id wins; later duplicates are not
			// touched.
			for (DownLoadInfo info : downLoadInfos) {
				if (info == null || info.getChapterId() == null) {
					continue;
				}
				if (info.getChapterId().equals(downLoadInfo.getChapterId())) {
					flag = true;
					info.setChapterName(downLoadInfo.getChapterName());

					info.setUrl(downLoadInfo.getUrl());
					info.setSavePath(downLoadInfo.getSavePath());
					info.setSize(downLoadInfo.getSize());
					info.setIsFree(epaperInfo.getIsFree());
					newList.add(info);
					DownLoadDbHelper.saveDownLoadInfo(info);
					break;
				}
			}

			if (!flag) {
				DownLoadInfo newDownLoadInfo = new DownLoadInfo();
				newDownLoadInfo.setBookId(packageId);
				newDownLoadInfo.setBookName(epaperInfo.getProductName());
				newDownLoadInfo.setIconUrl(epaperInfo.getCover());

				newDownLoadInfo.setChapterId(downLoadInfo.getChapterId());
				newDownLoadInfo.setChapterName(downLoadInfo.getChapterName());

				newDownLoadInfo.setUrl(downLoadInfo.getUrl());
				newDownLoadInfo.setSavePath(downLoadInfo.getSavePath());
				// Status 0 is one of the two states that onDownloadClick treats as ready to start
				// downloading.
				newDownLoadInfo.setStatus(0);
				newDownLoadInfo.setSize(downLoadInfo.getSize());
				newDownLoadInfo.setIsFree(epaperInfo.getIsFree());
				newList.add(newDownLoadInfo);
				DownLoadDbHelper.saveDownLoadInfo(newDownLoadInfo);
				CWLog.e("TAT", "newDownLoadInfo" + newDownLoadInfo.toString());
			}
		}

		return newList;
	}

	/**
	 * Walks the tree parent first, then children, skipping null nodes and giving each node a
	 * record built from its URL, id, name and size.
	 */
	private void collectDownLoadInfos(List<DownLoadInfo> list, List<CatalogueInfo> chapters) {

		for (CatalogueInfo chapter : chapters) {
			if (chapter == null) {
				continue;
			}

			String url = chapter.getDownLoadUrl();

			DownLoadInfo downLoadInfo = new DownLoadInfo();
			downLoadInfo.setUrl(url);

			String chapterId = chapter.getId();
			downLoadInfo.setChapterId(chapterId);

			downLoadInfo.setChapterName(chapter.getName());

			downLoadInfo.setSavePath(FileHelper.getDownloadPath(url));

			// A size like "12.5 MB" is stored as "12.5"; a size without a space is left unset.
			String size = chapter.getFileSize();
			if (!TextUtils.isEmpty(size) && size.contains(" ")) {
				downLoadInfo.setSize(size.split(" ")[0]);
			}
			downLoadInfo.setIsFree(epaperInfo.getIsFree());

			list.add(downLoadInfo);

			if (chapter.getChildren() != null && chapter.getChildren().size() != 0) {

				collectDownLoadInfos(list, chapter.getChildren());
			}
		}

	}

	/**
	 * Triggered by the adapter; only leaf nodes start a lookup, matching the group click rule.
	 */
	CatalogAdapter.OnChapterLoadListener catalogueClickListener = new CatalogAdapter.OnChapterLoadListener() {		
		@Override
		public void onChapterLoad(CatalogueInfo catalogue) {
			if (catalogue.getChildren().size() == 0) {
				loadChapterInfo(catalogue);
			}
		}
	};

	/**
	 * Reads the stored record off the main thread, so the current database state is used rather
	 * than the in-memory list, then hands it to onDownloadClick on the main thread.
	 */
	public void loadChapterInfo(final CatalogueInfo catalogueInfo) {
		BackgroundTaskRunner.getInstance().runDelayed(new Runnable() {
			public void run() {
				final DownLoadInfo info = findDownLoadInfo(catalogueInfo);
				handler.post(new Runnable() {
					public void run() {
						onDownloadClick(info);
					}
				});
			}
		}, 10);

	}

	/**
	 * Scans every record of the book; the last match wins, and the result is null when none
	 * matches, which onDownloadClick ignores.
	 */
	private DownLoadInfo findDownLoadInfo(CatalogueInfo catalogue) {
		List<DownLoadInfo> list = DownLoadDbHelper.queryByBookId(packageId);
		DownLoadInfo loadinfos = null;
		for (DownLoadInfo loadinfo : list) {
			if (loadinfo.getChapterId().equals(catalogue.getId())) {
				loadinfos = loadinfo;
			}
		}

		return loadinfos != null ? loadinfos : null;

	}

	/**
	 * Unlike catalogueClickListener, this starts the lookup for any node, with or without
	 * children.
	 */
	CatalogAdapter.OnChapterClickListener downloadClickListener = new CatalogAdapter.OnChapterClickListener() {
		@Override
		public void onChapterClick(CatalogueInfo catalogue) {
			loadChapterInfo(catalogue);
		}
	};

	/**
	 * Only modes 0 and 3 react. An empty URL means the chapter is unpublished. Statuses 0 and 5
	 * start a download, 1 and 2 pause it, 4 resumes, 3 opens the chapter, and 22 or any other
	 * value does nothing.
	 */
	public void onDownloadClick(DownLoadInfo downLoadInfo) {

		CWLog.e("TAT", "------doClickListener------");
		if (action == 0 || action == 3) {
			if (downLoadInfo != null) {
				if (TextUtils.isEmpty(downLoadInfo.getUrl())) {
					showToastError(R.string.package_no_publish);
				} else {
					switch (downLoadInfo.getStatus()) {
					case 0:
					case 5:
						CWLog.e("TAT", "★★★★★ DownloadStatus.STATUS_NORMAL");
						// Storage is checked first; on a non-wifi network the user confirms
						// through a dialog before downloading.
						if (DialogHelper.isStorageLow(downLoadInfo)) {
							DialogHelper.showSdFullMessageDialog(this, downLoadInfo.getSize());
						} else if (NetworkUtils.isWifiOnline()) {// wifi
							DownloadTaskManager.getInstance().startTask(downLoadInfo);
						} else {// 非wifi进行提示
							DialogHelper.showContinueDownloadDialog(this, downLoadInfo);
						}
						break;
					case 2:
						CWLog.e("TAT", "★★★★★ DownloadStatus.STATUS_DOWNLOADING");
						DownloadTaskManager.getInstance().pauseTask(downLoadInfo);
						break;
					case 4:
						CWLog.e("TAT", "★★★★★ DownloadStatus.STATUS_PAUSE");
						DownloadTaskManager.getInstance().resumeTask(downLoadInfo);
						break;
					case 3:
						CWLog.e("TAT", "★★★★★ DownloadStatus.STATUS_COMPLETED");
						openChapter(downLoadInfo);
						break;
					case 22:
						CWLog.e("TAT", "★★★★★ DownloadStatus.STATUS_UPZIPING");
						break;
					case 1:
						CWLog.e("TAT", "★★★★★ DownloadStatus.STATUS_LOADING");
						DownloadTaskManager.getInstance().pauseTask(downLoadInfo);
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Asks the server for the chapter's current data. A different hash deletes the local chapter
	 * folder and starts a fresh download. A matching hash, a null result or any exception goes to
	 * failed(Object), which opens the local copy, so the failure path doubles as the open path.
	 */
	public void openChapter(final DownLoadInfo downLoadInfo) {
		AnswerManager.getInstance().fetchByTwoStrings(downLoadInfo.getBookId(), downLoadInfo.getChapterId(), new AuthErrorCallback(CatalogActivity.this, "" + EApplication.getInstance().getLoginUser().getUserId()) {

			@Override
			public void success(Object response) {
				try {
					EpaperQRInfo epaperQRInfo = (EpaperQRInfo) response;
					if (downLoadInfo != null && epaperQRInfo != null) {
						// Example: local hash "a" and server hash "b" trigger a re-download, while
						// equal hashes open the existing files.
						if (!epaperQRInfo.getHash().equals(downLoadInfo.getHash())) {
							FileUtils.delete(FilePaths.getCatalogueDir(downLoadInfo.getBookId(), downLoadInfo.getChapterId()));
							String url = epaperQRInfo.getDownLoadUrl();

							if (TextUtils.isEmpty(url)) {
								showToastError(R.string.no_download_url);
							} else {
								DownLoadInfo downLoadInfor = new DownLoadInfo();

								downLoadInfor.setBookId(epaperQRInfo.getPackageId());
								downLoadInfor.setBookName(epaperQRInfo.getPackageName());
								downLoadInfor.setIconUrl(epaperQRInfo.getPackageCover());

								downLoadInfor.setChapterId(epaperQRInfo.getcId());
								downLoadInfor.setChapterName(epaperQRInfo.getcName());

								downLoadInfor.setUrl(url);
								downLoadInfor.setSavePath(FileHelper.getDownloadPath(url));
								// The new record starts at status 1, which onDownloadClick treats
								// as pausable.
								downLoadInfor.setStatus(1);
								downLoadInfor.setHash(epaperQRInfo.getHash());

								String size = epaperQRInfo.getFileSize();
								if (!TextUtils.isEmpty(size) && size.contains(" ")) {
									downLoadInfor.setSize(size.split(" ")[0]);
								}

								if (DialogHelper.isStorageLow(downLoadInfor)) {
									DialogHelper.showSdFullMessageDialog(CatalogActivity.this, downLoadInfor.getSize());
								} else if (NetworkUtils.isWifiOnline()) {// wifi
									DownloadTaskManager.getInstance().startTask(downLoadInfor);
								} else {// 非wifi进行提示
									DialogHelper.showContinueDownloadDialog(CatalogActivity.this, downLoadInfor);
								}

							}
						} else {
							// Same hash: the local files are current, so the open path is used.
							failed(response);
						}
					} else {
						failed(response);
					}
				} catch (Exception e) {
					e.getStackTrace();
					failed(response);
				}
			}

			@Override
			public void failed(int requestID, Object response) {
				// The parent callback handles the request error first, then the local copy is
				// still tried.
				super.failed(requestID, response);
				failed(response);
			}

			@Override
			public void failed(Object response) {
				try {
					// The chapter opens only when its main JSON file is on disk; otherwise a
					// missing-file toast is shown.
					String dir = FilePaths.getMainJsonPath(downLoadInfo.getBookId(), downLoadInfo.getChapterId());
					if (new File(dir).exists()) {
						IntentLauncher.startNewContentActivity(R.string.go_back, CatalogActivity.this, downLoadInfo, serviceId, epaperInfo, servers);
					} else {
						showToastError(R.string.file_no_exist);
					}
				} catch (Exception e) {
					e.getStackTrace();
					showToastError(R.string.file_no_exist);
				}
			}
		});
	}

	private View addBookLayout;

	public void addToBookcase() {

		// A book without a server is sent with service id 0. On success the book is marked added
		// before the dialog appears.
		AnswerManager.getInstance().addBookToBookcase(EApplication.loadState, packageId, epaperInfo.getServer() == null ? 0 : epaperInfo.getServer().getId(),new RequestCallback() {
					// Both failure callbacks hand the response to the shared error handler; the
					// book stays unmarked.
					@Override
					public void failed(int requestID, Object response) {
						DialogHelper.handleRequestError(CatalogActivity.this, response);
					}

					@Override
					public void failed(Object response) {
						CWLog.i("TAT", "【CatalogActivity】 上传书柜记录 failed！");
						DialogHelper.handleRequestError(CatalogActivity.this, response);
					}

					@Override
					public void success(Object response) {
						// 上傳書櫃記錄
						CWLog.i("TAT", "【CatalogActivity】 上传书柜记录 success！");
						epaperInfo.setAdded(true);
						showAddSuccessDialog(epaperInfo);
					}
				});
	}

	
	/**
	 * Both buttons return RESULT_OK with the book, now flagged as added, and close this screen;
	 * the flag is true for "go to book desk" and false for "continue here".
	 */
	public void showAddSuccessDialog(final EpaperInfo book) {
		String bookName = book.getProductName();
		new AlertDialogBuilder(this, false, false).setMessage(getString(R.string.add_book_success, bookName), 16, 0xff000000).setPositiveButton(R.string.go_to_book_desk, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();

				intent.putExtra("INTENT_FLAG_OBJ", book);
				intent.putExtra("CLOSE_ADDBOOKACTIVITY", true);
				setResult(RESULT_OK, intent);
				finish();
			}
		}).setNegativeButton(R.string.continue_here, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.putExtra("INTENT_FLAG_OBJ", book);
				intent.putExtra("CLOSE_ADDBOOKACTIVITY", false);
				setResult(RESULT_OK, intent);
				finish();
			}
		}).show();
	}

	/**
	 * Shown only when the add button is tapped offline; the dialog just closes on confirm.
	 */
	public void showAddFailureDialog() {
		new AlertDialogBuilder(this, false, false).setMessage(getString(R.string.error_add_book), 16, 0xff000000).setPositiveButton("确定", null, true, getResources().getDrawable(R.drawable.dialog_floor_selector)).show();
	}
}
