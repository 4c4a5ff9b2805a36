/*
 * Shows one subscription service, lets the user buy it, get it for free or start a trial, and
 * lists its newspapers. The service id and sign come from the launching intent. loadData finds the
 * matching Service in the user's service list and fills the header. loadServiceDetails and
 * showServiceStatus then match the user's ServiceDetail to show purchase or expiry state and the
 * buy button. Newspapers come from a per-service cache first and then from paged server requests.
 * Each purchase path ends by refreshing the service details and finishing with a result that
 * carries INTENT_FLAG_PAY.
 */
package com.caldario.epaper.modules.me.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.epaper.adapter.NewspaperAdapter;
import com.caldario.epaper.modules.epaper.answer.AnswerManager;
import com.caldario.epaper.modules.epaper.bean.BasePaging;
import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.modules.epaper.util.IntentLauncher;
import com.caldario.epaper.modules.me.bean.ExperimentService;
import com.caldario.epaper.modules.me.bean.SchoolDetail;
import com.caldario.epaper.modules.me.bean.Service;
import com.caldario.epaper.modules.me.bean.ServiceDetail;
import com.caldario.epaper.modules.me.bean.Trial;
import com.caldario.epaper.modules.me.dao.MeAction;
import com.caldario.epaper.modules.me.dao.MeDao;
import com.caldario.epaper.modules.me.ui.mall.ItemRemainTime;
import com.caldario.epaper.modules.me.ui.mall.ItemServiceInfo;
import com.caldario.epaper.util.AuthErrorCallback;
import com.caldario.epaper.util.DateFormatUtils;
import com.caldario.epaper.util.DialogHelper;
import com.caldario.epaper.util.EpaperConstants;
import com.caldario.epaper.util.PayDetailBuilder;
import com.caldario.epaper.util.SerializableCache;
import com.caldario.epaper.widget.ListViewForScrollView;
import com.caldario.epaper.widget.PullToRefreshView;
import com.caldario.libs.utils.CWLog;
import com.caldario.libs.utils.NetworkUtils;
import com.caldario.libs.utils.volley.BaseRequest;
import com.caldario.libs.utils.volley.HttpHelper;
import com.caldario.libs.utils.volley.HttpRequest;
import com.caldario.mobilelib.listener.GoBackListener;
import com.caldario.mobilelib.listener.RepeatClickListener;
import com.caldario.mobilelib.listener.RequestCallback;
import com.caldario.mobilelib.bean.UserInfoBase;
import com.caldario.mobilelib.ui.BaseActivity;
import com.caldario.mobilelib.widget.AlertDialogBuilder;
import com.caldario.mobilepay.bean.PayDetail;
import com.caldario.mobilepay.bean.SignParms;
import com.caldario.mobilepay.bean.SignResult;
import com.caldario.mobilepay.ui.EMainActivity;
import com.caldario.mobilepay.util.PayUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BuyServiceActivity extends BaseActivity implements ItemServiceInfo.PriceBinder, PullToRefreshView.FooterRefreshListener,PullToRefreshView.HeaderRefreshListener {
	private EApplication app;
	/**
	 * Service sign from the intent, with -1 when absent; loadData overwrites it with the loaded
	 * service's sign. A sign of 3 selects the free-acquisition paths.
	 */
	private int sign;
	private int serviceId;
	TextView serverExpiredView;

	private ViewGroup container;
	private ImageView logoView;
	private ImageView signMouthView;
	private TextView expireView;
	private TextView nameView;
	private TextView periodView;
	private TextView sumView;
	private ListViewForScrollView listView;
	private View experimentButton;
	private TextView noDataView;
	private TextView networkErrorView; //网络错误提示
	
	private View buyButtonContainer;
	private View buyButton;
	private TextView buyTextView;

	/**
	 * Stays -1 until the pay screen returns; goBack reports RESULT_OK only once it is 0 or more.
	 */
	private int payResult = -1;
	private ItemServiceInfo serviceInfoView;
	private ItemRemainTime remainTimeView;
	private PullToRefreshView refreshView;
	private Handler uiHandler = new Handler();

	private Service service;
	/**
	 * Filled by refreshAfterAction and sent back in the SHOW_SERVICE_SUCCESS result, unlike
	 * serviceDetailList, which feeds the status display.
	 */
	private List<ServiceDetail> serviceDetails;
	List<ServiceDetail> serviceDetailList;
	ServiceDetail serviceDetail;
	/**
	 * The three selected values start at -1, and the buy button does nothing for a paid service
	 * until onPriceSelected has replaced all of them.
	 */
	private float selectedAmount = -1;
	private float selectedPrice = -1;
	private int selectedNum = -1;
	private int schoolId;
	
	private int trialSum;
	private boolean trialing = false;
	
	/**
	 * Next 1-based page of newspapers to request; loadNewspapers advances it only after a full
	 * page.
	 */
	private int pageIndex = 1;
	private AlertDialogBuilder dialog;

	private static final int SHOW_SERVICE_SUCCESS = 1;

	/**
	 * Posted with a 2000 ms delay after a purchase refresh, so the success toast can show before
	 * the screen closes with the service and its refreshed detail list.
	 */
	private Handler resultHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
			switch (what) {
			case SHOW_SERVICE_SUCCESS:
				// If either value is still null, the activity finishes without setting a result
				// here.
				if (service != null && serviceDetails != null) {
					Intent intent = new Intent();
					intent.putExtra("INTENT_FLAG_OBJ", service);
					intent.putExtra("INTENT_FLAG_PAY", 0);
					intent.putExtra("INTENT_FLAG_OBJ_LIST", (Serializable) serviceDetails);
					BuyServiceActivity.this.setResult(RESULT_OK, intent);
				}
				BuyServiceActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Reads the sign and service id before the views exist; a missing id defaults to 0.
	 */
	@Override
	protected void preCreate() {
		Intent intent = getIntent();
		if (intent != null) {
			sign = intent.getIntExtra("INTENT_FLAG_SIGN", -1);
			serviceId = intent.getIntExtra("INTENT_FLAG_ID", 0);
		}
	}

	@Override
	protected int setView() {
		return R.layout.activity_buy_service;
	}

	@Override
	protected void findViews() {
		serverExpiredView = (TextView) findViewById(R.id.tv_server_Expired);
		container = (ViewGroup) findViewById(R.id.buy_service_container);
		expireView = (TextView) findViewById(R.id.tv_buy_service_expire);
		logoView = (ImageView) findViewById(R.id.buy_service_logo);
		signMouthView = (ImageView) findViewById(R.id.sign_mouth);
		nameView = (TextView) findViewById(R.id.buy_service_name);
		periodView = (TextView) findViewById(R.id.buy_service_period);
		sumView = (TextView) findViewById(R.id.buy_service_sum);
		listView = (ListViewForScrollView) findViewById(R.id.buy_service_book_lv);
		experimentButton = findViewById(R.id.btn_service_experiment);
		noDataView = (TextView) findViewById(R.id.buy_service_no_data);
		networkErrorView = (TextView) findViewById(R.id.net_work_error);
		buyButton = findViewById(R.id.btn_buy_service);
		buyTextView = (TextView) findViewById(R.id.buy_service_btn);

		refreshView = (PullToRefreshView) findViewById(R.id.service_refresh_view);
		serviceInfoView = (ItemServiceInfo) findViewById(R.id.item_service_info);
		remainTimeView = (ItemRemainTime) findViewById(R.id.item_remain_time);
		buyButtonContainer = findViewById(R.id.handle_btn_buy);

		// Back navigation reports RESULT_OK only after the pay screen has returned a result, and
		// passes that result in INTENT_FLAG_PAY.
		setGoBackListener(new GoBackListener() {
			@Override
			public void goBack() {
				Intent intent = new Intent();
				intent.putExtra("INTENT_FLAG_PAY", payResult);
				if (payResult >= 0) {
					setResult(RESULT_OK, intent);
				} else {
					setResult(RESULT_CANCELED, intent);
				}
				finish();
			}
		});
	}

	 @Override
	 protected void initEvent() {
	 serviceInfoView.setPriceBinder(this);
	 
	 // Opens the catalog for the tapped newspaper and passes the service id along.
	 listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
	 @Override
	 public void onItemClick(AdapterView<?> parent, View view, int position,
	 long id) {
	 EpaperInfo epaper = (EpaperInfo) parent
	 .getItemAtPosition(position);
	 if (epaper != null) {
	 IntentLauncher.startCatalogNewActivityQuick(
	 R.string.go_back, BuyServiceActivity.this,
	 epaper, 2, -1, serviceId);
	 }
	 }
	 });
	 buyButton.setOnClickListener(new View.OnClickListener() {
	 @Override
	 public void onClick(View v) {
		 // A sign of 3 marks a free service, so it goes through a server order with no pay screen
		 // and no price selection.
		 if(service!=null&&service.getSign()==3) {
			 requestSignOrder("1",service);
		 } else {
		 if (service != null && selectedAmount != -1 && selectedPrice != -1 && selectedNum != -1) {
			 // Whole days from now until the current subscription expires, or 0 when there is no
			 // detail or no expiry time.
			 int day = serviceDetail == null || serviceDetail.getExpireTime() == null ? 0
					 : DateFormatUtils.daysBetween(new Date(), DateFormatUtils.parseDate("yyyy-MM-dd HH:mm:ss", serviceDetail.getExpireTime()));
			 // When less than one day is left, the purchase starts at once; otherwise a user who
			 // already bought is first asked to confirm that the service still has that many days
			 // to run.
			 if (serviceDetail == null || day< 1) {
				 startBuy(service, selectedAmount, selectedPrice, selectedNum);
			 } else {
				 if (serviceDetail.isBuy()) {
				 if (dialog != null && dialog.isShowing()) {
				 dialog.dismiss();
				 }
				 dialog = new AlertDialogBuilder(BuyServiceActivity.this);
				 dialog.setMessage("服务还有" + day + "天到期，是否确认购买？");
				 dialog.setCancelable(false);
				 dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				 @Override
				 public void onClick(DialogInterface dialog, int which) {
				 dialog.dismiss();
				 }
				 });
				 dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				 @Override
				 public void onClick(DialogInterface dialog, int which) {
					 startBuy(service, selectedAmount, selectedPrice, selectedNum);
					 dialog.dismiss();
				 }
				 }).show();
				 } else {
					 startBuy(service, selectedAmount, selectedPrice, selectedNum);
				 }
			 }
		 }
		 }
	 }
	 });
	
	 // RepeatClickListener is used here so that repeated taps do not open several trials.
	 experimentButton.setOnClickListener(new RepeatClickListener() {
	 @Override
	 public void avertRepeatOnClick(View v) {
	 openExperiment2(service);
	 }
	 });
	 }

	/**
	 * Asks the server for an order on a free (sign 3) service. The SignParms built by
	 * PayDetailBuilder supply the brand, service, user, fee and quantity fields. On rscode 0,
	 * msgcode 0, a true flag and an empty bugmsg, it refreshes details, shows a success toast and
	 * finishes with the service and INTENT_FLAG_PAY 0. A true flag with a non-empty bugmsg leaves
	 * the screen unchanged and shows no toast. Every other outcome shows "获取失败" (fetch failed)
	 * centred on screen.
	 */
	public void requestSignOrder(String rechargeType, final Service service1) {
		try {

			SignParms singParms = PayDetailBuilder.getInstance()
					.createPayDetail(getUserInfoBase().getUserId(), getUserInfoBase().getRealName(),
							service1.getName(),
							service1.getLogo(), selectedPrice,
							service1.getDesc(), selectedNum,
							1, "",
							"", service1.getId() + "", "0", "1", "2",
							"", "", service1.getId() + "", null)
					.getSingParms();
			if (singParms == null) {
				CWLog.d("debug", "getSignServerOrder签名参数为空:");
			} else {
				Map<String, String> params = new HashMap<String, String>();
				params.put("REQUEST_MODULES",
						MeAction.class.getName());
				params.put("REQUEST_ACTION",
						MeAction.ACTION_REF_PLAY_GET_ORDER);
				params.put("brandId", String.valueOf(singParms.getBrandId()));
				params.put("serviceId", singParms.getServiceId());
				params.put("userId", String.valueOf(singParms.getUserId()));
				params.put("userName", singParms.getUserName());
				// The fee is formatted by PayUtil.radixPoint with 2 decimal places.
				params.put("total_fee", PayUtil.radixPoint(
						singParms.getTotal_fee(), 2));
				params.put("goods_num",
						String.valueOf(singParms.getGoods_num()));
				params.put("rechargeType", rechargeType);

				HttpRequest request = new HttpRequest(
						params, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError arg0) {

								CWLog.d("debug", arg0.toString()
										+ "getSignServerOrder获取订单签名出错 onErrorResponse!");
								Toast toast = Toast.makeText(
										BuyServiceActivity.this, "获取失败",
										Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();

							}
						}, new BaseRequest.ResponseCallback() {
							@Override
							public void success(Object result, int rscode,
									int msgcode, String errorMsg) {
								CWLog.e("debug", String.valueOf(result));
								if (rscode == 0 && msgcode == 0) {
									SignResult data = (SignResult) result;
									if (data.isFlag()) {
										if ("".equals(data.getBugmsg())) {
											refreshAfterAction(ACTION_NONE);
											CWLog.d("debug",
													"getSignServerOrder成功结果:msg:=0元购买 ");
											Toast toast = Toast.makeText(
													BuyServiceActivity.this,
													"获取成功",
													Toast.LENGTH_SHORT);
											toast.setGravity(Gravity.CENTER,
													0, 0);
											toast.show();
											Intent intent = new Intent();
											intent.putExtra(
													"INTENT_FLAG_OBJ",
													service1);
											intent.putExtra(
													"INTENT_FLAG_PAY",
													0);
											setResult(RESULT_OK, intent);
											finish();
										}
									} else {
										CWLog.d("debug",
												"getSignServerOrder获取签名失败 ");
										Toast toast = Toast.makeText(
												BuyServiceActivity.this,
												"获取失败", Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER, 0,
												0);
										toast.show();
									}
								} else {
									CWLog.d("debug",
											"getSignServerOrder获取签名失败 ");
									Toast toast = Toast.makeText(
											BuyServiceActivity.this, "获取失败",
											Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
							}

							@Override
							public void error(int code, String msg) {
								CWLog.d("debug",
										"getSignServerOrder获取签名失败 error:"
												+ code + "msg=" + msg);
								Toast toast = Toast.makeText(
										BuyServiceActivity.this, "获取失败",
										Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						});
				// The response is parsed into SignResult, which the success callback casts result
				// to.
				request.setResponseDataType(2);
				request.setResponseClazz(SignResult.class);
				Volley.newRequestQueue(getApplicationContext()).add(request);

			}
		} catch (Exception e) {
			e.getStackTrace();
		}
	
	
	}


	/**
	 * Loads service details once here, before the service itself is known. loadData loads them
	 * again after it sets sign from the loaded service.
	 */
	@Override
	protected void init() {
		app = (EApplication) getApplication();
		loadServiceDetails();
		setImgRightBtn(R.mipmap.icon_phone_white);
		refreshView.setOnFooterRefreshListener(this);
		refreshView.setEnablePullLoadMoreDataStatus(true);
		refreshView.setOnHeaderRefreshListener(this);
		setImgRightBtnListener(new RepeatClickListener() {

			@Override
			public void avertRepeatOnClick(View v) {
				callServicePhone();
			}
		});
	}

	/**
	 * When offline, the content is hidden, the network error view is shown and no request is made.
	 * Otherwise it fetches the user's services and picks the one with serviceId.
	 */
	@Override
	protected void loadData() {
		if (!NetworkUtils.isOnline()) {
			container.setVisibility(View.GONE);
			networkErrorView.setVisibility(View.VISIBLE);
			return;
		}
		showMiddleProgressBar(getTitleText());
		MeDao.getInstance().getServices(EApplication.loadState, serviceId,
				new AuthErrorCallback(this, EApplication.getInstance().getUserInfo().getUserId() + "") {

					@Override
					public void failed(int error_code, Object errMsg) {
						super.failed(error_code, errMsg);
						DialogHelper.handleRequestError(BuyServiceActivity.this, errMsg);
						hideMiddleProgressBar();
					}

					@Override
					public void failed(Object errorMsg) {
						DialogHelper.handleRequestError(BuyServiceActivity.this, errorMsg);
						hideMiddleProgressBar();
					}

					@Override
					public void success(Object data) {
						List<Service> services = (List<Service>) data;
						// The lookup key holds only the id, so whether indexOf finds the service
						// depends on how Service.equals compares.
						Service key = new Service();
						key.setId(serviceId);
						int index = -1;
						if (services != null && !services.isEmpty()) {
							index = services.indexOf(key);
							if (index >= 0) {
								service = services.get(index);
							}
						}
						if (service != null) {

							sign = service.getSign();
							loadServiceDetails();
							serviceId = service.getId();
							setTitleText(service.getName());
							serviceInfoView.bindService(service);
							remainTimeView.setService(service);

							String logoUrl = service.getLogo();
							logoUrl = (TextUtils.isEmpty(logoUrl) ? "drawable://" + R.mipmap.ic_launcher
									: logoUrl);

							ImageLoader.getInstance().displayImage(logoUrl, logoView,
									EpaperConstants.getAboutIconOptions());
							signMouthView.setVisibility(View.GONE);
							nameView.setText(service.getName());
							
							
							if (service.getPeriod() == null || ("").equals(service.getPeriod())) {
								periodView.setVisibility(View.GONE);
							} else {
								periodView.setText(getString(
										R.string.buy_service_period,
										service.getPeriod()));
								periodView.setVisibility(View.VISIBLE);
							}
							loadCachedNewspapers();
							// Only the trial with type id 5 counts. The trial button shows when
							// that trial has count 0, a positive sum, and the service is not free
							// (sign 3). If getTrial returns null, the button keeps its layout
							// visibility.
							List<Trial> trail=service.getTrial();
							if (service.getTrial() != null) {
								Trial trial = null;

								if (trail != null) {
									for (Trial t : trail) {
										if (t.getTrlaltypeId() == 5) {
											trial = t;
											break;
										}
									}
								}
								if (trial != null
										&& trial.getTrlalcount() == 0
										&& trial.getTrlalsum() > 0 && service.getSign() != 3) {
									experimentButton.setVisibility(View.VISIBLE);
									// Stored for the trial success dialog text.
									trialSum = trial.getTrlalsum();
								} else {
									experimentButton.setVisibility(View.GONE);
								}
							}
							// Refreshes details with ACTION_NONE, which only sets RESULT_OK with
							// no data.
							refreshAfterAction(ACTION_NONE);
						} else {
							// No matching service: the title switches to the out-of-service text,
							// and the expired and no-data views replace the content.
							setTitleText(R.string.server_out);
							serverExpiredView.setVisibility(View.VISIBLE);
							noDataView.setVisibility(View.VISIBLE);
							container.setVisibility(View.GONE);
							hideMiddleProgressBar();
						}
					}
				});
	}

	/**
	 * Request code 1 is the pay screen launched in startPayActivity. A missing pay_result extra
	 * reads as 0, which is handled as success and starts the refresh that closes the screen after
	 * 2 s. The progress bar is hidden for every result, including a cancel.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
			case 1:
				payResult = data.getIntExtra("pay_result", 0);
				if (payResult == 0) {
					showToastSuccess(R.string.buy_server_succ_hint);
					refreshAfterAction(ACTION_REGISTER);
				} else {
					showToastError(R.string.buy_server_err_hint);
				}
				break;
			}
		}
		hideMiddleProgressBar();
	}

	/**
	 * Fetches one page of 39 newspapers and appends it to newspaperList. It tags each item with
	 * the service name, rebuilds the adapter and caches the whole list under the service's key.
	 * pageIndex advances only when the list is exactly pageIndex*39 long and below page 10.
	 * Example: a first page of 39 makes the size 39, so pageIndex becomes 2. A second page of 20
	 * makes the size 59, not 78, so pageIndex stays 2 and onFooterRefresh stops loading.
	 */
	private void loadNewspapers(int schoolId) {
		AnswerManager.getInstance().getEpaperInfoPage(schoolId, serviceId,
				pageIndex, 39,
				new AuthErrorCallback(this, EApplication.getInstance().getUserInfo().getUserId() + "") {

					@Override
					public void success(Object e) {
						BasePaging page = (BasePaging) e;
						if (newspaperList == null) {
							newspaperList = page.getPageList();
						} else {
							newspaperList.addAll(page.getPageList());
						}
						if (newspaperList != null
								&& newspaperList.size() == pageIndex * 39
								&& pageIndex < 10) {
							pageIndex++;
						}
						for (EpaperInfo info : newspaperList) {
							EpaperInfo.Server server = new EpaperInfo.Server();
							server.setName(service.getName());
							info.setServer(server);
						}
						NewspaperAdapter adapter = new NewspaperAdapter(
								BuyServiceActivity.this, 0,
								newspaperList, false);
						listView.setAdapter(adapter);
						SerializableCache.getInstance().saveSerializable(
								"SHARE_KEY_NEWSPAPER_LIST_"
										+ serviceId,
								(Serializable) newspaperList);
						// The count shown is the server's total, not the number of items loaded.
						sumView.setHint(getString(
								R.string.buy_service_sum,
								page.getTotalCount()));
						stopRefreshing();
					}

					@Override
					public void failed(int error_code, Object o) {
						super.failed(error_code, o);
						stopRefreshing();
					}

					@Override
					public void failed(Object e) {
						stopRefreshing();
					}
				});
	}

	List<EpaperInfo> newspaperList = null;

	/**
	 * Uses the detail list held by the application when there is one. Otherwise it fetches the
	 * list for the current user, then shows the status and stores the list both in
	 * SerializableCache and on the application for later screens. Without user info, nothing is
	 * requested and the status is not shown.
	 */
	private void loadServiceDetails() {
		serviceDetailList = app.getServiceDetailList();
		if (serviceDetailList == null) {
			UserInfoBase userInfo = app.getUserInfo();
			if (userInfo != null) {
				MeDao.getInstance().getServiceDetails(app,
						EApplication.loadState, userInfo.getUserId(), 0,
						new AuthErrorCallback(this, EApplication.getInstance().getUserInfo().getUserId() + "") {
							@Override
							public void failed(int error_code, Object errMsg) {
								super.failed(error_code, errMsg);
								hideMiddleProgressBar();
							}

							@Override
							public void failed(Object errMsg) {
								hideMiddleProgressBar();
							}

							@Override
							public void success(Object data) {
								serviceDetailList = (List<ServiceDetail>) data;
								showServiceStatus();
								SerializableCache
										.getInstance()
										.saveSerializable(
												"SHARE_KEY_SERVICE_DETAIL_LIST",
												(Serializable) serviceDetailList);
								app.setServiceDetailList(serviceDetailList);
								hideMiddleProgressBar();
							}
						});
			}
		} else {
			showServiceStatus();
		}
	}

	/**
	 * Builds a key detail from serviceId, sign and fixed flags and looks it up in
	 * serviceDetailList, so matching depends on ServiceDetail.equals. With no match the key itself
	 * stays in serviceDetail, and the buy button is labelled as not bought or, for sign 3, as free
	 * to get. With a match it shows acquired, expired, bought (permanent or until a date) or on
	 * trial.
	 */
	private void showServiceStatus() {
		serviceDetail = new ServiceDetail();
		serviceDetail.setServiceType(serviceId);
		serviceDetail.setbExpired(true);
		serviceDetail.setIsShow(1);
		serviceDetail.setSign(sign);
		int index = -1;
		if (serviceDetailList != null) {
			index = serviceDetailList.indexOf(serviceDetail);
			if (index >= 0) {
				serviceDetail = serviceDetailList.get(index);
			}
		}
		setTitleText(serviceDetail.getServiceTypeName());
		if (index < 0) {
			if(serviceDetail.getSign()==3) {
				buyButtonContainer.setVisibility(View.VISIBLE);
				expireView.setText("未获取");
				expireView.setVisibility(View.VISIBLE);
				buyTextView.setText("免费获取");
			} else {
				buyButtonContainer.setVisibility(View.VISIBLE);
				expireView.setText("未购买");
				expireView.setVisibility(View.VISIBLE);
			}
		} else {
			if(serviceDetail.getSign()==3) {
				buyButtonContainer.setVisibility(View.GONE);
				expireView.setText("已获取");
				expireView.setVisibility(View.VISIBLE);
			} else {
				String endTime = serviceDetail.getExpireTime();
				// Expiry times may use a 'T' between date and time; replacing it lets a value
				// shaped like yyyy-MM-ddTHH:mm:ss parse with the "yyyy-MM-dd HH:mm:ss" pattern
				// below.
				if (endTime.indexOf("T") != -1) {
					endTime = endTime.replace('T', ' ');
				}
				// A paid service bought under sign 1 hides the buy button; every other matched
				// case leaves it visible for renewal.
				if ((serviceDetail.getSign() == 1 && serviceDetail.isBuy())||serviceDetail.getSign()==3) {
					buyButtonContainer.setVisibility(View.GONE);
				} else {
					buyButtonContainer.setVisibility(View.VISIBLE);
				}
				String date = DateFormatUtils.formatDate(endTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
				if (index >= 0 && serviceDetail.isbExpired()) {
					expireView.setText("服务已于" + date + "过期");
					expireView.setVisibility(View.VISIBLE);
				} else if (index >= 0 && !serviceDetail.isbExpired() && serviceDetail.isBuy()) {
					// Sign 1 with isFree 0 is shown as bought for permanent use; sign 0 or isFree
					// 1 shows the expiry date instead.
					if (serviceDetail.getSign() == 1 && serviceDetail.getIsFree() == 0) {
						expireView.setText("已购买(永久使用)");
						expireView.setVisibility(View.VISIBLE);
					} else if (serviceDetail.getSign() == 0 || serviceDetail.getIsFree() == 1) {
						expireView.setText("已购买(" + date + "到期)");
						expireView.setVisibility(View.VISIBLE);
					}
					String message = getString(R.string.server_no_show_2, date);
					SpannableStringBuilder style = new SpannableStringBuilder(message);
					// Colours the text from its last line break to the end red, so the final line
					// of the formatted message stands out.
					style.setSpan(new ForegroundColorSpan(Color.RED), message.lastIndexOf("\n"), message.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					serverExpiredView.setText(style);
				} else if (index >= 0 && !serviceDetail.isbExpired() && !serviceDetail.isBuy()) {
					expireView.setText("试用中(" + date + "到期)");
					expireView.setVisibility(View.VISIBLE);
					String message = getString(R.string.server_no_show_2, date);
					SpannableStringBuilder style = new SpannableStringBuilder(message);
					style.setSpan(new ForegroundColorSpan(Color.RED), message.lastIndexOf("\n"), message.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					serverExpiredView.setText(style);
					// Set only when the user holds the service on trial without having bought it.
					trialing = true;
				}
			}
		}

	}

	/**
	 * Uses the application's school id, or 0 when no school is set, and keeps it for footer
	 * paging. A non-empty cached list is shown at once with its own size as the count. The network
	 * load always follows, whether the cache hit or failed. The cached list is not put into
	 * newspaperList, so the first server page replaces it on screen.
	 */
	private void loadCachedNewspapers() {
		SchoolDetail school = app.getSchool();
		int id = school == null ? 0 : (int) school.getSchoolId();
		schoolId = id;
		SerializableCache.getInstance().loadSerializable(
				"SHARE_KEY_NEWSPAPER_LIST_" + serviceId,
				new RequestCallback() {
					@Override
					public void failed(int error_code, Object errMsg) {
						loadNewspapers(id);
					}

					@Override
					public void failed(Object errMsg) {
						loadNewspapers(id);
					}

					@Override
					public void success(Object data) {
						List<EpaperInfo> list = (List<EpaperInfo>) data;
						if (list != null && !list.isEmpty()) {
							NewspaperAdapter adapter = new NewspaperAdapter(
									BuyServiceActivity.this, 0,
									list, false);
							listView.setAdapter(adapter);
							sumView.setHint(getString(
									R.string.buy_service_sum,
									list.size()));
						}
						loadNewspapers(id);
					}
				});
	}

	/**
	 * Reloads the user's service details and keeps them in serviceDetails. The flag decides what
	 * follows. ACTION_REGISTER schedules the delayed success finish, and ACTION_EXPERIMENT shows
	 * the trial dialog. Anything else only sets RESULT_OK. It does not update the application's
	 * cached detail list.
	 */
	private void refreshAfterAction(final int flag) {
		showMiddleProgressBar(getTitleText());
		MeDao.getInstance().getServiceDetails(app, EApplication.loadState,
				getUserInfoBase().getUserId(), 0,
				new AuthErrorCallback(this, EApplication.getInstance().getUserInfo().getUserId() + "") {
					@Override
					public void failed(Object errMsg) {
						hideMiddleProgressBar();
					}

					@Override
					public void failed(int error_code, Object errMsg) {
						super.failed(error_code, errMsg);
						hideMiddleProgressBar();
						showToastError(error_code, errMsg);
					}

					@Override
					public void success(Object data) {
						serviceDetails = (List<ServiceDetail>) data;
						hideMiddleProgressBar();
						switch (flag) {
						case ACTION_REGISTER:
							resultHandler.sendEmptyMessageDelayed(
									SHOW_SERVICE_SUCCESS, 2000);
							break;
						case ACTION_EXPERIMENT:
							showExperimentSuccess(service.getName());
							break;
						default:
							BuyServiceActivity.this.setResult(RESULT_OK);
							break;
						}
					}
				});
	}

	private static final int ACTION_NONE = 0;
	private static final int ACTION_REGISTER = 1;
	private static final int ACTION_EXPERIMENT = 2;

	/**
	 * Opens a trial for the service, sending 0 for a missing user or service. A response with
	 * isResult true moves on to the detail refresh and the success dialog; false only hides the
	 * progress bar.
	 */
	private void openExperiment2(Service service) {
		showMiddleProgressBar(getTitleText());
		UserInfoBase userInfo = app.getUserInfo();
		MeDao.getInstance()
				.openExperiment(userInfo == null ? 0 : userInfo.getUserId(),
						service == null ? 0 : service.getId(), 1, 14,
						new AuthErrorCallback(this, EApplication.getInstance().getUserInfo().getUserId() + "") {
							@Override
							public void failed(int error_code, Object errMsg) {
								super.failed(error_code, errMsg);
								DialogHelper.handleRequestError(BuyServiceActivity.this, errMsg);
								hideMiddleProgressBar();
							}

							@Override
							public void failed(Object errMsg) {
								DialogHelper.handleRequestError(BuyServiceActivity.this, errMsg);
								hideMiddleProgressBar();
							}

							@Override
							public void success(Object data) {
								ExperimentService es = (ExperimentService) data;
								if (es.isResult()) {
									refreshAfterAction(ACTION_EXPERIMENT);
								} else {
									hideMiddleProgressBar();
								}
							}
						});
	}

	/**
	 * Runs after network callbacks, so it skips a finishing activity and catches BadTokenException
	 * in case the window is already gone. Confirming the dialog finishes with the service and
	 * INTENT_FLAG_PAY 0.
	 */
	@SuppressLint("StringFormatMatches")
	private void showExperimentSuccess(final String serviceName) {
		try {
			if (!isFinishing()) {
				AlertDialogBuilder builder = new AlertDialogBuilder(
						BuyServiceActivity.this);
				builder.setMessage(getString(R.string.experiment_success_new,
						serviceName, trialSum));
				builder.setCancelable(false);
				builder.setSingleButton(
						getString(R.string.i_know),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								Intent intent = new Intent();
								intent.putExtra("INTENT_FLAG_OBJ",
										service);
								intent.putExtra("INTENT_FLAG_PAY", 0);
								setResult(RESULT_OK, intent);
								arg0.dismiss();
								finish();
							}
						}, true,
						getResources().getDrawable(
								R.drawable.dialog_floor_selector)).show();
			}
		} catch (WindowManager.BadTokenException e) {
			e.getStackTrace();
		}
	}

	/**
	 * Builds the signed purchase URL and passes it as the pay detail's key before opening the pay
	 * screen. The URL's type id comes from the service field, and the other pay detail values come
	 * from the service argument.
	 */
	private void startBuy(Service service, float selectedAmount, float selectedPrice, int selectedNum) {
		UserInfoBase userInfo = getUserInfoBase();
		String key = buildPayUrl("" + userInfo.getUserId(), this.service.getId(), 1, selectedAmount, selectedPrice, selectedNum);
		CWLog.e("debug", key);
		// setValideSource is turned off before the pay screen starts, and startPayActivity turns
		// it on again right after the launch.
		setValideSource(false);
		startPayActivity(PayDetailBuilder.getInstance().createPayDetail(userInfo.getUserId(), userInfo.getRealName()
				, service.getName(), service.getLogo(), selectedPrice, service.getDesc(), selectedNum, 1, key, ""
				, service.getId() + "", "0", "1", "2", "", "", this.service.getId() + "", null));
	}

	/**
	 * Assembles the purchase query for MeAction.ACTION_IS_BUY_SERVICE with the verify string
	 * appended. The TreeMap sorts keys case-insensitively, and '_' sorts before letters, so
	 * signing sees _input_charset, actualamount, num, price, receiveid, source, typeid, userid,
	 * versiontype in that order. Amount and price are cut to whole numbers, so 19.9 becomes "19".
	 */
	private String buildPayUrl(String userId, int typeId, int versionId, float actualamount, float price, int num) {
		Map<String, String> params = new TreeMap<String, String>(new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				return compareKeys(o1, o2);
			}

			public int compareKeys(String key1, String key2) {
				return key1.compareToIgnoreCase(key2);
			}
		});
		params.put("actualamount", (int) actualamount + "");
		params.put("num", num + "");
		params.put("price", (int) price + "");
		params.put("receiveid", userId);
		params.put("source", "3");
		params.put("typeid", typeId + "");
		params.put("versiontype", versionId + "");
		params.put("_input_charset", "utf-8");
		params.put("userid", userId);
		// signParams removes _input_charset and userid from the map while signing, so both are
		// covered by the signature but never sent.
		params.put("sign", signParams(params));
		// Added after signing, so the "%s" field is not part of the signature and remains a format
		// slot in the returned URL.
		params.put("payPassword", "%s");
		return HttpHelper.concatUrl(params,
				MeAction.ACTION_IS_BUY_SERVICE + HttpHelper.getVerifyStr(HttpRequest.getVerifyInfo()));
	}

	// MD5 of the sorted key=value pairs joined by '&' with the secret appended
	private String signParams(Map<String, String> params) {
		// Changes the caller's map, since two keys are removed after the string is built. The keys
		// are read in the map's own iteration order, and getBytes uses the platform default
		// charset. Returns an empty string if MD5 is unavailable.
		String secret = "SIGN_SECRET_PLACEHOLDER";
		StringBuilder paramStrsb = new StringBuilder();
		int index = 0;
		for (String key : params.keySet()) {
			if (index != 0) {
				paramStrsb.append("&");
			}
			paramStrsb.append(key + "=" + params.get(key));
			index++;
		}
		paramStrsb.append(secret);
		params.remove("_input_charset");
		params.remove("userid");

		MessageDigest messageDigest;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(paramStrsb.toString().getBytes());

			return bytesToHex(messageDigest.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Turns each byte into two lowercase hex digits. Java bytes are signed, so a negative value
	 * gets 256 added, turning -1 into 255, which gives "ff". Values below 16 get a leading zero,
	 * so 10 gives "0a" and the digest keeps a fixed width of two characters per byte.
	 */
	private String bytesToHex(byte[] bytes) {
		StringBuilder md5str = new StringBuilder();
		int digital;
		for (int i = 0; i < bytes.length; i++) {
			digital = bytes[i];
			if (digital < 0) {
				digital += 256;
			}
			if (digital < 16) {
				md5str.append("0");
			}
			md5str.append(Integer.toHexString(digital));
		}
		CWLog.d("debug", md5str.toString());
		return md5str.toString();
	}

	/**
	 * Request code 1 is what onActivityResult checks to read the pay result.
	 */
	private void startPayActivity(PayDetail detail) {
		Intent intent = new Intent(this, EMainActivity.class);
		intent.putExtra("PAY_DETAIL", detail);
		intent.putExtra("GO_BACK", R.string.go_back);
		startActivityForResult(intent, 1);
		setValideSource(true);
	}

	/**
	 * ACTION_DIAL only opens the dialer with the support number filled in; it does not place the
	 * call.
	 */
	private void callServicePhone() {
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:"
				+ getString(R.string.service_phone)));
		intent.putExtra("INTENT_FLAG_SOURCE", true);
		startActivity(intent);
	}

	/**
	 * Calls release on the remaining-time view after the base teardown.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		remainTimeView.release();
	}

	/**
	 * Called by the service-info view through PriceBinder once a price option is chosen; the buy
	 * button needs all three values to be set.
	 */
	@Override
	public void onPriceSelected(float amount, float price, int num) {
		selectedAmount = amount;
		selectedPrice = amount;
		selectedNum = num;
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Requests the next page only when the list is exactly (pageIndex-1)*39 long, meaning the last
	 * page came back full, and pageIndex is at most 10. Example: after page 9 is full, pageIndex
	 * is 10, and 351 equals 9*39, so page 10 loads. After that, 390 differs from 351, so paging
	 * stops.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if (newspaperList!=null&&newspaperList.size()==((pageIndex-1)*39)&& pageIndex <= 10){
			loadNewspapers(schoolId);
		} else {
			stopRefreshing();
		}
	}

	/**
	 * Waits 500 ms and then ends both the header and footer indicators, whichever one started the
	 * refresh.
	 */
	private void stopRefreshing() {
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshView.onHeaderRefreshComplete();
				refreshView.onFooterRefreshComplete();
			}
		}, 500);
	}

	/**
	 * Pulling down reloads nothing; it only ends the indicator.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		stopRefreshing();
	}

}
