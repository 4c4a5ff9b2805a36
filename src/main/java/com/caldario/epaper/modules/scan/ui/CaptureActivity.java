/*
 * Runs a camera screen with two capture modes kept in the shared CameraManager: QR scanning, and
 * answer-card capture. In QR scanning, decoded text goes to book loading, a web page or a tip
 * dialog. In answer-card capture, a tapped preview frame becomes a rotated bitmap that the
 * ScanManager session collects until two scans are counted. onResume opens the camera once the
 * preview surface exists, and onPause quits the decode handler and closes the camera. Before
 * capturing cards, a dialog fills answerData with a class, exam code and paper name. Connectivity
 * changes toggle decoding, and EventBus events trigger homework submission or closing.
 */
package com.caldario.epaper.modules.scan.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.epaper.bean.Answer;
import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.modules.epaper.bean.ModuleContent;
import com.caldario.epaper.modules.epaper.bean.ModuleInfo;
import com.caldario.epaper.modules.me.bean.Clazz;
import com.caldario.epaper.modules.me.navigation.MeNavigator;
import com.caldario.epaper.modules.scan.adapter.BaseListAdapter;
import com.caldario.epaper.modules.scan.bean.HomeWorkCommitInfo;
import com.caldario.epaper.modules.scan.event.HomeWorkCommitEvent;
import com.caldario.epaper.modules.scan.event.PlayAudioEvent;
import com.caldario.epaper.modules.scan.qrcode.ScanBookHandler;
import com.caldario.epaper.modules.scan.util.ExamCodeWatcher;
import com.caldario.epaper.modules.scan.util.ScanDialogUtil;
import com.caldario.epaper.modules.scan.util.ScanManager;
import com.caldario.epaper.modules.scan.navigation.ScanNavigator;
import com.caldario.epaper.util.AuthErrorCallback;
import com.caldario.epaper.util.SerializableCache;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.eventbus.EventBus;
import com.caldario.libs.audio.play.AudioPlayer;
import com.caldario.libs.utils.CWLog;
import com.caldario.libs.utils.DeviceUtils;
import com.caldario.libs.utils.NetworkUtils;
import com.caldario.libs.widget.CWToast;
import com.caldario.mobilelib.application.BaseApplication;
import com.caldario.mobilelib.listener.RepeatClickListener;
import com.caldario.mobilelib.listener.RequestCallback;
import com.caldario.mobilelib.ui.BaseActivity;
import com.caldario.mobilelib.utils.ImageHelper;
import com.caldario.mobilelib.utils.UrlUtils;
import com.caldario.mobilelib.utils.UserSession;
import com.caldario.mobilelib.widget.AlertDialogBuilder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.zxing.camera.CameraManager;
import com.zxing.camera.ImageDecoder;
import com.zxing.callback.CaptureCallback;
import com.zxing.decoding.CaptureActivityHandler;
import com.zxing.decoding.DecodeFormats;
import com.zxing.decoding.InactivityTimer;
import com.zxing.view.ViewfinderView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback,
		CaptureCallback, DialogInterface.OnDismissListener {
	private ViewfinderView viewfinderView;
	/**
	 * Created in openCamera and nulled in onPause, so every message sent to it is guarded by a
	 * null check.
	 */
	private CaptureActivityHandler captureHandler;
	private String characterSet;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; onResume uses it to open the camera
	 * at once or wait for the surface callback.
	 */
	private boolean hasSurface;
	/**
	 * Nulled on every resume together with characterSet and handed to CaptureActivityHandler when
	 * openCamera builds it.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	/**
	 * True only when the ringer mode is normal at resume time.
	 */
	private boolean playBeep;
	private InactivityTimer inactivityTimer;
	/**
	 * Acquired in onResume and released in onPause, so the screen is kept bright only while this
	 * screen is in the foreground.
	 */
	private PowerManager.WakeLock wakeLock;
	private CameraManager cameraManager;
	private ViewGroup topLayout;
	private ViewGroup bottomLayout;
	private String appQuery = "&app=xixin";
	private String appIdQuery = "&appid=YOUR_APP_ID";
	private final String TAG = CaptureActivity.class.getSimpleName();
	private Gallery bottomPager;
	private static int defaultCaptureMode = 2;
	private TextView titleView;

	/**
	 * A single instance, so removeCallbacks in startTimeout and resetScanState can cancel exactly
	 * the runnable that was posted.
	 */
	private ScanNotFoundTask scanNotFoundTask = new ScanNotFoundTask();

	/**
	 * Process-wide session from ScanManager.getInstance(); cleared in init and cleared and reset
	 * again in onDestroy.
	 */
	private ScanManager scanSession;

	private ImageView previewImage;

	/**
	 * Both sizes are set to 35dp in init before initTabs uses them; the selected tab is drawn at
	 * twice this size.
	 */
	private int itemHeight = 0;
	private int itemWidth = 0;
	/**
	 * Read by the adapter's getView to enlarge one tab; updated in updateTab before
	 * notifyDataSetChanged.
	 */
	private int selectedIndex = 0;
	/**
	 * Array order defines the tab index: 0 is QR scanning, 1 is answer-card capture, and initTabs
	 * stores that index as each view's tag.
	 */
	private int[] tabIconIds = { R.drawable.btn_scan_qrcode_selector, R.drawable.btn_scan_answer_card_selector };
	private TextView classNameView;
	private List<Clazz> classList;
	/**
	 * Set true on success and on both failure callbacks, so checkClassSelection can tell "still
	 * loading" apart from "loaded but empty".
	 */
	private boolean classListLoaded = false;
	private boolean resumed;

	private List<ImageView> tabViews = new ArrayList<ImageView>();
	/**
	 * ScanInfo taken from the session in init; it carries the answer, class, exam code and paper
	 * name used by submitHomework and the class dialog.
	 */
	private ScanManager.ScanInfo answerData;
	/**
	 * True when the starting intent carried an Answer; it lets card capture run offline and skips
	 * the class and code dialog.
	 */
	private boolean hasAnswer = false;

	/**
	 * Snapshot taken in init and refreshed by networkReceiver on every connectivity broadcast.
	 */
	private boolean online;

	private ProgressDialog loadingDialog;

	@Override
	protected int setView() {
		return R.layout.activity_capture;
	}

	@Override
	protected void findViews() {
		previewImage = (ImageView) findViewById(R.id.iv);
		topLayout = (ViewGroup) findViewById(R.id.top_layout);
		bottomLayout = (ViewGroup) findViewById(R.id.bottom_layout);
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		bottomPager = (Gallery) findViewById(R.id.bottom_vp);
		titleView = (TextView) findViewById(R.id.tv_title);

		// Starting without a surface makes the first onResume register the surface callback
		// instead of opening the camera.
		hasSurface = false;

		inactivityTimer = new InactivityTimer(this);

		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// SCREEN_BRIGHT with ON_AFTER_RELEASE keeps the display bright during scanning and briefly
		// after release; the tag is the package name.
		wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ON_AFTER_RELEASE, getPackageName());

		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(getString(R.string.sao_loading));
		// Touches outside the dialog do not close it.
		loadingDialog.setCanceledOnTouchOutside(false);
		viewfinderView.setTopText("将纸质报纸上的二维码放入扫描框内,即可自动识别电子报品牌");
	}

	@Override
	protected void initEvent() {
		// Pairs with the unregister call in onDestroy; events reach the two onEventMainThread
		// methods.
		EventBus.getDefault().register(this);
		findViewById(R.id.btn_close).setOnClickListener(closeClickListener);
		// One listener serves both click and selection, so both routes update the tab through
		// updateTab.
		TabSelectionListener l = new TabSelectionListener();
		bottomPager.setOnItemClickListener(l);
		bottomPager.setOnItemSelectedListener(l);
	}

	@Override
	protected void init() {
		UserSession.setType(1);
		hideTitleBar();

		// The mode read here is the one left by an earlier screen; it is overwritten just below by
		// the intent value.
		cameraManager = CameraManager.getInstance(getApplication());
		// 2: 答题卡模式
		if (cameraManager.getCaptureMode() == CameraManager.MODE_ANSWER_CARD) {
			viewfinderView.stopScanAnim();
		}

		Intent intent = getIntent();
		// Defaults to 1 when the extra is missing; updateModeUi treats 2 as answer card, 3 as
		// brand selection and anything else as QR.
		int scanMode = intent.getIntExtra("INTENT_FLAG_TYPE", 1);
		cameraManager.setCaptureMode(scanMode);

		// The ScanInfo reference is taken before clear() is called on the session.
		scanSession = ScanManager.getInstance();
		answerData = scanSession.getScanInfo();
		scanSession.clear();

		answerCardTip = getString(R.string.answer_card_tip);
		qrCardTip = getString(R.string.qr_card_tip);

		// Must run before initTabs, because the tab layout params are built from these sizes.
		itemWidth = itemHeight = DeviceUtils.dip2px(35);

		// A bad cast is only logged; a null answer is still stored, which replaces any previous
		// answer in the session.
		try {
			// 从其他页面跳转进来携带了答案,放到会话中
			Answer answer = (Answer) intent.getSerializableExtra("intent_flag_answer");
			if (answer != null) {
				hasAnswer = true;
			}
			answerData.setAnswer(answer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		initTabs();

		bottomPager.setSpacing(20);
		bottomPager.setAnimation(AnimationUtils.loadAnimation(this,
				R.anim.scan_tab_in));
		// Returns the prebuilt tab views instead of recycling convertView; with 35dp items the
		// selected tab becomes 70dp square.
		bottomPager.setAdapter(new BaseListAdapter<ImageView>(tabViews) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView imageView = tabViews.get(position);
				Gallery.LayoutParams lp = (Gallery.LayoutParams) imageView
						.getLayoutParams();
				if (position != selectedIndex) {
					lp.width = itemWidth;
					lp.height = itemHeight;
					imageView.setLayoutParams(lp);
				} else {
					lp.width = itemWidth * 2;
					lp.height = itemHeight * 2;
					imageView.setLayoutParams(lp);
				}
				return imageView;
			}
		});
		updateModeUi();

		// 判断网络状态
		online = NetworkUtils.isOnline();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkReceiver, filter);
	}

	@Override
	protected void loadData() {
		loadClassList();
	}

	/**
	 * Loads the class list asynchronously from the serializable cache; classList stays null if
	 * loading fails.
	 */
	private void loadClassList() {
		SerializableCache.getInstance().loadSerializable(
				"SHARE_KEY_CLASS_LIST", new RequestCallback() {
					@Override
					public void success(Object data) {
						classListLoaded = true;
						classList = (List<Clazz>) data;

					}

					@Override
					public void failed(int errorCode, Object errorValue) {
						classListLoaded = true;
					}

					@Override
					public void failed(Object errorValue) {
						classListLoaded = true;
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			openCamera(surfaceHolder, 0, 0);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;
		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Silent and vibrate ringer modes disable the beep flag.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		resumed = true;
		wakeLock.acquire();

	}

	@Override
	public void onPause() {
		super.onPause();
		if (captureHandler != null) {
			captureHandler.quitSynchronously();
			captureHandler = null;
		}
		cameraManager.closeDriver();
		wakeLock.release();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancels any pending not-found tip while the screen is not visible.
		resetScanState();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		inactivityTimer.shutdown();
		EventBus.getDefault().unregister(this);
		// Clears and resets the shared session so scans do not carry over to a later capture
		// screen.
		scanSession.clear();
		scanSession.reset();
		AudioPlayer.getInstance().release();
		if (networkReceiver != null) {
			unregisterReceiver(networkReceiver);
		}
	}

	/**
	 * Offline, shows the disconnected text and stops the animation. Online without a default
	 * class, offers to add a class. If the list is still loading, only a toast appears. Otherwise
	 * the default class goes into the session, and the class count picks the dialog. For example,
	 * 3 classes open the code dialog with a class picker, 1 class hides the picker, and 0 or a
	 * null list opens the add-class dialog.
	 */
	private void checkClassSelection() {
		if (online) {
			Clazz defaultClass = ((EApplication) getApplication())
					.getDefaultClazz();
			if (defaultClass != null) {
				if (classListLoaded) {
					scanSession.getScanInfo().setClazz(defaultClass);
					// 如果只有一个班级,不再选择班级
					int classsSize = (classList != null ? classList.size() : 0);
					if (classsSize > 1) {
						showClassSelectDialog(true,
								defaultClass.getClassName());
					} else if (classsSize == 1) {
						showClassSelectDialog(false,
								defaultClass.getClassName());
					} else {
						showAddClassDialog();
					}
				} else {
					// 没加到数据
					Toast.makeText(this, "班级列表正在加载中,请稍后进入",
							Toast.LENGTH_LONG).show();
				}
			} else {
				showAddClassDialog();
			}
		} else {

			viewfinderView.setText(getString(R.string.connect_disable));
			viewfinderView.stopScanAnim();
		}
	}

	/**
	 * Both buttons move the pager back to the QR tab; the positive button also opens class
	 * management and finishes this screen.
	 */
	private void showAddClassDialog() {
		AlertDialogBuilder builder = new AlertDialogBuilder(this, false, false);
		builder.setMessage(R.string.no_add_class_tip);
		builder.setCancelable(true);
		builder.setPositiveButton(getString(R.string.add_class),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						bottomPager.setSelection(0);
						titleView.setText(R.string.sao_qrcode);
						MeNavigator.goToChangeClass(
								R.string.go_back,
								CaptureActivity.this, 1, 0);
						dialog.dismiss();
						finish();

					}
				}, false).setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						bottomPager.setSelection(0);
						titleView.setText(R.string.sao_qrcode);
					}
				}).show();
	}

	/**
	 * Runs on every connectivity change. Going online always restores QR decoding and the QR tip
	 * text, whichever tab is showing.
	 */
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				online = NetworkUtils.isOnline();
				if (online) {
					viewfinderView.startScanAnim();
					cameraManager.setDecodeEnabled(true);
					viewfinderView.setText(getString(R.string.qr_card_tip));
				} else {
					viewfinderView.stopScanAnim();
					cameraManager.setDecodeEnabled(false);
					viewfinderView
							.setText(getString(R.string.connect_disable));
				}

			}
		}
	};

	/**
	 * Each tab's tag is its index from initTabs. Tapping the answer-card tab while it is already
	 * selected acts as the shutter and captures the current frame.
	 */
	class TabClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int tabIndex = (Integer) v.getTag();
			if (tabIndex == 1
					&& bottomPager.getSelectedItemPosition() == 1) {
				// 拍照
				captureAndDecodeFrame();
			}
			switchTab(tabIndex);
			bottomPager.setSelection(tabIndex);
		}
	}

	/**
	 * 拍照识别答题卡
	 */
	private void captureAndDecodeFrame() {

		// 如果是答题卡模式,没有网络的话,如果答題卡的状態為未创建,则不允许拍照上传继续后续步骤.
		if (hasAnswer || online) {
			// Uses the last preview frame CameraManager kept; this method runs only when an answer
			// was supplied or the device is online.
			byte[] data = cameraManager.getLastPreviewFrame();
			int scaneNum = scanSession.getScanCount();
			// Continues when a frame exists or when the session already counts two scans.
			if (data != null || scaneNum >= 2) {
				CWLog.d(TAG, "开始拍照");

				Camera camera = cameraManager.getCamera();

				ByteArrayOutputStream stream = null;
				try {
					// 原始数据
					Camera.Parameters parameters = camera.getParameters();
					Camera.Size size = parameters.getPreviewSize(); // 获取预览大小
					int width = size.width;  // 宽度
					int height = size.height;

					// The raw preview bytes are wrapped in their camera format and preview size,
					// then compressed to JPEG at quality 70 over the full frame.
					YuvImage image = new YuvImage(data, parameters.getPreviewFormat(), width, height, null);
					stream = new ByteArrayOutputStream(1024);
					image.compressToJpeg(
							new Rect(0, 0, image.getWidth(),
									image.getHeight()), 70, stream);

					byte[] bdata = stream.toByteArray();
					// The JPEG is decoded with a rotation argument of 90 before it goes to the
					// session.
					Bitmap bitmap = ImageDecoder.decodeAndRotate(bdata, 90);
					// A synthetic Result with no text or points and the ANSWERCARD format, so
					// handleDecode takes the answer-card branch as if the decoder had found a
					// card.
					Result rawResult = new Result(null, null, null, DecodeFormats.ANSWERCARD);
					handleDecode(rawResult, bitmap);

				} catch (Exception ex) {
					// Any failure, such as missing camera parameters, is only logged and nothing
					// is handed to the session.
					ex.printStackTrace();
				} finally {
					if (stream != null) {
						try {
							stream.flush();
							stream.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Does nothing when the target is already selected; otherwise it animates Gallery children 0
	 * and 1, choosing the in and out animation by the target index.
	 */
	public void switchTab(int index) {
		if (index != bottomPager.getSelectedItemPosition()) {
			Animation tabIn = AnimationUtils.loadAnimation(this,
					R.anim.scan_tab_in);
			Animation tabOut = AnimationUtils.loadAnimation(this,
					R.anim.scan_tab_out);
			ImageView leftTab = (ImageView) bottomPager.getChildAt(0);
			ImageView rightTab = (ImageView) bottomPager.getChildAt(1);
			if (index == 0) {
				// 第一个
				leftTab.startAnimation(tabOut);
				rightTab.startAnimation(tabIn);

			} else if (index == 1) {
				// 第二个
				leftTab.startAnimation(tabIn);
				rightTab.startAnimation(tabOut);
			}
		}

	}

	/**
	 * Builds one ImageView per icon, tagged with its index; FOCUS_BLOCK_DESCENDANTS keeps the
	 * focusable tabs from taking focus away from the Gallery.
	 */
	private void initTabs() {
		TabClickListener l = new TabClickListener();
		bottomPager.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		int index = 0;
		for (int iconId : tabIconIds) {
			ImageView tabView = new ImageView(getApplicationContext());
			Gallery.LayoutParams lp = new Gallery.LayoutParams(itemWidth,
					itemHeight);
			tabView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			tabView.setImageResource(iconId);
			tabView.setLayoutParams(lp);
			tabView.setFocusable(true);
			tabView.setFocusableInTouchMode(true);
			tabView.setEnabled(true);
			tabView.setClickable(true);
			tabView.setTag(index);
			tabView.setOnClickListener(l);
			tabViews.add(tabView);
			index++;
		}
	}

	/**
	 * Mode 2 also selects tab 1 so the pager matches the mode. Mode 3 hides the bottom bar, so the
	 * tabs cannot leave brand selection, and shows the brand tips.
	 */
	private void updateModeUi() {
		// 2: 答题卡, 3: 电子报品牌, 其他: 二维码
		int mode = cameraManager.getCaptureMode();
		if (mode == 2) {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(R.string.sao_answer_card);
			viewfinderView.setText(answerCardTip);
			findViewById(R.id.tv_slect_brand_tip).setVisibility(View.INVISIBLE);
			findViewById(R.id.tv_select_brand).setVisibility(View.INVISIBLE);
			bottomPager.setSelection(1);
		} else if (3 == mode) {
			bottomLayout.setVisibility(View.GONE);
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(R.string.select_ele_brand);
			findViewById(R.id.tv_slect_brand_tip).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_select_brand).setVisibility(View.VISIBLE);
		} else {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(R.string.sao_qrcode);
			viewfinderView.setText(qrCardTip);
			findViewById(R.id.tv_slect_brand_tip).setVisibility(View.INVISIBLE);
			findViewById(R.id.tv_select_brand).setVisibility(View.INVISIBLE);
		}

	}

	private class TabSelectionListener implements AdapterView.OnItemClickListener,
			AdapterView.OnItemSelectedListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			updateTab(parent, view, position, id);
		}

		/**
		 * Selecting tab 1 stops live decoding, because card frames are captured by tapping, and
		 * posts decode_failed to the handler after 20 ms. Without a supplied answer, the class and
		 * code dialog is shown. Tab 0 resumes decoding only while online.
		 */
		@Override
		public void onItemSelected(final AdapterView<?> parent, View view,
				final int position, long id) {
			updateTab(parent, view, position, id);
			if (position == 1) {
				// 拍答题卡
				cameraManager.setDecodeEnabled(false);
				if (captureHandler != null) {
					captureHandler.sendEmptyMessageDelayed(
							R.id.decode_failed, 20);
				}

				// 没有下载答案到本地,提示用户选择班级,教辅
				if (!hasAnswer) {
					checkClassSelection();
				}
			} else {
				if (online) {
					viewfinderView.startScanAnim();
					cameraManager.setDecodeEnabled(true);
				} else {
					viewfinderView.stopScanAnim();
					cameraManager.setDecodeEnabled(false);
					viewfinderView
							.setText(getString(R.string.connect_disable));
				}

			}

			// 延迟切换tab
			new Handler().postDelayed(new Runnable() {
				public void run() {
					bottomPager.setSelection(position);
				}
			}, 200L);
		}

		/**
		 * Stores the index and refreshes the adapter so the selected tab is resized. Moving from
		 * QR mode to the card tab resets answerData, discarding any earlier class and code.
		 */
		private void updateTab(AdapterView<?> parent, View view, int position,
				long id) {
			selectedIndex = position;
			((BaseListAdapter<?>) bottomPager.getAdapter()).notifyDataSetChanged();
			if (position == 0) {
				// 扫二维码或新闻
				titleView.setText(R.string.sao_qrcode);
				switchCaptureMode(1);
				updateModeUi();
			} else {
				// 拍答题卡
				if (cameraManager.getCaptureMode() == CameraManager.MODE_QR) {
					if (captureHandler != null) {
						captureHandler.sendEmptyMessage(R.id.decode_failed);
					}
					answerData.reset();
				}
				titleView.setVisibility(View.VISIBLE);
				titleView.setText(R.string.sao_answer_card);
				switchCaptureMode(2);
				updateModeUi();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}

	/**
	 * Handles a homework commit request delivered through the EventBus registration in initEvent.
	 */
	public void onEventMainThread(HomeWorkCommitEvent homeWorkCommitEvent) {
		submitHomework(homeWorkCommitEvent);


	}
	/**
	 * Any PlayAudioEvent simply closes this screen.
	 */
	public void onEventMainThread(PlayAudioEvent homeWorkCommitEvent) {
		finish();


	}

	/**
	 * Runs only after the session has scanned something. The Answer is built from answerData's
	 * code id and class id. The module comes from the intent; when it is missing, a default with
	 * module id 5 and one content entry is built. Any exception, such as a missing class in
	 * answerData, is only logged.
	 */
	private void submitHomework(final HomeWorkCommitEvent homeWorkCommitEvent) {
		try {
			if (scanSession.hasScanned()) {

				long userId = ((BaseApplication) getApplication())
						.getUserInfo().getUserId();

				Intent intent = getIntent();

				Answer answer = new Answer();
				answer.setCodeId(answerData.getCodeId());
				answer.setClassId(String.valueOf(answerData.getClazz().getClassId()));

				DownLoadInfo downLoadInfo = (DownLoadInfo) intent
						.getSerializableExtra("INTENT_FLAG_DOWNLOAD_INFO");
				Module module = (Module) intent
						.getSerializableExtra("INTENT_FLAG_OBJ");
				// The position defaults to 0 when the extra is absent.
				int position = intent.getIntExtra(
						"INTENT_FLAG_POSITION", 0);
				if (module == null) {
					module = new Module();
					ModuleInfo moduleInfo = new ModuleInfo();
					moduleInfo.setModuleId(5);
					List<ModuleContent> mList = new ArrayList<ModuleContent>();
					ModuleContent moduleContent = new ModuleContent();
					moduleContent
							.setResourceType("1f693f76-02f5-4a40-861d-a8503df5183f");
					moduleContent
							.setResourceName("单元测试");
					mList.add(moduleContent);
					module.setModuleInfo(moduleInfo);
					module.setResourceList(mList);
				}

				HomeWorkCommitInfo homeWorkCommitInfo = new HomeWorkCommitInfo();
				homeWorkCommitInfo.setAnswer(answer);
				homeWorkCommitInfo.setmDownLoadInfo(downLoadInfo);
				homeWorkCommitInfo.setmModule(module);
				homeWorkCommitInfo.setPosition(position);
				homeWorkCommitInfo.setUserId(userId);

				scanSession.commitHomework(homeWorkCommitInfo, new AuthErrorCallback(this,
						EApplication.getInstance().getUserInfo().getUserId()
								+ "") {
					@Override
					public void success() {
						// The success dialog appears only when the event asks for a result.
						if (homeWorkCommitEvent.isShowResult()) {
							showSubmitSuccessDialog();
						}
					}

					@Override
					public void failed(int errorCode, Object errorValues) {
						// The base callback runs first, then the error toast for the code.
						super.failed(errorCode, errorValues);
						showToastError(errorCode, errorValues);
					}

					@Override
					public void failed(Object errorValues) {
						CWToast.makeText(CaptureActivity.this, R.string.submit_work_fail, Toast.LENGTH_LONG, true).setToastType(0).show();
					}
				});

			} else {
				CWToast.makeText(this, "还没有扫码", Toast.LENGTH_LONG, true).setToastType(1).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Stops the preview and the pending tip before showing the dialog; every exit, including
	 * cancel, finishes this screen.
	 */
	private void showSubmitSuccessDialog() {
		AlertDialogBuilder builder = new AlertDialogBuilder(this);
		pauseCamera();
		resetScanState();
		builder.setMessage(R.string.submit_work_success);
		builder.setCancelable(true);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		builder.setPositiveButton(R.string.look_detail,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
						// finish() is called before navigating, so pressing back from the study
						// record does not return here.
						MeNavigator.goToStudyRecord(0, CaptureActivity.this,
								R.string.go_back, 0);
					}
				}).setNegativeButton(R.string.i_know, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).show();
	}

	private RepeatClickListener closeClickListener = new RepeatClickListener() {
		@Override
		public void avertRepeatOnClick(View view) {
			// Cancels the pending tip before closing.
			if (view.getId() == R.id.btn_close) {
				resetScanState();
				finish();
			}
		}
	};

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		try {
			CameraManager.topLayoutHeight = topLayout.getHeight();
			CameraManager.bottomLayoutHeight = bottomLayout.getHeight();
			int[] location = new int[2];
			titleView.getLocationInWindow(location);

			TextView brandTipView = (TextView) findViewById(R.id.tv_slect_brand_tip);
			int paddingLeft = DeviceUtils.dip2px(18);
			Rect rect = cameraManager.getFramingRect();
			// The tip spans the screen minus 18dp on each side, from the title's bottom to the
			// framing rect's top. For example, a title at y=40 with height 48 and a framing top of
			// 300 gives topMargin 88 and height 212.
			Rect tipRect = new Rect(paddingLeft,
					location[1] + titleView.getHeight(), DeviceUtils
							.getScreenWdith()
							- paddingLeft, rect == null ? 0 : rect.top);

			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) brandTipView
					.getLayoutParams();
			lp.height = tipRect.height();
			lp.topMargin = tipRect.top;
			brandTipView.setText(R.string.select_ele_brand_tip);
			brandTipView.setLayoutParams(lp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 提示没有摄像头权限
	 */
	private void showCameraPermissionError() {
		CWToast.makeText(this, R.string.no_camera_permission, Toast.LENGTH_LONG, true).setToastType(0).show();
	}

	/**
	 * An IOException or RuntimeException from openDriver, such as the camera being unavailable,
	 * shows the permission toast and returns without creating a handler.
	 */
	private void openCamera(SurfaceHolder surfaceHolder, int mode,
			int surfacePixelFormat) {
		try {
			cameraManager.openDriver(surfaceHolder, mode, surfacePixelFormat);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			showCameraPermissionError();
			return;
		} catch (RuntimeException e) {
			// 摄像头无法连接
			e.printStackTrace();
			showCameraPermissionError();
			return;
		}
		// The handler is built only when none exists; onPause nulls it, so each resume gets a new
		// one.
		if (captureHandler == null) {
			captureHandler = new CaptureActivityHandler(this, decodeFormats,
					characterSet, this);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Opens the camera only on the first creation; onResume handles later resumes while the
		// surface is alive.
		if (!hasSurface) {
			hasSurface = true;
			openCamera(holder, 0, 0);
		}
		resetScanState();
		// Schedules the first not-found tip 10 seconds after the surface appears.
		startTimeout(10000);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	/**
	 * May return null before the camera opens or after a pause.
	 */
	@Override
	public Handler getHandler() {
		return captureHandler;
	}

	@Override
	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	// 二维码提示文字
	private String qrCardTip = "";

	// 答题卡提示文字
	private String answerCardTip = "";

	/**
	 * Acts only in answer-card mode. It shows a tip and reposts itself for 10 s, so the tip
	 * repeats until resetScanState cancels it.
	 */
	private class ScanNotFoundTask implements Runnable {
		@Override
		public void run() {
			if (cameraManager.getCaptureMode() == CameraManager.MODE_ANSWER_CARD) {
				CWToast.makeText(CaptureActivity.this, R.string.scan_not_found_tip, Toast.LENGTH_LONG, true).setToastType(1).show();
				resetScanState();
				startTimeout(10000);
			}
		}
	}

	@Override
	public void handleDecode(Result rawResult, Bitmap barcode) {
		int mode = cameraManager.getCaptureMode();
		if (rawResult.getBarcodeFormat() == DecodeFormats.ANSWERCARD
				&& mode == 2) {
			if (mode == 1) {
				recycleBitmap(barcode);
				if (captureHandler != null) {
					captureHandler.sendEmptyMessage(R.id.restart_preview);
				}
				return;
			} else {
				// The session reports whether the bitmap was accepted as a card side; the
				// answer-card beep plays either way.
				boolean result = scanSession.handleAnswerCard(barcode, rawResult);
				AudioPlayer.getInstance().play(R.raw.answer_card_beep, this,
						null);
				// Example: an accepted front side makes the count 1, which shows the next-side
				// toast. The back side makes it 2, which opens the upload page with both results.
				if (result && scanSession.getScanCount() == 2) {
					// 跳转到需上传页面
					ScanNavigator.jumpToUpload(this, scanSession.getFrontResult(),
							scanSession.getBackResult(), hasAnswer);

					resetScanState();
					recycleBitmap(barcode);
					return;
				} else {
					CWToast.makeText(this, R.string.scan_next_tip, Toast.LENGTH_LONG, true).setToastType(2).show();
				}
				resetScanState();
				// After a non-final scan, the tip timer is extended to 13 s and the preview
				// restarts 3 s later, giving time to turn the card over.
				startTimeout(13000);
				if (captureHandler != null) {
					captureHandler.sendEmptyMessageDelayed(
							R.id.restart_preview, 3000L);
				}
			}
		} else {
			// 二维码
			if (mode == 2) {
				recycleBitmap(barcode);
				return;
			}
			handleQrResult(rawResult.getText());

		}

		// The bitmap is not kept after handling, so it is freed here.
		recycleBitmap(barcode);

	}

	/**
	 * Null-safe and safe to call twice, since a recycled bitmap is skipped.
	 */
	private void recycleBitmap(Bitmap barcode) {
		if (barcode != null && !barcode.isRecycled()) {
			barcode.recycle();
		}
	}

	/**
	 * An empty result shows the unsupported toast and restarts the preview after 800 ms. Otherwise
	 * a beep plays and the text is parsed as a URL. A malformed URL leaves url and qrHost null,
	 * and the text is routed by string checks only.
	 */
	private void handleQrResult(String result) {
		Log.i("qrCode content is : ", result);
		String qrHost = null;
		try {

			if (TextUtils.isEmpty(result)) {
				CWToast.makeText(this, R.string.scan_not_support, Toast.LENGTH_LONG, true).setToastType(0).show();
				if (captureHandler != null) {
					captureHandler.sendEmptyMessageDelayed(R.id.restart_preview,
							800);
				}

			} else {
				AudioPlayer.getInstance().play(R.raw.beep, this, null);
				URL url = null;
				try {
					url = new URL(result);
					qrHost = url.getHost();
				} catch (Exception e) {
					e.printStackTrace();
				}

				switch (cameraManager.getCaptureMode()) {
				case 3:
					CWLog.i(getTag(), "case CameraManager.CaptureMode.NEWSPAPER_BRAND---"
							+ result);

					// In brand mode, only results with the publisher prefix are accepted; others
					// show a tip and restart the preview at once.
					if (!result.startsWith("http://paper.publisher.example/")) {
						CWToast.makeText(this, R.string.scan_brand_tip, Toast.LENGTH_LONG, true).setToastType(1).show();
						if (captureHandler != null) {
							captureHandler.sendEmptyMessageDelayed(
									R.id.restart_preview, 0);
						}
						return;
					}
					break;
				default:
					CWLog.i(getTag(), "default" + result);
					// Publisher QR links are routed by path. For a book link ending in "/123", the
					// id is 123 and loadQrBook is used. A non-numeric or zero id opens the browser
					// instead. Preview links download a book, and other links start a download.
					if (result.startsWith("http://paper.publisher.example/qr")) {
						if (result
								.startsWith("http://paper.publisher.example/qr/book")) {
							String tmp = result.substring(
									result.lastIndexOf("/") + 1, result.length());
							int bookId = 0;
							try {
								bookId = Integer.valueOf(tmp);
							} catch (Exception e) {

							}
							if (bookId == 0) {
								ScanNavigator.jumpToBrowser(R.string.go_back,
										this, null, result, true, null);
								return;
							}

							ScanBookHandler.getInstance().loadQrBook(this, bookId + "");
						} else if (result
								.startsWith("http://paper.publisher.example/qr/preview")) {
							ScanBookHandler.getInstance().downloadBook(this, result);
						} else {
							ScanBookHandler.getInstance().startDownload(this, result);
						}
						return;
					}
					// A host containing the code domain, any text containing the publisher domain,
					// or any other text that passes UrlUtils.isUrl is opened as a web page.
					if (url != null && qrHost != null && !TextUtils.isEmpty(qrHost) && qrHost.contains("code.publisher.example")) {
						String path = url.getPath();
						openUrl(result);
					}
					else if (result.contains("publisher.example")) {
						openUrl(result);
					} else {
						// 判断是否是网址
						if (UrlUtils.isUrl(result)) {
							openUrl(result);
						} else {
							// Plain text is shown in a tip dialog, and confirming it closes this
							// screen.
							ScanDialogUtil.showTip(this,
									R.string.tips, result, android.R.string.ok,
									new ScanDialogUtil.OnConfirmListener() {
										@Override
										public void onConfirm() {
											finish();
										}
									});
						}
					}
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes any pending tip before posting, so at most one is queued; posting on the viewfinder
	 * runs it on the main thread.
	 */
	private void startTimeout(int delay) {
		viewfinderView.removeCallbacks(scanNotFoundTask);
		viewfinderView.postDelayed(scanNotFoundTask, delay);
	}

	/**
	 * Only cancels the pending not-found tip; the session data is left alone.
	 */
	private void resetScanState() {
		viewfinderView.removeCallbacks(scanNotFoundTask);
	}

	private void openUrl(String result) {
		ImageHelper.openWebPage(this,
				R.string.go_back, result, null);
	}

	/**
	 * Refreshes the viewfinder, sets the tip text for the mode and asks the handler to restart the
	 * preview.
	 */
	private void switchCaptureMode(int mode) {
		cameraManager.setCaptureMode(mode);
		viewfinderView.refresh();
		if (mode == 2) {
			viewfinderView.setText(answerCardTip);
		} else {
			viewfinderView.setText(qrCardTip);
		}
		if (captureHandler != null) {
			captureHandler.sendEmptyMessage(R.id.restart_preview);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with the action flag finishes this screen but still applies the returned class
		// below.
		if (resultCode == RESULT_OK && data != null) {
			if (data.getBooleanExtra("INTENT_FLAG_ACTION", false)) {
				finish();
			}
			try {
				// The returned class updates the dialog label, if the dialog was built, and the
				// class in answerData.
				Clazz clazz = (Clazz) data
						.getSerializableExtra("INTENT_FLAG_OBJ");
				if (classNameView != null) {
					classNameView.setText(clazz.getClassName());
				}
				answerData.setClazz(clazz);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Pauses the camera, resets the session so earlier scans are discarded, and cancels the tip
	 * timer. The camera resumes through onDismiss, which is registered on this dialog.
	 */
	private void showClassSelectDialog(boolean canSelectClass,
			String defaultClassName) {

		final AlertDialogBuilder dialog = new AlertDialogBuilder(this, false,
				false);
		dialog.setOnDismissListener(this);
		pauseCamera();

		scanSession.reset();
		resetScanState();
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_exam_code,
				null);
		final EditText codeEdit = (EditText) v
				.findViewById(R.id.dialog_exam_code_et);
		classNameView = (TextView) v.findViewById(R.id.tv_select_class);
		final TextView paperNameView = (TextView) v
				.findViewById(R.id.tv_test_paper_name);

		ExamCodeWatcher watcher = new ExamCodeWatcher();
		watcher.setOnQueryListener(new ExamCodeWatcher.OnQueryListener() {
			@Override
			public void onQuery(int queryStatus, String result) {
				// Input is disabled while the exam code query runs; a successful or cached query
				// fills the paper name shown and stored in answerData.
				if (queryStatus == ExamCodeWatcher.QueryStatus.QUERYING) {
					codeEdit.setEnabled(false);
					codeEdit.clearFocus();
				} else {
					codeEdit.setEnabled(true);
					if (queryStatus == ExamCodeWatcher.QueryStatus.SUCCESS || queryStatus == ExamCodeWatcher.QueryStatus.CACHED) {
						paperNameView.setText(result);
						answerData.setPaperName(result);
					} else if (queryStatus == ExamCodeWatcher.QueryStatus.FAILED) {
						CWToast.makeText(CaptureActivity.this, result, Toast.LENGTH_LONG, true).setToastType(0).show();
					}
				}
			}
		});
		codeEdit.addTextChangedListener(watcher);
		ScanManager.ScanInfo o = answerData;
		// A code id of 0 means no code yet, so the field is left empty.
		if (o.getCodeId() != 0) {
			codeEdit.setText(o.getCodeId() + "");
		}

		// Falls back to the default class name when the stored class has no name.
		String className = o.getClazz().getClassName();
		if (TextUtils.isEmpty(className)) {
			className = defaultClassName;
		}
		classNameView.setText(className);

		if (!canSelectClass) {
			v.findViewById(R.id.ll_select_class)
					.setVisibility(View.GONE);
		}

		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				bottomPager.setSelection(0);
			}
		});
		dialog.setContentView(v);
		dialog.setConfirmButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface di, int which) {
						String code = codeEdit.getText().toString().trim();
						// Needs at least 9 characters, a class and a paper name. For example,
						// "12345678" is rejected, while "123456789" is stored as 123456789 and
						// starts the 10 s tip timer.
						if (TextUtils.isEmpty(code) || code.length() < 9) {
							CWToast.makeText(CaptureActivity.this, R.string.ansercard_code_must_not_empty, Toast.LENGTH_LONG, true).setToastType(1).show();
						} else if (TextUtils.isEmpty(classNameView.getText())) {
							CWToast.makeText(CaptureActivity.this, R.string.class_is_not_select, Toast.LENGTH_LONG, true).setToastType(1).show();
						} else if (TextUtils.isEmpty(paperNameView.getText())) {
							CWToast.makeText(CaptureActivity.this, R.string.test_paper_name_must_not_empty, Toast.LENGTH_LONG, true).setToastType(1).show();
						} else {
							dialog.dismiss();
							answerData.setCodeId(Long.valueOf(code));
							startTimeout(10000);
						}
					}
				}, false);
		dialog.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface di, int which) {
						bottomPager.setSelection(0);
						titleView.setText(R.string.sao_qrcode);
					}
				});
		dialog.show();

		// Hides the keyboard and opens class selection with the cached list; the chosen class
		// returns through onActivityResult. Cache failures do nothing.
		classNameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(classNameView.getWindowToken(), 0);
				SerializableCache.getInstance().loadSerializable(
						"SHARE_KEY_CLASS_LIST",
						new RequestCallback() {
							@Override
							public void success(Object data) {
								List<Clazz> clazzList = (List<Clazz>) data;
								ScanNavigator.jumpToSelectClass(0,
										CaptureActivity.this, 0, clazzList,
										answerData.getClazz());
							}

							@Override
							public void failed(int errorCode, Object errorValue) {

							}

							@Override
							public void failed(Object errorValue) {

							}
						});
			}
		});
	}
	/**
	 * Stops the scan line and the preview; an exception, such as no open camera, is only logged.
	 */
	public void pauseCamera() {
		try {
			viewfinderView.stopScanAnim();
			cameraManager.getCamera().stopPreview();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Restarts the preview and requests autofocus; the scan line is shown only outside answer-card
	 * mode.
	 */
	public void resumeCamera() {
		try {
			cameraManager.getCamera().startPreview();
			if (captureHandler != null) {
				captureHandler.sendEmptyMessage(R.id.auto_focus);
			}
			if (cameraManager.getCaptureMode() != CameraManager.MODE_ANSWER_CARD) {
				viewfinderView.startScanAnim();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void switchService(View view) {

	}

	/**
	 * Called when the class dialog closes. It resumes the camera and re-applies tab 1 when it is
	 * still selected.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		resumeCamera();
		if (bottomPager.getSelectedItemPosition() == 1) {
			bottomPager.setSelection(1);
		}
	}
}
