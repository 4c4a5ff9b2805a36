/*
 * Searches books by keyword and shows the paged results in a pull-to-refresh list. Pressing Enter
 * or pulling down resets pageIndex to 1 and calls searchBook, while pulling up asks for the next
 * page through the same method. The request callback then picks one of three panels: the searching
 * animation, the result list or the no-results view. pageIndex, searchResults and the searching
 * flag are shared by the key handler, the refresh callbacks and the request callback. A reply with
 * request code 1 updates the matching result's bookcase flag and may close this screen as well.
 */
package com.caldario.epaper.modules.epaper.ui;

import com.caldario.epaper.R;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.epaper.adapter.SearchBookAdapter;
import com.caldario.epaper.modules.epaper.answer.EpaperRequests;
import com.caldario.epaper.modules.epaper.bean.BasePaging;
import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.modules.epaper.util.IntentLauncher;
import com.caldario.epaper.widget.PullToRefreshView;
import com.caldario.libs.utils.NetworkUtils;
import com.caldario.mobilelib.callback.RequestCallback;
import com.caldario.mobilelib.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 书籍搜索
 */
public class SearchBookActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshView.FooterRefreshListener,
		PullToRefreshView.HeaderRefreshListener {
	private EApplication app;
	PullToRefreshView refreshView;
	private ListView resultList;
	/**
	 * Backing list handed to the adapter in init. It is cleared or appended in place so that the
	 * adapter keeps seeing the same instance.
	 */
	List<EpaperInfo> searchResults = new ArrayList<EpaperInfo>();
	SearchBookAdapter resultAdapter;
	private RelativeLayout searchingLayout;
	private RelativeLayout noMoreLayout;
	private EditText keywordEdit;
	/**
	 * One-based page to request next. It is reset to 1 for a new search and incremented only after
	 * a non-empty page is appended.
	 */
	private int pageIndex = 1;
	/**
	 * Set by the Enter handler so that a second Enter press starts no search while one is running.
	 * It is cleared on every exit path of searchBook and its callbacks.
	 */
	private boolean searching = false;
	ImageView searchingImage;
	ImageView searchDot1;
	ImageView searchDot2;
	ImageView searchDot3;
	ImageView clearKeywordsView;

	@Override
	protected int setView() {
		return R.layout.activity_searchbook;
	}

	@Override
	protected void findViews() {
		refreshView = (PullToRefreshView) findViewById(R.id.plv_searchbook);
		resultList = (ListView) findViewById(R.id.lv_searchbook);
		searchingLayout = (RelativeLayout) findViewById(R.id.rel_searching);
		noMoreLayout = (RelativeLayout) findViewById(R.id.rel_search_nomore);
		searchingImage = (ImageView) findViewById(R.id.iv_searching_book);
		keywordEdit = (EditText) findViewById(R.id.edt_searching_book_str);
		keywordEdit.setSingleLine();
		searchDot1 = (ImageView) findViewById(R.id.iv_search_dot1);
		searchDot2 = (ImageView) findViewById(R.id.iv_search_dot2);
		searchDot3 = (ImageView) findViewById(R.id.iv_search_dot3);
		clearKeywordsView = (ImageView) findViewById(R.id.iv_clear_keywords);

	}

	@Override
	protected void initEvent() {
		refreshView.setOnHeaderRefreshListener(this);
		clearKeywordsView.setOnClickListener(this);
		refreshView.setOnFooterRefreshListener(this);
		resultList.setOnItemClickListener(this);
	}

	@Override
	protected void init() {
		app = (EApplication) getApplication();
		setTitleBarDividerGone();
		setTitleBarBg(R.color.background);
		setBackImg(R.drawable.searbook_shut_down);
		setTitleText("搜索");
		// Creates the adapter only when none exists yet.
		if (resultAdapter == null) {
			resultAdapter = new SearchBookAdapter(this, searchResults, this);
		}
		resultList.setAdapter(resultAdapter);

	}

	@Override
	protected void loadData() {
	}

	/**
	 * Requests page pageIndex, 30 results per page, for the trimmed keyword. Every early return
	 * and every callback branch completes both refresh indicators and clears searching. Without
	 * that, the pull-to-refresh view would keep spinning and Enter would stay blocked.
	 */
	private void searchBook() {
		if (!NetworkUtils.isOnline()) {
			showToastError("网络不可用，请连接网络后重试");
			searching = false;
			refreshView.onHeaderRefreshComplete();
			refreshView.onFooterRefreshComplete();
			return;
		}
		final String keyword = keywordEdit.getText().toString().trim();
		// An empty or all-blank keyword only switches back to the list view and sends no request.
		if (TextUtils.isEmpty(keyword)) {
			searching = false;
			refreshView.onHeaderRefreshComplete();
			refreshView.onFooterRefreshComplete();
			this.showResultList();
			return;
		} else {
			this.showSearching();
		}
		// The page size of 30 matches the threshold checked in addResults.
		EpaperRequests.searchEpapers(EApplication.loadState, null, pageIndex,
				30, keyword, new RequestCallback() {

					@Override
					public void failed(int errorCode, Object error) {
						refreshView.onHeaderRefreshComplete();
						refreshView.onFooterRefreshComplete();
						searching = false;
						showNoMore();
					}

					@Override
					public void failed(Object error) {
						refreshView.onHeaderRefreshComplete();
						refreshView.onFooterRefreshComplete();
						searching = false;
						showNoMore();
					}

					@Override
					public void success(Object result) {
						searching = false;
						refreshView.onHeaderRefreshComplete();
						refreshView.onFooterRefreshComplete();
						List<EpaperInfo> resultList = ((BasePaging) result)
								.getProduct();
						if (resultList != null && resultList.size() > 0) {
							resultAdapter.setKeyword(keyword);
							addResults(resultList);
						} else {
							// An empty first page means nothing matched, so the no-results panel
							// is shown. An empty later page keeps the results already loaded and
							// only changes the footer text.
							if (pageIndex == 1) {
								showNoMore();
							} else {
								showResultList();
								refreshView.getFooterTextView().setText(
										"没有更多的搜索结果");
							}
						}
					}

				});
	}

	/**
	 * Page 1 replaces the old results, as after a new keyword, and later pages are appended.
	 * pageIndex advances only here, so an empty or failed page is requested again on the next
	 * pull-up. For example, after two full pages pageIndex is 3.
	 */
	private void addResults(List<EpaperInfo> moreResults) {
		showResultList();
		if (pageIndex == 1) {
			searchResults.clear();
			searchResults.addAll(moreResults);
		} else {
			searchResults.addAll(moreResults);
		}

		if (moreResults.size() < 30) {
			refreshView.getFooterTextView().setText("没有更多的搜索结果");
		} else {
			refreshView.getFooterTextView().setText("没有更多的搜索结果");
		}
		resultAdapter.notifyDataSetChanged();
		pageIndex++;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// On an Enter key-down anywhere in the activity, this hides the soft keyboard and starts a
		// fresh search from page 1. Returning true consumes the key-down.
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (imm.isActive() && getCurrentFocus() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						0);
			}
			if (!searching) {
				searching = true;
				pageIndex = 1;
				searchBook();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);

	}

	// 依次显示三个点，随后重新开始
	private Handler dotsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages 1 to 3 reveal the dots one at a time and message 4 restarts the cycle. The
			// result is a loop that hides all dots and then shows one every 500 ms.
			switch (msg.what) {
			case 1:
				searchDot1.setVisibility(View.VISIBLE);
				break;
			case 2:
				searchDot2.setVisibility(View.VISIBLE);
				break;
			case 3:
				searchDot3.setVisibility(View.VISIBLE);
				break;
			case 4:
				startDotAnimation();
				break;
			default:
				break;
			}
		}

	};

	private void showSearching() {
		refreshView.setVisibility(View.GONE);
		noMoreLayout.setVisibility(View.GONE);
		searchingLayout.setVisibility(View.VISIBLE);
		startDotAnimation();
	}

	/**
	 * Hides the dots and drops any pending steps before scheduling a new cycle, so repeated calls
	 * never stack overlapping timers. One cycle lasts 2000 ms.
	 */
	private void startDotAnimation() {
		searchDot1.setVisibility(View.GONE);
		searchDot2.setVisibility(View.GONE);
		searchDot3.setVisibility(View.GONE);
		dotsHandler.removeMessages(1);
		dotsHandler.removeMessages(2);
		dotsHandler.removeMessages(3);
		dotsHandler.removeMessages(4);
		dotsHandler.sendEmptyMessageDelayed(1, 500);
		dotsHandler.sendEmptyMessageDelayed(2, 1000);
		dotsHandler.sendEmptyMessageDelayed(3, 1500);
		dotsHandler.sendEmptyMessageDelayed(4, 2000);
	}

	public void showResultList() {
		refreshView.setVisibility(View.VISIBLE);
		noMoreLayout.setVisibility(View.GONE);
		searchingLayout.setVisibility(View.GONE);
		stopDotAnimation();

	}

	public void showNoMore() {
		refreshView.setVisibility(View.GONE);
		noMoreLayout.setVisibility(View.VISIBLE);
		searchingLayout.setVisibility(View.GONE);
		stopDotAnimation();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this, delayed dot messages could keep firing after the activity is destroyed.
		stopDotAnimation();
	}

	/**
	 * Removing all four message types breaks the self-rescheduling loop started by
	 * startDotAnimation.
	 */
	private void stopDotAnimation() {
		dotsHandler.removeMessages(1);
		dotsHandler.removeMessages(2);
		dotsHandler.removeMessages(3);
		dotsHandler.removeMessages(4);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A pull-down restarts from the first page, and addResults then replaces the list.
		pageIndex = 1;
		searchBook();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// A pull-up loads pageIndex, which already points one past the last appended page.
		searchBook();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		IntentLauncher.startCatalogNewActivity(
				R.string.go_back, this,
				(EpaperInfo) resultAdapter.getItem(position), 4, 1, 1);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				// The returned book is matched by both productId and package id. Only the first
				// match gets its isBookCase flag copied, and the list is refreshed so it shows the
				// change.
				EpaperInfo item = (EpaperInfo) data
						.getSerializableExtra("INTENT_FLAG_OBJ");
				for (int i = 0; i < searchResults.size(); i++) {
					if (item.productId.equals(searchResults.get(i).productId)
							&& item.getPackageId().equals(
									searchResults.get(i).getPackageId())) {
						searchResults.get(i).isBookCase = item.isBookCase;
						resultAdapter.notifyDataSetChanged();
						break;
					}
				}
				// When the child screen asks to close, the same book and flag are passed on to
				// this activity's caller and this screen finishes too, so the close travels up the
				// chain.
				boolean finishThisPage = data.getBooleanExtra(
						"CLOSE_ADDBOOKACTIVITY", false);
				if (finishThisPage) {
					Intent intent = new Intent();
					intent.putExtra("INTENT_FLAG_OBJ", item);
					intent.putExtra("CLOSE_ADDBOOKACTIVITY",
							finishThisPage);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}

			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.iv_clear_keywords) {
			// Clearing the text leaves the current results on screen until the next search.
			keywordEdit.setText("");
		}
	}

}
