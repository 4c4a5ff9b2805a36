/*
 * Abstract base for a screen that loads a photo into a CWVideoPallete drawing surface and keeps
 * the screen bright while it is shown. loadData opens the camera through
 * ImageHelper.takePhotoForResult with request code 1 after 500 ms, and results for code 1 (camera
 * path extra) and code 2 (gallery URI) go to loadPhoto, which decodes at 400x500 with Universal
 * Image Loader. The decoded bitmap is kept in screenBitmap and put on the pallete only once
 * photoReady is set by the post in initEvent. The wake lock is held from onResume to onPause, and
 * onSaveInstanceState writes the canvas to a file plus a P1PSavedInfo into the bundle.
 */
package com.caldario.mobilelib.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore.Images;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import com.caldario.libs.media.CWVideoPallete;
import com.caldario.libs.utils.CWLog;
import com.caldario.libs.utils.ImageUtils;
import com.caldario.libs.widget.CWToast;
import com.caldario.mobilelib.ResourceIds;
import com.caldario.mobilelib.listener.GoBackListener;
import com.caldario.mobilelib.bean.P1PSavedInfo;
import com.caldario.mobilelib.utils.AppConfig;
import com.caldario.mobilelib.utils.ImageHelper;
import com.caldario.mobilelib.utils.SwipeFinishHandler;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

public abstract class P1PActivity extends BaseActivity implements SwipeFinishHandler.MoveChecker{
	
	private final int maxRetryCount = 3;
	private final int imageWidth = 400;
	private final int imageHeight = 500;
	private int sourceType;

	private RadioButton choosePenButton;
	private CWVideoPallete paintView;

	private Bitmap screenBitmap;
	
	private final int maxPenSize = 2;
	private int selectedBackground;
	private final int maxSelectionCountUnused = 5;
	/**
	 * Starts at 1; handleGoBack ignores back requests while it is 2 or 3 and clears the canvas
	 * before retaking when it is anything other than 1.
	 */
	private int videoState = 1;
	private int penSize = 3;

	/**
	 * Set by the post in initEvent; until then a finished load only stores its bitmap in
	 * screenBitmap.
	 */
	private boolean photoReady = false;
	private PowerManager.WakeLock wakeLock;

	private long lastTapTime = -1;
	
	private int initialRetryCount = maxRetryCount;
	private int lastPenSize = penSize;
	/**
	 * True until the first result for request code 1 arrives; a cancelled capture at that point
	 * closes the screen because there is no photo to show.
	 */
	private boolean firstEntry = true;

	@Override
	protected int setView() {
		return ResourceIds.LayoutRes.p1p_main;
	}

	@Override
	protected void findViews() {
		paintView = (CWVideoPallete) findViewById(ResourceIds.IdRes.p1p_pallete);
		choosePenButton = (RadioButton) findViewById(ResourceIds.IdRes.p1p_menus_pen);
	}

	@Override
	protected void initEvent() {
		// The pallete has its bitmap once it is laid out; a photo loaded before that is kept in
		// screenBitmap and put on it here.
		paintView.post(new Runnable() {
			@Override
			public void run() {
				photoReady = true;
				paintView.insertPhoto(screenBitmap, true);
			}
		});
	}

	@Override
	protected void init() {
		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		// The bright-screen lock is created here but acquired in onResume and released in onPause,
		// so it is held only while the screen is in the foreground.
		wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
	}

	@Override
	protected void loadData() {
		// The first photo comes from the camera.
		sourceType = 1;
		jumpToTakePhoto();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The go-back listener retakes the photo through handleGoBack(true), while the hardware
		// Back key in onKeyDown closes the screen through handleGoBack(false).
		setGoBackListener(new GoBackListener() {

			@Override
			public void goBack() {
				handleGoBack(true);
			}
		});
		wakeLock.acquire();
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		CWLog.d("ttt", "p1pactivity   onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
		
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		CWLog.d("ttt", "p1pactivity  onSaveInstanceState");
		// The recycled flag is written both into the bundle and, below, into the shared setting
		// "HAS_P1P_RECYCLED".
		outState.putBoolean("HAS_P1P_RECYCLED", true);

		// Only once the pallete has been laid out is the canvas written to "tmpSave" in the photo
		// directory; a failed write is only printed, yet its path and the pen, state, colour and
		// background choices are still stored.
		if(paintView != null && paintView.getMeasuredHeight() > 0) {
			String path = AppConfig.getPhotoDir() + File.separator + "tmpSave";
			try {
				ImageUtils.saveBitmap(paintView.getBitmap(), path);
			} catch (Exception e) {
				e.printStackTrace();
			}
			outState.putString("LAST_SCREEN_PIC", path);
			P1PSavedInfo savedInfo = new P1PSavedInfo();
			savedInfo.setChoosePen(choosePenButton.isChecked());
			savedInfo.setPenSize(penSize);
			savedInfo.setVideoState(videoState);
			savedInfo.setPenColor(paintView.getPenColor());
			savedInfo.setIvSelBg(selectedBackground);
			outState.putSerializable("SAVED_INFO_FLAG", savedInfo);
		}
		
		super.onSaveInstanceState(outState);
		AppConfig.setSharedBoolean("HAS_P1P_RECYCLED", true);
	}

	private void jumpToTakePhoto() {
		CWLog.d("ttt", "jumpToTakePhoto");
		// The launch is delayed 500 ms on a Handler of the calling thread and passes the
		// GO_BACK_ID extra (default -1) with request code 1.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				ImageHelper.takePhotoForResult(P1PActivity.this, getIntent()
						.getIntExtra("GO_BACK_ID", -1), 1);
			}
		}, 500);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (1 == requestCode) {
			if (resultCode == RESULT_OK) {
				// The key matches CameraActivity's finishWithPhoto; a null path from a failed
				// capture makes loadPhoto do nothing.
				loadPhoto(data.getStringExtra("PAHT_FLAG_PATH"), true);
			} else if (firstEntry && sourceType == 1) {
				finish();
			}
			firstEntry = false;
		} else if (2 == requestCode) {
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				String imgPath = null;
				// The gallery URI is resolved through the DATA column; the fallback is the full
				// URI string, which loadPhoto hands to the image loader as-is because it is not an
				// existing file.
				Cursor cursor = getContentResolver().query(uri,
						new String[] { Images.ImageColumns.DATA }, null, null,
						null);
				if (null != cursor && cursor.moveToNext()) {
					imgPath = cursor.getString(0);
					cursor.close();
				} else {
					if (null != cursor) {
						cursor.close();
					}
					imgPath = uri.toString();
				}
				loadPhoto(imgPath, true);
			}
		}
	}

	private void loadPhoto(final String path, final boolean replace) {
		if(path != null){
			if(new File(path).exists()){
				String uri = "file://" + path;
				ImageLoader.getInstance().loadImage(uri, new ImageSize(imageWidth, imageHeight),
						new DisplayImageOptions.Builder()
								.cacheInMemory(false).cacheOnDisk(false)
								.build(), new ImageLoadingListener() {
							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								CWToast.makeText(P1PActivity.this,
										ResourceIds.StringRes.load_pic_failed,
										Toast.LENGTH_SHORT, true).setToastType(0).show();
							}
							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								
							}
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								
							}
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								if(screenBitmap != null && !screenBitmap.isRecycled()) {
									screenBitmap = null;
								}
								// screenBitmap always holds the latest decoded photo, so if the
								// pallete is not ready yet the post in initEvent inserts it later.
								screenBitmap = loadedImage;
								if (photoReady) {
									paintView.insertPhoto(loadedImage, replace);
								}
							}
						}, null);
			}else{
				String uri = path;
				ImageLoader.getInstance().loadImage(uri, new ImageSize(imageWidth, imageHeight),
						new DisplayImageOptions.Builder()
								.cacheInMemory(true).cacheOnDisk(true)
								.build(),new ImageLoadingListener() {
							
							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								
							}
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								
							}
							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								
							}
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								if (screenBitmap != null && !screenBitmap.isRecycled()) {
									screenBitmap = null;
								}
								
								screenBitmap = loadedImage;
								if (photoReady) {
									paintView.insertPhoto(loadedImage, replace);
								}
								
							}
						}, null);
			}
		}
	}

	private void handleGoBack(boolean backClicked) {
		if (videoState == 2
				|| videoState == 3) {
			return;
		}

		if (backClicked) {
			if (videoState != 1) {
				clearCanvas();
			}
			jumpToTakePhoto();
		} else {
			finish();
		}
	}
	
	private void clearCanvas() {
		paintView.clearContent();
		paintView.clsScreen();
		paintView.stop();
		paintView.reset();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		try {
			// Both orientation branches request portrait, so the screen is pinned to portrait
			// after any configuration change.
			if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)  
		    {  
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制为竖屏   
		    }else if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){  
		    	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制为竖屏   
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPause() {
		CWLog.d("ttt", "onpause");
		super.onPause();
		wakeLock.release();
	}

	@Override
	protected void onStop() {
		
		super.onStop();
	}


	@Override
	protected void onDestroy() {
		CWLog.d("ttt", "p1pactivity onDestroy");
		// The last loaded photo is recycled before the pallete itself is released.
		if(screenBitmap != null && !screenBitmap.isRecycled()){
			screenBitmap.recycle();
			screenBitmap = null;
		}
		paintView.relase();
		super.onDestroy();
	}

	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	 if (keyCode == KeyEvent.KEYCODE_BACK) {
	 handleGoBack(false);
	 return true;
	 }
	 return super.onKeyDown(keyCode, event);
	 }
}
