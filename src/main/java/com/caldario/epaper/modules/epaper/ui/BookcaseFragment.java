/*
 * Shows the signed-in user's bookshelf as a horizontally swiped Gallery of covers, with a large
 * cover, name and badges for the selected book. loadData and forceRefresh go through fetchBooks:
 * the cached shelf list is loaded from SerializableCache, passed to mergeBooks to fill the
 * adapter, and then requestUserBooks asks EpaperDao for the server list and merges again. The
 * selected position and book are shared by updateSelectedItem, clearSelection and the Gallery
 * listeners. The selected package id is saved in onPause and looked up again by restoreSelection.
 * Results from the manage and add screens, and AddEvent posts on the EventBus, rebuild the adapter
 * from the cache.
 */
package com.caldario.epaper.modules.epaper.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.bean.AddEvent;
import com.caldario.epaper.modules.epaper.adapter.BookcaseAdapter;
import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.modules.epaper.bean.UserEpage;
import com.caldario.epaper.modules.epaper.dao.EpaperDao;
import com.caldario.epaper.modules.epaper.util.IntentLauncher;
import com.caldario.epaper.modules.me.bean.ServiceDetail;
import com.caldario.epaper.ui.BaseFragment;
import com.caldario.epaper.ui.MainActivity;
import com.caldario.epaper.util.AuthErrorCallback;
import com.caldario.epaper.util.ImageLoadOptions;
import com.caldario.epaper.util.SerializableCache;
import com.caldario.eventbus.EventBus;
import com.caldario.libs.utils.CWLog;
import com.caldario.libs.utils.CWSys;
import com.caldario.libs.utils.DeviceUtils;
import com.caldario.libs.utils.NetworkUtils;
import com.caldario.libs.widget.CWToast;
import com.caldario.mobilelib.listener.AvertRepeatOnClickListener;
import com.caldario.mobilelib.listener.BaseCallBack;
import com.caldario.mobilelib.utils.executor.NetExecutor;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 书架首页 用Gallery做的左右滑动切换
 */
public class BookcaseFragment extends BaseFragment {

	private final String tag = "EpaperFragment";

	private int mode = 1;

	private View rootView;
	private Gallery gallery;
	private BookcaseAdapter adapter;
	private List<BookcaseItem> bookItems = new ArrayList<BookcaseItem>();
	/** 记录选中的Item */
	private ImageView selectedImage;
	private NetExecutor requestManager = NetExecutor.getInstance();
	private TextView nameText;
	private AlphaAnimation fadeAnimation;
	/**
	 * Holds the last cached list or the adapter's current list; the failure paths use it to decide
	 * whether to show the no-network view.
	 */
	private List<EpaperInfo> localBookList;

	private int screenWidth;
	private int screenHeight;

	private EpaperInfo selectedInfo;
	private int selectedPosition;
	private View freeView;
	private View examView;
	private EApplication app;
	private Dialog dialog;
	private List<ServiceDetail> serviceDetails = new ArrayList<ServiceDetail>();
	private boolean loading = false;
	private boolean refreshing = false;
	private View noNetView;
	private TextView tipText;
	private Button tipButton;
	private View addBookButton;
	private Button refreshButton;
	private View noDataView;
	private View contentLayout;

	/**
	 * 描述：得到书架的SharedPreferences Key
	 */
	private String getBookcaseShareKey() {
		// A fixed key with no user suffix, used for every load and save of the cached shelf list.
		return "SHARE_KEY_BOOKCASE";
	}

	/**
	 * 描述：得到书架书籍的SharedPreferences Key
	 */
	private String getShareKeyBookId() {
		// Appends SerializableCache's suffix for the logged-in user, so the remembered selected
		// book is kept per account.
		StringBuffer buffer = new StringBuffer();
		buffer.append("SHARE_KEY_BOOK_ID");
		buffer.append(SerializableCache.getInstance().getLoginUserSuffix(true));
		return buffer.toString();
	}

	class BookcaseItem {

	}

	public static BookcaseFragment newInstance() {
        BookcaseFragment fragment = new BookcaseFragment();
        
        return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The fade animation is built here because setListeners, called later from
		// onActivityCreated, attaches a listener to it and would fail on a null field.
		rootView = inflater.inflate(R.layout.fragment_bookcase, container, false);
		fadeAnimation = new AlphaAnimation(0, 1);
		fadeAnimation.setDuration(1000);
		fadeAnimation.setFillAfter(false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: views must be found before listeners use them, and initData creates the
		// adapter that loadData fills. Registering with the EventBus last means AddEvent handlers
		// only run once the adapter exists.
		initViews();
		setListeners();
		initData();
		loadData();
		EventBus.getDefault().register(this);
	}

	private void initViews() {

		gallery = (Gallery) rootView.findViewById(R.id.bookcase_gallery);
		selectedImage = (ImageView) rootView.findViewById(R.id.bookcase_gallery_selected_iv);
		nameText = (TextView) rootView.findViewById(R.id.item_bookcase_name_tv);
		freeView = rootView.findViewById(R.id.img_free);
		examView = rootView.findViewById(R.id.kao_shi);

		addBookButton = rootView.findViewById(R.id.right_add_book_btn);
		contentLayout = rootView.findViewById(R.id.content_layout);

		noDataView = rootView.findViewById(R.id.no_data);
		noNetView = rootView.findViewById(R.id.no_net);
		tipText = (TextView) rootView.findViewById(R.id.tv_tip);
		tipButton = (Button) rootView.findViewById(R.id.btn_tip);
		refreshButton = (Button) rootView.findViewById(R.id.btn_ref);
		// titleLayout is declared further down the class, beside reloadBooks.
		titleLayout = rootView.findViewById(R.id.bookcase_title_layout);
	}

	protected void setListeners() {
		selectedImage.setOnClickListener(new AvertRepeatOnClickListener() {
			@Override
			public void avertRepeatOnClick(View v) {

				// Tapping the big cover opens the detail screen for the current book and then
				// moves that book to the front of the shelf.
				if (selectedInfo != null) {
					int server = selectedInfo.getServer().getId();
					IntentLauncher.startBookDetail(R.string.go_back, activity, selectedInfo, 5, -1, server);
					moveToFront(selectedInfo);
				}
			}
		});

		gallery.setOnItemSelectedListener(itemSelectedListener);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EpaperInfo info = (EpaperInfo) adapter.getBooks().get(position);
				int server = info.getServer().getId();
				app.getServiceDetailList();
				if (info != null) {
					selectedInfo = info;
					IntentLauncher.startBookDetail(R.string.go_back, activity, selectedInfo, 5, -1, server);
					moveToFront(selectedInfo);
				}
				// After a 500 ms pause on a background thread, the Gallery is reset to index 0 on
				// the UI thread, where moveToFront has just placed the opened book.
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								gallery.setSelection(0);
							}
						});
					}
				}).start();
			}
		});

		gallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			    // With one book left, the manage screen is not opened and a warning is shown
			    // instead. Otherwise the manage screen is opened with request code 101, which
			    // onActivityResult handles.
			    if(adapter.getCount() == 1){
			        showWarningToast(R.string.exist_one_book);
			    }else{
			        IntentLauncher.startBookManage(R.string.go_back, activity, BookcaseFragment.this, adapter.getBooks(), 101);
			    }
				return false;
			}
		});

		addBookButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentLauncher.startAddBook(R.string.go_back, activity, BookcaseFragment.this, 102);
			}
		});

		fadeAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				onFadeFinished();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		tipButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button acts only while its label is the add-book text that showEmptyState
				// sets.
				if (activity.getString(R.string.goto_add_book).equals(tipButton.getText().toString())) {
					IntentLauncher.startAddBook(R.string.go_back, activity, BookcaseFragment.this, 102);
				}
			}
		});

		refreshButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A retry is made only when online. It hides the no-network view and requests the
				// server list directly, without reading the cache.
				if (NetworkUtils.isOnline()) {
					requestUserBooks();
					noNetView.setVisibility(View.GONE);
				} else {
					CWToast.makeText(activity, R.string.connect_disable, Toast.LENGTH_LONG, true).setToastType(0).show();
				}
			}
		});
	}

	protected void initData() {
		app = (EApplication) activity.getApplication();

		// compute galleryIcon Size
		screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
		screenHeight = activity.getResources().getDisplayMetrics().heightPixels - DeviceUtils.dip2px(92);

		float galleryTotalHeightMax = 0.3f * screenHeight;
		float galleryIconHeight = 37f * galleryTotalHeightMax / 58f;

		float galleryTotalWidthMax = 0.75f * screenWidth;
		float galleryIconWidth = 27f * galleryTotalWidthMax / 98f;
		float galleryBetweenLength = 3f * galleryTotalWidthMax / 19f;
		int marginLeft = (int) galleryBetweenLength - 5;
		gallery.setSpacing(marginLeft);
		int marginTop = (int) (8f * galleryTotalHeightMax / 29f);
		gallery.setUnselectedAlpha(0.5F);

		// The adapter starts empty; mergeBooks and the cache callbacks fill it later.
		List<EpaperInfo> bookList = new ArrayList<EpaperInfo>();
		adapter = new BookcaseAdapter(activity, bookList, (int) galleryIconWidth, (int) galleryIconHeight, marginTop, (int) galleryBetweenLength);
		gallery.setAdapter(adapter);
	}

	/**
	 * The tip text, icon and button label are set on every call, so the add-book branch of
	 * tipButton's listener matches. When show is true, the no-data view is shown, the add button
	 * and content are hidden, the title follows the content, and the selection is cleared.
	 */
	private void showEmptyState(boolean show) {
		tipText.setHint(R.string.no_bookcase);
		tipText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_empty, 0, 0);
		tipButton.setText(R.string.goto_add_book);
		noDataView.setVisibility((show ? View.VISIBLE : View.GONE));
		addBookButton.setVisibility(noDataView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		contentLayout.setVisibility(noDataView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		titleLayout.setVisibility(contentLayout.getVisibility());
		if (show) {
			clearSelection();
		}
	}

	/**
	 * Resets the position to 0 and selectedInfo to null, so onPause stores null as the selected
	 * book. Cancelling the fade stops any pending onFadeFinished call.
	 */
	private void clearSelection() {
		selectedPosition = 0;
		selectedImage.setVisibility(View.GONE);
		freeView.setVisibility(View.GONE);
		nameText.setVisibility(View.GONE);
		selectedInfo = null;

		if (fadeAnimation != null) {
			fadeAnimation.cancel();
		}
	}

	public void forceRefresh() {
		reloadBooks(true);
	}

	private View titleLayout;

	/**
	 * Every reload ends in fetchBooks, which reads the cache first and then the server.
	 */
	private void reloadBooks(boolean forceReload) {
		fetchBooks();
	}

	@Override
	public void loadData() {
		reloadBooks(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		CWLog.e("TAT", "【Fragement】----onResume");
		StatService.onResume(this);
		if (((MainActivity) activity).getCurrentFragment() instanceof BookcaseFragment) {

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
		// Stores the selected package id, or null, under the per-user key that restoreSelection
		// reads.
		CWSys.setSharedString(getShareKeyBookId(), selectedInfo == null ? null : selectedInfo.getPackageId());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onActivityCreated.
		EventBus.getDefault().unregister(this);
	}

	private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			float galleryTotalHeightMax = (screenHeight) * 0.6f;
			float galleryIconHeight;
			if (screenWidth > galleryTotalHeightMax) {
				galleryIconHeight = 38f * galleryTotalHeightMax / 61f / 1.4f;
			} else {
				galleryIconHeight = 53f * screenWidth / 98f * 1.4f;
			}

			// Records the new position and redraws the big cover, name and badges for it.
			selectedPosition = position;
			updateSelectedItem();

			if (bookItems == null || position > (bookItems.size() - 1)) {
			} else {
				BookcaseItem bookItem = bookItems.get(position);

				fadeAnimation.cancel();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	private void restoreSelection() {
		// A probe EpaperInfo carrying only the saved package id is matched with indexOf, which
		// uses EpaperInfo.equals. With no saved id or no match, the first book is selected.
		int position = 0;
		String bookcaseId = CWSys.getSharedString(getShareKeyBookId(), null);
		EpaperInfo tempInfo;
		if (!TextUtils.isEmpty(bookcaseId)) {
			tempInfo = new EpaperInfo();
			tempInfo.setPackageId(bookcaseId);
			int index = adapter.getBooks().indexOf(tempInfo);
			if (index != -1) {
				position = index;
			}
		}
		gallery.setSelection(position);
	}

	public void onEventMainThread(AddEvent event) {
		if (event.getEvent() == 1) {
			CWLog.e("TAT", "Fragment刷新成功");
		}
		// On any AddEvent, the adapter is replaced by the cached list and the first book is
		// selected. The failure callbacks do nothing, so the current books stay shown.
		final SerializableCache serializableCache = SerializableCache.getInstance();
		serializableCache.loadSerializable(getBookcaseShareKey(), new BaseCallBack() {

			@SuppressWarnings("unchecked")
			@Override
			public void success(Object data) {
				List<EpaperInfo> matchList = (List<EpaperInfo>) data;
				adapter.setBooks(matchList);
				adapter.notifyDataSetChanged();
				showEmptyState(adapter.getBooks() == null || adapter.getBooks().size() == 0);
				gallery.setSelection(0);
				updateSelectedItem();
			}

			@Override
			public void failed(int errorCode, Object errorMsg) {

			}

			@Override
			public void failed(Object errorObj) {

			}
		});
	}

	@SuppressWarnings("unchecked")
	private void mergeBooks(List<EpaperInfo> local, List<EpaperInfo> server, boolean isBigData) {
		List<EpaperInfo> selectedList = null;
		if (local == null) {
			selectedList = new ArrayList<EpaperInfo>(adapter.getBooks());
		} else {
			selectedList = local;
		}

		if (server != null) {
			adapter.clearBooks();
			for (EpaperInfo temp : server) {
				if (isBigData) {
					int index = selectedList.indexOf(temp);
					if (index != -1) {
						temp.setAdded(selectedList.get(index).isAdded());
						if (temp.isAdded()) {
							adapter.addBook(temp);
						}
					}
				} else {
					if (temp.isAdded()) {
						adapter.addBook(temp);
					}
				}
			}

		} else {
			adapter.clearBooks();
			for (EpaperInfo info : selectedList) {
				if (info.isAdded()) {
					adapter.addBook(info);
				}
			}
		}
		// On a server sync the whole server list, including books not added, is cached. If nothing
		// matched, every server book is marked added and shown. Example: with a local list of []
		// and a server list of [A,B], no book matches, so A and B are both added.
		if (isBigData) {
			SerializableCache serializableCache = SerializableCache.getInstance();
			serializableCache.saveSerializable(getBookcaseShareKey(), (Serializable) server);

			if (server != null) {
				if (adapter.getBooks().isEmpty()) {
					for (EpaperInfo temp : server) {
						temp.setAdded(true);
						adapter.addBook(temp);
					}
				}
			}
		}

		// The saved selection is restored after the rebuild, because the book's index may have
		// moved.
		restoreSelection();
		updateSelectedItem();
		dismissProgress();
	}

	private void onFadeFinished() {
	}

	private void updateSelectedItem() {
		// An out-of-range position or a null item hides the selected-book views through
		// clearSelection.
		if (selectedPosition < adapter.getCount()) {
			EpaperInfo info = (EpaperInfo) adapter.getItem(selectedPosition);
			if (info != null) {
				selectedInfo = info;
				selectedImage.setVisibility(View.VISIBLE);
				nameText.setVisibility(View.VISIBLE);

				// An OutOfMemoryError while loading the cover is swallowed, so the view stays
				// without an image instead of crashing.
				try {
					ImageLoader.getInstance().displayImage(selectedInfo.getCover(), new ImageViewAware(selectedImage), ImageLoadOptions.getItemLoadIconOptions());
				} catch (OutOfMemoryError error) {
				}
				// The badges show only when the flag equals exactly 1.
				freeView.setVisibility(selectedInfo.getIsFree() == 1 ? View.VISIBLE : View.GONE);
				examView.setVisibility(selectedInfo.getRequired() == 1 ? View.VISIBLE : View.GONE);
				nameText.setText(selectedInfo.getProductName());
			} else {// 所选的书架为空，设为隐藏
				clearSelection();
			}
		} else { // 所选的书架Item位置出界了，设为隐藏
			clearSelection();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled. 100 and 103 reload everything, 101 takes the
		// reordered list from the manage screen, and 104 closes the dialog and then reloads.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 100:
			case 103: // 刷新全部的书籍
				reloadBooks(true);
				break;
			case 101: {
				/** 更新缓存数据 */
				List<EpaperInfo> matchList = new ArrayList<EpaperInfo>();
				if (requestCode == 101) {
					List<EpaperInfo> listEpager = (List<EpaperInfo>) data.getSerializableExtra("INTENT_FLAG_OBJ_LIST");

					matchList.addAll(listEpager);
					adapter.setBooks(matchList);
				}
				restoreSelection();
				updateSelectedItem();
				List<EpaperInfo> paperBags = adapter.getBooks();
				SerializableCache serializableCache = SerializableCache.getInstance();
				serializableCache.saveSerializable(getBookcaseShareKey(), (Serializable) paperBags);
			}
				break;
			case 104:
				if (dialog != null) {
					dialog.dismiss();
				}
				reloadBooks(true);
				break;
			default:
				break;
			}
		}
	}

	public void fetchBooks() {
		SerializableCache serializableCache = SerializableCache.getInstance();
		// On a cache hit, the cached added books are shown at once and then the server is asked.
		// On a miss, the server is asked when online; when offline with no local books, the
		// no-network view is shown.
		serializableCache.loadSerializable(getBookcaseShareKey(), new BaseCallBack() {
			@SuppressWarnings("unchecked")
			@Override
			public void success(Object data) {
				localBookList = (List<EpaperInfo>) data;
				mergeBooks(localBookList, null, false);
				requestUserBooks();
			}

			@Override
			public void failed(int errorCode, Object errorMsg) {
				if (NetworkUtils.isOnline()) {
					requestUserBooks();
				} else if (localBookList == null || localBookList.isEmpty()) {
					noNetView.setVisibility(View.VISIBLE);
					noDataView.setVisibility(View.GONE);
				}
			}

			@Override
			public void failed(Object errorObj) {
			}
		});
	}

	/**
	 * 根据服务器接口，获取书架中的书籍
	 */
	private void requestUserBooks() {
		// Takes the adapter's current books, so that on success mergeBooks matches the server list
		// against what is shown.
		localBookList = adapter.getBooks();

		CWLog.e("TAT", "【EpaperFragment】 本地列表 localBookList=" + localBookList.size());

		// The progress indicator appears only when SerializableCache reports a first login.
		if (SerializableCache.getInstance().isFirstLogin(true)) {
			showProgress();
		}

		// Without user info, no request is made.
		if (EApplication.getInstance().getUserInfo() != null) {
			EpaperDao.getInstance().getUserEpaper(EApplication.loadState, new AuthErrorCallback(activity, EApplication.getInstance().getUserInfo().getUserId() + "") {
				@Override
				public void failed(int errorCode, Object errorMsg) {
					super.failed(errorCode, errorMsg);
					CWLog.e("TAT", "【EpaperFragment】    书籍列表获取失败1");
					showErrorToast(errorCode, errorMsg);
					showEmptyState(adapter.getBooks() == null || adapter.getBooks().size() == 0);
					dismissProgress();
				}

				@Override
				public void failed(Object errorObj) {
					CWLog.e("TAT", "【EpaperFragment】    书籍列表获取失败2");
					dismissProgress();
					// The no-network layout replaces the shelf only when offline with no local
					// books. The title stays visible so the layout has a header.
					if (!NetworkUtils.isOnline() && (localBookList == null || localBookList.isEmpty())) {
						clearSelection();
						titleLayout.setVisibility(View.VISIBLE);
						noNetView.setVisibility(View.VISIBLE);
						noDataView.setVisibility(View.GONE);
						contentLayout.setVisibility(View.GONE);
					}
				}

				@Override
				public void success(Object data) {
					CWLog.e("TAT", "【EpaperFragment】    书籍列表获取成功");

					UserEpage userePageList = (UserEpage) data;
					List<EpaperInfo> info = userePageList.getProduct();
					// isBigData is true here, so the server list decides which books exist and the
					// local added flags decide which are shown.
					mergeBooks(localBookList, info, true);
					showEmptyState(adapter.getBooks() == null || adapter.getBooks().size() == 0);
					dismissProgress();
				}
			});
		}
	}

	/**
	 * 把选中记录项移动到list的第一位置
	 */
	private void moveToFront(EpaperInfo info) {
		// The cast requires getBooks to return an ArrayList. A book matches only if both its
		// server id and package id are equal. Example: tapping C in [A,B,C] gives [C,A,B], selects
		// index 0 and caches the new order. With an empty list or no match, nothing changes.
		ArrayList<EpaperInfo> list = (ArrayList<EpaperInfo>) adapter.getBooks();
		int index = -1;
		if (list != null && !list.isEmpty()) {
			EpaperInfo folder;
			for (int i = 0; i < list.size(); i++) {
				folder = list.get(i);
				if (folder.getServer().getId() == info.getServer().getId() && folder.getPackageId().equals(info.getPackageId())) {
					index = i;
					break;
				}
			}
		} else {
			return;
		}
		if (index != -1) {
			list.remove(index);
		} else {
			return;
		}
		list.add(0, info);
		adapter.notifyDataSetChanged();
		gallery.setSelection(adapter.getBooks().indexOf(info));
		SerializableCache serializableCache = SerializableCache.getInstance();
		serializableCache.saveSerializable(getBookcaseShareKey(), (Serializable) adapter.getBooks());
	}
	
	
}
