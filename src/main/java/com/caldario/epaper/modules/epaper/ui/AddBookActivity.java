/*
 * Shows the books available from the user's services and lets the user add one to a locally cached
 * bookcase. Startup runs loadBookList, then loadServiceDetails, then fetchServiceDetails, then
 * refreshBooks, fetchBooks and requestBooks: cached books and service details are shown first,
 * then replaced by network results. Paging state (page, isRefresh) and the service list
 * (serviceDetails) are shared by pull-to-refresh, the service filter popup and activity results.
 * Adding a book goes from bookClickListener to uploadBookRecord, saveBookToCache and
 * addBookToList, which prepends the book to the cached bookcase and posts an AddEvent.
 */
package com.caldario.epaper.modules.epaper.ui;

import com.caldario.epaper.R;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.bean.AddEvent;
import com.caldario.epaper.modules.epaper.adapter.NewspaperAdapter;
import com.caldario.epaper.modules.epaper.adapter.ServiceListAdapter;
import com.caldario.epaper.modules.epaper.answer.AnswerManager;
import com.caldario.epaper.modules.epaper.bean.BasePaging;
import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.modules.epaper.util.IntentLauncher;
import com.caldario.epaper.modules.me.bean.Service;
import com.caldario.epaper.modules.me.bean.ServiceDetail;
import com.caldario.epaper.modules.me.dao.MeDao;
import com.caldario.epaper.modules.me.navigation.MeNavigator;
import com.caldario.epaper.util.AuthErrorCallback;
import com.caldario.epaper.util.DialogHelper;
import com.caldario.epaper.util.SerializableCache;
import com.caldario.epaper.widget.PullToRefreshView;
import com.caldario.eventbus.EventBus;
import com.caldario.libs.utils.CWLog;
import com.caldario.libs.utils.CWSys;
import com.caldario.libs.utils.NetworkUtils;
import com.caldario.libs.widget.CWToast;
import com.caldario.mobilelib.listener.RepeatClickListener;
import com.caldario.mobilelib.listener.RequestCallback;
import com.caldario.mobilelib.bean.UserInfoBase;
import com.caldario.mobilelib.ui.BaseActivity;
import com.caldario.mobilelib.widget.AlertDialogBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddBookActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener
{

	public String logTag = "AddBookActivity";

	private ImageView backImage;

	/**
	 * Used only by stopRefreshing to delay the pull-to-refresh completion calls.
	 */
	private Handler handler = new Handler();

	private ListView bookListView;
	private NewspaperAdapter bookAdapter;

	private View noDataView;
	private View noNetView;

	private EApplication application;

	private Service service;
	/**
	 * Set only from the cached book list in loadBookList; fetchServiceDetails reads it to decide
	 * whether to show the no-network view.
	 */
	private List<EpaperInfo> bookList;
	private List<EpaperInfo> currentBooks;
	private PullToRefreshView refreshView;

	/**
	 * page is the next page to request: it is reset to initialPage on a refresh and increased by
	 * one after each successful page.
	 */
	private final int initialPage = 1;
	private int page = initialPage;
	/**
	 * Records whether the latest fetch was a header refresh, so response callbacks and
	 * stopRefreshing know whether to replace or append and which refresh indicator to close.
	 */
	private boolean isRefresh = true;
	private TextView goToBookDeskButton;
	private TextView noWorkTipText;
	private TextView noWorkTipText2;
	private TextView refreshBookDeskButton;
	private PopupWindow popupWindow;
	private ServiceListAdapter serviceAdapter;
	private TextView yesText;
	private View dialogView;
	private ListView dialogBookListView;
	/**
	 * Service entries used as a filter: an entry whose isSelect() is true, or that is deleted, is
	 * left out of the book request.
	 */
	private List<ServiceDetail> serviceDetails;
	private boolean fromBookShop = false;
	private boolean jumpToService = false;
	private boolean useGrid = true;
	private boolean detailsLoaded = true;
	private boolean dialogShown = false;
	private View listTopView;
	private View listFootView;
	/**
	 * Guards showAddSuccessDialog so only one success dialog is open at a time; the dialog's
	 * dismiss listener sets it back to true.
	 */
	private boolean canShowSuccessDialog = true;
	private AlertDialogBuilder successDialog = null;
	private AlertDialogBuilder errorDialog = null;
	/**
	 * Set from the catalog or search result; when true, addBookToList finishes this activity once
	 * the book is saved.
	 */
	private boolean closeOnFinish = false;
	LinearLayout searchBookLayout;
	/**
	 * Shared by row clicks and bookClickListener, so both are debounced by the same 1500 ms
	 * window.
	 */
	private long lastClickTime;

	@Override
	protected void preCreate()
	{
		Intent intent = getIntent();
		// The extras fall back to the fields' initial values, so a missing flag means false and a
		// missing service leaves service null.
		fromBookShop = intent.getBooleanExtra("fromBookShop", fromBookShop);
		jumpToService = intent.getBooleanExtra("jumpToService", jumpToService);
		service = (Service) intent.getSerializableExtra("service");
	}

	@Override
	protected int setView()
	{
		return R.layout.activity_add_book;
	}

	@Override
	protected void findViews()
	{
		bookListView = (ListView) findViewById(R.id.add_book_lv);
		View book_header = LayoutInflater.from(this).inflate(R.layout.view_addbook_header, null);
		// The header is added as non-selectable, so adapter rows start at list position 1 and
		// click handlers subtract one.
		bookListView.addHeaderView(book_header, null, false);
		searchBookLayout = (LinearLayout) book_header.findViewById(R.id.ll_search_book);

		noDataView = findViewById(R.id.no_data);
		noNetView = findViewById(R.id.no_net);
		refreshView = (PullToRefreshView) findViewById(R.id.add_book_refresh_view);
		goToBookDeskButton = (TextView) findViewById(R.id.btn_go_to_bookdesk);
		noWorkTipText = (TextView) findViewById(R.id.tv_no_work_from_teacher_tip);
		noWorkTipText2 = (TextView) findViewById(R.id.tv_no_work_from_teacher_tip2);
		refreshBookDeskButton = (TextView) findViewById(R.id.btn_ref_bookdesk);

		// 选择服务弹出框
		dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_booklist, null);
		dialogBookListView = (ListView) dialogView.findViewById(R.id.dialog_booklist_list);
		// The popup's top view holds the confirm text and back image, and its footer opens the
		// services screen.
		listFootView = View.inflate(this, R.layout.list_foot_booklist, null);
		listTopView = View.inflate(this, R.layout.list_top_booklist, null);

		yesText = (TextView) listTopView.findViewById(R.id.yes_tv);
		backImage = (ImageView) listTopView.findViewById(R.id.go_back_img);
		dialogBookListView.addFooterView(listFootView);
		// This header is also non-selectable, so dialog rows map to serviceDetails at position -
		// 1.
		dialogBookListView.addHeaderView(listTopView, null, false);

	}

	@Override
	protected void initEvent()
	{
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);

		bookListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Example: a click at t=1000 ms followed by one at t=2000 ms is ignored because
				// 1000 is not greater than 1500.
				if (System.currentTimeMillis() - lastClickTime > 1500)
				{
					lastClickTime = System.currentTimeMillis();
					// position - 1 skips the search header; request code 1 brings the chosen book
					// back to the first branch of onActivityResult, and -1 is passed as the
					// service id when no service was given.
					IntentLauncher.startCatalogNewActivityQuick(
							R.string.go_back,
							AddBookActivity.this,
							((EpaperInfo) bookAdapter.getItem(position - 1)),
							1,
							1,
							service == null ? -1 : service.getId());
				}
			}
		});

		setRightBtnListener(new RepeatClickListener()
		{
			@Override
			public void avertRepeatOnClick(View v)
			{
				showServicePopup(v);
			}
		});

		goToBookDeskButton.setOnClickListener(new RepeatClickListener()
		{

			@Override
			public void avertRepeatOnClick(View v)
			{
				// Request code 2 makes onActivityResult store the returned service and reload with
				// refresh set to true.
				MeNavigator.goToServices(R.string.go_back, AddBookActivity.this, 2);
			}
		});

		refreshBookDeskButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (NetworkUtils.isOnline())
				{
					// Retries from the network service-details fetch and skips the cached book and
					// service lists.
					fetchServiceDetails(false);
				}
				else
				{
					CWToast.makeText(AddBookActivity.this, R.string.connect_disable, Toast.LENGTH_LONG, true)
							.setToastType(0).show();
				}
			}
		});
		searchBookLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Request code 3 is handled like code 1: a returned book is saved to the bookcase
				// and the list reloads.
				IntentLauncher.startSearchBookActivity(R.string.go_back, AddBookActivity.this, 3);
			}
		});
	}

	// 控制popupWindow背景是否变暗
	public void setBackgroundAlpha(float bgAlpha)
	{
		// Called with 0.5 when the service popup opens and with 1 from its dismiss listener.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	@Override
	protected void init()
	{
		application = (EApplication) getApplication();
		// Starts with no books; rows come only from the cache or network callbacks through
		// clearBooks and addBooks.
		bookAdapter = new NewspaperAdapter(AddBookActivity.this, 2, null, useGrid);
		bookListView.setAdapter(bookAdapter);

		setTitleText("书柜");
		setRightBtnEnable(false);
		hideRightBtn();
		serviceAdapter = new ServiceListAdapter(this, null);
		dialogBookListView.setAdapter(serviceAdapter);
		serviceDetails = new ArrayList<ServiceDetail>();
		// The adapter's own book click is the add-to-bookcase path, separate from the row click
		// that opens the catalog.
		bookAdapter.setItemClickListener(bookClickListener);

	}

	@Override
	protected void loadData()
	{
		// When jumpToService is set, the services screen opens at once with request code 2, but
		// the book list below still loads.
		if (jumpToService)
		{
			MeNavigator.goToServices(R.string.go_back, AddBookActivity.this, 2);
		}
		else
		{
			// The first-login flag is stored per user, so the key gets the login user suffix.
			CWSys.setSharedBoolean("SHARE_KEY_IS_FIRST_LOGIN"
					+ SerializableCache.getInstance().getLoginUserSuffix(true), false);
		}

		loadBookList(fromBookShop);
	}

	private void showServicePopup(View v)
	{
		try
		{
			boolean isSelected = false;
			// Refilling the adapter from serviceDetails makes the popup reflect toggles made the
			// last time it was open.
			if (serviceDetails != null)
			{
				serviceAdapter.clearServices();
				serviceAdapter.addServices(serviceDetails);
			}

			// A new window is built around the same dialogView on each open, so the listeners
			// below are set again each time.
			popupWindow = new PopupWindow(dialogView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			popupWindow.setTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(false);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
			{
				@Override
				public void onDismiss()
				{
					setBackgroundAlpha(1f);
				}
			});

			// Confirm and back both close the popup, then save the toggled services and reload
			// from page 1; cacheAndRefresh does nothing for a null or empty list.
			yesText.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					popupWindow.dismiss();
					cacheAndRefresh(serviceDetails);
				}
			});
			backImage.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					popupWindow.dismiss();
					cacheAndRefresh(serviceDetails);
				}
			});
			listFootView.setOnClickListener(new RepeatClickListener()
			{
				@Override
				public void avertRepeatOnClick(View v)
				{
					popupWindow.dismiss();
					MeNavigator.goToServices(R.string.go_back, AddBookActivity.this, 2);
				}
			});
			// Toggles are written straight into serviceDetails, and the request only uses them
			// after cacheAndRefresh calls fetchBooks.
			dialogBookListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					ImageView checkImage = (ImageView) view.findViewById(R.id.item_pop_img);
					// isSelect() true means excluded; clicking such a row shows the check mark and
					// includes it again, and clicking an included row hides the mark and excludes
					// it.
					if (serviceDetails.get(position - 1).isSelect())
					{
						checkImage.setVisibility(View.VISIBLE);
						serviceDetails.get(position - 1).setSelect(false);
					}
					else
					{
						checkImage.setVisibility(View.GONE);
						serviceDetails.get(position - 1).setSelect(true);
					}

				}
			});
			setBackgroundAlpha(0.5f);
			popupWindow.showAtLocation(v, Gravity.TOP, 0, 0);

		}
		catch (Exception e)
		{
			e.getStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	public void loadBookList(final Boolean refresh)
	{
		SerializableCache.getInstance().loadSerializable("SHARE_KEY_BOOK_SERVICEID",
				new RequestCallback()
				{
					@Override
					public void failed(Object result)
					{
						if (NetworkUtils.isOnline())
						{
							loadServiceDetails(refresh);
						}
						else
						{
							noNetView.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void success(Object result)
					{
						bookList = ((List<EpaperInfo>) result);
						bookAdapter.clearBooks();
						bookAdapter.addBooks(bookList);

						loadServiceDetails(refresh);

					}

					@Override
					public void failed(int errCode, Object error)
					{
						if (NetworkUtils.isOnline())
						{
							loadServiceDetails(refresh);
						}
						else
						{
							noNetView.setVisibility(View.VISIBLE);
						}
					}

				});
	}

	@SuppressWarnings("unchecked")
	public void loadServiceDetails(final Boolean refresh)
	{
		SerializableCache.getInstance().loadSerializable("SHARE_KEY_SERVICE_DETAIL_LIST",
				new RequestCallback()
				{
					@Override
					public void failed(Object result)
					{
						fetchServiceDetails(refresh);
					}

					@Override
					public void success(Object result)
					{
						List<ServiceDetail> extraList = (List<ServiceDetail>) result;
						serviceDetails = extraList;
						if (serviceDetails != null)
						{
							serviceAdapter.clearServices();
							serviceAdapter.addServices(serviceDetails);
						}
						fetchServiceDetails(refresh);
					}

					@Override
					public void failed(int errCode, Object error)
					{
						fetchServiceDetails(refresh);
					}
				});
	}

	/**
	 * Every path restarts paging at page 1 with the given service details.
	 */
	public void refreshBooks(Service service, List<ServiceDetail> details, Boolean refresh)
	{
		if (!refresh || service == null)
		{
			fetchBooks(true, details);
		}
		else
		{
			fetchBooks(true, details);
		}
	}

	/**
	 * The details are saved under the key loadServiceDetails reads, so the filter is restored on
	 * the next start before the network fetch replaces it.
	 */
	public void cacheAndRefresh(List<ServiceDetail> details)
	{
		if (details == null || details.isEmpty())
		{
			return;
		}
		SerializableCache.getInstance().saveSerializable(
				"SHARE_KEY_SERVICE_DETAIL_LIST", (Serializable) details);
		fetchBooks(true, details);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		CWLog.e("TAT", "【AddBookActivity】 -onActivityResult");
		if (requestCode == 1)
		{
			if (resultCode == RESULT_OK)
			{
				EpaperInfo book = (EpaperInfo) data.getSerializableExtra("INTENT_FLAG_OBJ");
				closeOnFinish = data.getBooleanExtra("CLOSE_ADDBOOKACTIVITY", false);
				if (book != null)
				{
					saveBookToCache(book, false);
					loadBookList(fromBookShop);
				}
			}
		}
		else if (requestCode == 2)
		{
			if (resultCode == RESULT_OK && data != null)
			{
				// The returned service replaces the one from the launch intent and becomes the
				// service id passed to later catalog launches.
				service = (Service) data.getSerializableExtra("INTENT_FLAG_OBJ");
				@SuppressWarnings("unchecked")
				List<ServiceDetail> extraList = (List<ServiceDetail>) data
						.getSerializableExtra("INTENT_FLAG_OBJ_LIST");
				loadBookList(true);
			}

		}
		else if (requestCode == 3)
		{
			if (resultCode == RESULT_OK)
			{
				EpaperInfo book = (EpaperInfo) data.getSerializableExtra("INTENT_FLAG_OBJ");
				closeOnFinish = data.getBooleanExtra("CLOSE_ADDBOOKACTIVITY", false);
				if (book != null)
				{
					saveBookToCache(book, false);
					loadBookList(fromBookShop);
				}
			}
		}

	}

	private void addBookToList(List<EpaperInfo> bookListTemp, EpaperInfo book, boolean hasSuccessDialog)
	{
		List<EpaperInfo> bookList2Insert = new ArrayList<EpaperInfo>();
		if (bookListTemp == null || bookListTemp.size() == 0)
			bookList2Insert.add(0, book);
		else
		{
			for (int i = 0; i < bookListTemp.size(); i++)
			{
				if (i == 0)
				{
					bookList2Insert.add(book);
					bookList2Insert.add(bookListTemp.get(i));
				}
				else
				{
					bookList2Insert.add(bookListTemp.get(i));
				}
			}
		}
		SerializableCache.getInstance().saveSerializable(getBookcaseKey(), (Serializable) bookList2Insert);

		EventBus.getDefault().post(new AddEvent(1));
		// Finishing comes before the dialog, and showAddSuccessDialog checks isFinishing, so a
		// book added with closeOnFinish set shows no dialog.
		if (closeOnFinish)
		{
			closeOnFinish = false;
			finish();
		}

		if (hasSuccessDialog == true)
		{
			showAddSuccessDialog(book);
			bookAdapter.notifyDataSetChanged();
		}
	}

	private String getBookcaseKey()
	{
		return "SHARE_KEY_BOOKCASE";
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view)
	{
		if (!NetworkUtils.isOnline())
		{
			CWToast.makeSimpleText(this, getString(R.string.connect_disable), Toast.LENGTH_LONG)
					.setToastType(0).show();
			refreshView.onFooterRefreshComplete();
		}
		else
			fetchBooks(false, serviceDetails);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view)
	{
		// A header refresh resets page to 1 and rebuilds the list from the current serviceDetails.
		fetchBooks(true, serviceDetails);
	}

	private void fetchBooks(boolean isRefresh, List<ServiceDetail> serviceDetails)
	{
		this.isRefresh = isRefresh;
		if (this.isRefresh)
			page = initialPage;
		requestBooks(serviceDetails);
	}

	/**
	 * selectedServiceCount counts services that are not excluded and not deleted;
	 * totalServiceCount counts every entry. Both are set in requestBooks and read by
	 * updateEmptyView.
	 */
	int selectedServiceCount;
	int totalServiceCount;

	@SuppressWarnings("unchecked")
	private void requestBooks(List<ServiceDetail> serviceDetails)
	{

		selectedServiceCount = 0;
		totalServiceCount = serviceDetails == null ? 0 : serviceDetails.size();

		if (serviceDetails != null && serviceDetails.size() != 0)
		{

			StringBuffer typeStringBuffer = new StringBuffer();

			// Example: service types 3, 5 and 8 with 5 excluded give "3,8", with
			// selectedServiceCount 2 and totalServiceCount 3.
			for (int i = 0; i < totalServiceCount; i++)
			{
				if (!serviceDetails.get(i).isSelect() && !serviceDetails.get(i).isDeleted())
				{
					typeStringBuffer.append(serviceDetails.get(i).getServiceType() + ",");
					selectedServiceCount++;
				}
			}
			if (typeStringBuffer.length() > 0)
			{
				typeStringBuffer.deleteCharAt(typeStringBuffer.length() - 1);
			}

			String typeString = typeStringBuffer.toString();

			// With no service left to query, the go-to-services prompt is shown and no request is
			// sent.
			if (typeString.equals("") || selectedServiceCount < 1)
			{
				hideCricleProgress();
				bookListView.setVisibility(View.GONE);
				noDataView.setVisibility(View.VISIBLE);
				goToBookDeskButton.setVisibility(View.VISIBLE);
				noWorkTipText.setText(R.string.no_add_book2);
				stopRefreshing();

				return;
			}

			noDataView.setVisibility(View.GONE);
			if (NetworkUtils.isOnline())
			{
				// Requests pages of 30 books for the comma-joined service types; the user id falls
				// back to 0 when no user info is loaded.
				AnswerManager.getInstance().getEpapersByIds(
						EApplication.loadState,
						typeString,
						page,
						30,
							new AuthErrorCallback(this, ""+(application.getUserInfo() == null ? 0L : application.getUserInfo().getUserId())){
							@Override
							public void failed(int errCode, Object error)
							{
								super.failed(errCode,error);
								hideCricleProgress();
								showToastError(errCode, error);
								stopRefreshing();
							}

							@Override
							public void failed(Object result)
							{
								hideCricleProgress();
								stopRefreshing();
							}

							@Override
							public void success(Object result)
							{
								ArrayList<EpaperInfo> list = (ArrayList<EpaperInfo>) ((BasePaging) result)
										.getProduct();
								// appendBooks runs before updateEmptyView, so the adapter and page
								// counter are updated even when the empty view then hides the
								// list.
								appendBooks(list);
								if (list.size() == 0 && !isRefresh)
								{
								}
								if (isRefresh)
								{
									// The empty state is checked only on a refresh, because later
									// pages add to a list that was already judged.
									updateEmptyView(list);
								}
								hideCricleProgress();
								stopRefreshing();
							}
						});
			}
			else
			{
				hideCricleProgress();
				stopRefreshing();
				CWToast.makeText(this, R.string.connect_disable, Toast.LENGTH_LONG, true)
						.setToastType(0).show();
			}
		}
		else
		{
			hideCricleProgress();
			if (NetworkUtils.isOnline())
			{
				bookListView.setVisibility(View.GONE);
				noDataView.setVisibility(View.VISIBLE);
				goToBookDeskButton.setVisibility(View.VISIBLE);
				noWorkTipText.setText(R.string.no_add_book2);

				stopRefreshing();
				CWLog.e("TAT", "【AddBookActivity】    网络请求时服务列表为空");
			}
			else
			{
				bookListView.setVisibility(View.GONE);
				noNetView.setVisibility(View.VISIBLE);
			}
		}

	}

	private void appendBooks(List<EpaperInfo> list)
	{
		if (isRefresh)
			bookAdapter.clearBooks();
		page++;
		bookAdapter.addBooks(list);

		if (isRefresh)
		{
			SerializableCache.getInstance().saveSerializable("SHARE_KEY_BOOK_SERVICEID",
					(Serializable) list);
		}
	}

	private void stopRefreshing()
	{
		// isRefresh is read when the runnable runs 500 ms later, so a fetch started in between
		// decides which indicator is closed.
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (isRefresh)
				{
					refreshView.onHeaderRefreshComplete();
				}
				else
				{
					refreshView.onFooterRefreshComplete();
				}
			}
		}, 500);
	}

	public void updateEmptyView(List<EpaperInfo> list)
	{
		final int noServer = 1;
		final int noServerBook = 2;
		final int serverBook = 0;
		int emptyState = serverBook;
		if (list == null || list.size() == 0)
		{
			emptyState = noServer;
		}
		else if (selectedServiceCount < totalServiceCount)
		{
			// every listed book has already been added
			boolean haveNocontent = true;
			for (EpaperInfo book : list)
			{
				if (!book.isAdded())
				{
					haveNocontent = false;
					break;
				}
			}

			if (haveNocontent)
			{
				emptyState = noServer;
			}
		}
		else if (selectedServiceCount == totalServiceCount)
		{
			boolean noServerBookHasContent = true;
			for (EpaperInfo book : list)
			{
				if (!book.isAdded())
				{
					noServerBookHasContent = false;
					break;
				}
			}

			if (noServerBookHasContent)
			{
				emptyState = noServerBook;
			}
		}

		switch (emptyState)
		{
			case serverBook:
				bookListView.setVisibility(View.VISIBLE);
				noDataView.setVisibility(View.GONE);
				break;
			case noServer:
				bookListView.setVisibility(View.GONE);
				noDataView.setVisibility(View.VISIBLE);
				goToBookDeskButton.setVisibility(View.GONE);
				noWorkTipText.setText(R.string.no_add_book3);
				break;
			case noServerBook:
				bookListView.setVisibility(View.GONE);
				noDataView.setVisibility(View.VISIBLE);
				goToBookDeskButton.setVisibility(View.VISIBLE);
				noWorkTipText.setText(R.string.no_add_book2);
				break;
		}

	}

	@SuppressWarnings("unchecked")
	private void fetchServiceDetails(final Boolean refresh)
	{
		if (!NetworkUtils.isOnline())
		{
			CWToast.makeText(this, getString(R.string.connect_disable), Toast.LENGTH_LONG, true)
					.setToastType(0).show();
		}
		else
		{
			UserInfoBase ub = application.getUserInfo();
			MeDao.getInstance().getServiceDetails(
					application,
					EApplication.loadState,
					ub == null ? 0L : ub.getUserId(),
					0,
						new AuthErrorCallback(this, ""+(ub == null ? 0L : ub.getUserId())) {
						@Override
						public void success(Object result)
						{
							List<ServiceDetail> extraList = (List<ServiceDetail>) result;
							serviceDetails = extraList;
							serviceAdapter.clearServices();
							serviceAdapter.addServices(serviceDetails);
							refreshBooks(service, extraList, refresh);
						}

						@Override
						public void failed(Object result)
						{
							CWToast.makeText(AddBookActivity.this, String.valueOf(result), Toast.LENGTH_LONG, true)
									.setToastType(0).show();
							// The no-network view replaces the list only when no cached books were
							// shown and the device is offline.
							if ((bookList == null || bookList.size() == 0) && !NetworkUtils.isOnline())
							{
								noNetView.setVisibility(View.VISIBLE);
							}
						}

						@Override
						public void failed(int errCode, Object error)
						{
							super.failed(errCode,error);
							showToastError(errCode, error);
						}
					});
		}

	}

	NewspaperAdapter.ItemClickListener bookClickListener = new NewspaperAdapter.ItemClickListener()
	{

		@Override
		public void onBookClick(View v, EpaperInfo book)
		{
			if (System.currentTimeMillis() - lastClickTime > 1500)
			{
				lastClickTime = System.currentTimeMillis();
				if (NetworkUtils.isOnline())
				{
					uploadBookRecord(book);
				}
				else
					showAddErrorDialog();
			}
		}
	};

	public void uploadBookRecord(final EpaperInfo info)
	{
		showCricleProgress();
		AnswerManager.getInstance().orderProductService(
				EApplication.loadState,
				info.getPackageId(),
				info.getServer().getId(),
					new AuthErrorCallback(this, ""+EApplication.getInstance().getUserInfo().getUserId()) {
					@Override
					public void success(Object result)
					{
						info.isBookCase = 1;
						saveBookToCache(info, true);
						hideCricleProgress();
					}

					@Override
					public void failed(int errCode, Object error)
					{
						CWLog.i("TAT", "【CatalogActivity】 上传书柜记录 failed！");
						super.failed(errCode, error);
						hideCricleProgress();
						DialogHelper.handleRequestError(AddBookActivity.this, error);
					}

					@Override
					public void failed(Object result)
					{
						hideCricleProgress();
						DialogHelper.handleRequestError(AddBookActivity.this, result);
					}
				});
	}

	@SuppressWarnings("unchecked")
	private void saveBookToCache(final EpaperInfo info, final boolean hasSuccessDialog)
	{
		currentBooks = bookAdapter.getBooks();
		SerializableCache.getInstance().loadSerializable(getBookcaseKey(), new RequestCallback()
		{
			@Override
			public void failed(Object result)
			{
			}

			@Override
			public void success(Object result)
			{
				List<EpaperInfo> bookListNew2 = (List<EpaperInfo>) result;
				CWLog.e(logTag, "success");
				addBookToList(bookListNew2, info, hasSuccessDialog);
			}

			@Override
			public void failed(int errCode, Object error)
			{
				List<EpaperInfo> bookListNew1 = new ArrayList<EpaperInfo>();
				CWLog.e(logTag, "failed");
				addBookToList(bookListNew1, info, hasSuccessDialog);
			}

		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Log.i("lqi", "【AddBookActivity-onResume】 ");
	}

	public void showAddSuccessDialog(EpaperInfo book)
	{
		if (canShowSuccessDialog)
		{
			canShowSuccessDialog = false;
			String bookName = book.getProductName();
			try
			{
				if (!AddBookActivity.this.isFinishing())
				{
					successDialog = new AlertDialogBuilder(this, false, false)
							.setMessage(getString(R.string.add_book_success, bookName), 16, Color.BLACK)

							.setPositiveButton(R.string.go_to_book_desk, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									AddBookActivity.this.finish();
								}
							}).setNegativeButton(R.string.continue_here, null);
					successDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
					{
						@Override
						public void onDismiss(DialogInterface arg0)
						{
							canShowSuccessDialog = true;
						}
					});
					successDialog.show();
				}
			}
			catch (WindowManager.BadTokenException e)
			{
			}
		}
	}

	public void showAddErrorDialog()
	{
		errorDialog = new AlertDialogBuilder(this, false, false)
				.setMessage(getString(R.string.error_add_book), 16, Color.BLACK)
				.setSingleButton("确定", null, true,
						getResources().getDrawable(R.drawable.dialog_floor_selector));
		errorDialog.show();
	}

}
