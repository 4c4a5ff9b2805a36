/*
 * Shows the signed-in user's avatar, real name, account id, class and school, and lets the user
 * change them. An avatar change runs as a chain of activity results: the action sheet opens the
 * camera (17) or gallery (18), those results open a crop (19 or 20), the cropped file is uploaded
 * through OssUploader, and the upload listener then sends the returned path to the server with
 * MeDao.updateUserInfo. Name, class and school edits open other screens through MeNavigator; their
 * results (23, 21, 22) refresh the labels and set an INTENT_FLAG_TYPE result for the caller. The
 * upload listener is registered in initEvent and removed in onDestroy.
 */
package com.caldario.epaper.modules.me.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.me.bean.Clazz;
import com.caldario.epaper.modules.me.bean.SchoolDetail;
import com.caldario.epaper.modules.me.dao.MeDao;
import com.caldario.epaper.modules.me.navigation.MeNavigator;
import com.caldario.epaper.util.AuthErrorCallback;
import com.caldario.epaper.util.EpaperConstants;
import com.caldario.epaper.util.OssUploader;
import com.caldario.epaper.util.SerializableCache;
import com.caldario.libs.utils.CWLog;
import com.caldario.libs.utils.FileUtils;
import com.caldario.libs.utils.NetworkUtils;
import com.caldario.libs.widget.CWToast;
import com.caldario.mobilelib.listener.RepeatClickListener;
import com.caldario.mobilelib.bean.UserInfoBase;
import com.caldario.mobilelib.ui.BaseActivity;
import com.caldario.mobilelib.utils.ImageHelper;
import com.caldario.mobilelib.widget.ActionSheet;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyInfoActivity extends BaseActivity implements View.OnClickListener {
	private ImageView avatarView;
	private TextView nameText;
	private TextView accountText;
	private TextView classText;
	private TextView schoolText;
	private View avatarLayout;
	private View nameLayout;
	private View accountLayout;
	private View classLayout;
	private View schoolLayout;
	/**
	 * Fixed once per screen and kept across recreation. The camera writes here under request 17, and case 17 reads the same
	 * file back, so it must not be reassigned while the camera is open.
	 */
	private File photoFile = new File(Environment.getExternalStorageDirectory(),
			createImageFileName());
	/**
	 * Source image for the crop: the camera file's URI after 17, or the gallery URI after 18. Case
	 * 19 uploads the file at its path, so it is saved and restored with photoFile across
	 * recreation.
	 */
	private Uri avatarUri;
	/**
	 * Built once in init by showAvatarDialog and shown when the avatar row is tapped.
	 */
	private ActionSheet actionSheet;
	private EApplication app;

	@Override
	protected int setView() {
		return R.layout.activity_my_info;
	}

	@Override
	protected void findViews() {
		avatarLayout = findViewById(R.id.my_info_avatar_layout);
		nameLayout = findViewById(R.id.my_info_name_layout);
		accountLayout = findViewById(R.id.my_info_account_layout);
		classLayout = findViewById(R.id.my_info_class_layout);
		schoolLayout = findViewById(R.id.my_info_school_layout);
		avatarView = (ImageView) findViewById(R.id.my_info_avatar);
		nameText = (TextView) findViewById(R.id.my_info_name);
		accountText = (TextView) findViewById(R.id.my_info_account);
		classText = (TextView) findViewById(R.id.my_info_class);
		schoolText = (TextView) findViewById(R.id.my_info_school);

	}

	@Override
	protected void initEvent() {
		avatarLayout.setOnClickListener(this);
		avatarView.setOnClickListener(this);
		nameLayout.setOnClickListener(this);
		accountLayout.setOnClickListener(this);
		classLayout.setOnClickListener(this);
		schoolLayout.setOnClickListener(this);
		OssUploader.getInstance().addUploadListener(transferListener);
	}

	@Override
	protected void init() {
		setTitleText(R.string.my_info);
		app = (EApplication) getApplication();
		updateClassInfo(false);
		showAvatarDialog();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keeps the link between a started request and its result if the activity is destroyed
		// while the camera or crop screen is open.
		super.onSaveInstanceState(outState);
		outState.putString("photoFile", photoFile.getPath());
		outState.putParcelable("avatarUri", avatarUri);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Each value is restored only when present, so a missing key keeps the value set at
		// construction.
		super.onRestoreInstanceState(savedInstanceState);
		String path = savedInstanceState.getString("photoFile");
		if (path != null) {
			photoFile = new File(path);
		}
		Uri uri = savedInstanceState.getParcelable("avatarUri");
		if (uri != null) {
			avatarUri = uri;
		}
	}

	@Override
	protected void loadData() {
		UserInfoBase userInfo = getUserInfoBase();
		if (userInfo != null) {

			String imgPath = userInfo.getAvatar();
            String newPath;
            if(userInfo.getAvatar()==null||userInfo.getAvatar().equals("")){
                newPath=getString(R.string.default_avatar_file_path)+R.mipmap.about_icon;
            }else {
                newPath=imgPath;
            }

			ImageLoader.getInstance().displayImage(newPath, avatarView,
					EpaperConstants.getAboutIconOptions());

			nameText.setText(userInfo.getRealName());
			accountText.setText(userInfo.getUserId() + "");
			if (app != null) {
				SchoolDetail school = app.getSchool();
				// The school label is only overwritten with a non-empty name, so text set earlier
				// by updateClassInfo is kept otherwise.
				if (school != null && school.getSchoolName()!=null &&!(school.getSchoolName().equals(""))){
					Log.d("devuser","-------------什么情况2"+school.getSchoolName());
					schoolText.setText(school.getSchoolName());
				}
			}
		}
		loadClassList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			Intent intent = new Intent();
			switch (requestCode) {
			// The camera wrote to photoFile, whose URI becomes the crop source under request 19.
			case 17:
				avatarUri = Uri.fromFile(photoFile);
				ImageHelper.cropImage(this, avatarUri,
						19, true);
				break;
			case 18:
				// A gallery result without data or without a URI starts no crop.
				if (data != null) {
					avatarUri = data.getData();
					if (avatarUri != null) {
						ImageHelper.cropImage(this, avatarUri,
								20, false);
					}
				}
				break;
			case 19:
				// Depends on avatarUri having been set in case 17 or restored from saved state.
				updateAvatarPath(avatarUri.getPath());
				break;
			case 20:
				if (data != null) {
					// The crop returns a bitmap extra, which is written to a new file before
					// upload.
					String filePath = saveBitmapFromIntent(data);
					updateAvatarPath(filePath);
				}
				break;
			case 21:
				// Returning from the class screens refreshes the class and school labels and
				// reports flag 3 to the caller.
				updateClassInfo(true);

				break;
			case 22:
				SchoolDetail school = app.getSchool();

				// The school label changes only for a non-blank name, but flag 2 is reported
				// either way.
				if(school != null && school.getSchoolName()!= null && !school.getSchoolName().trim().equals("")){
					Log.d("devuser","-------------什么情况3"+(school==null ? "": school.getSchoolName()));
					schoolText
							.setText(school == null ? "" : school.getSchoolName());
				}
				intent.putExtra("INTENT_FLAG_TYPE", 2);
				setResult(RESULT_OK, intent);
				break;
			case 23:
				// The name screen reports a change through isNeedUpdateUserName; only then is the
				// screen reloaded and flag 1 reported.
				if (data != null) {
					boolean isUpdate = data.getBooleanExtra(
							"isNeedUpdateUserName", false);
					if (isUpdate) {
						loadData();
						intent.putExtra("INTENT_FLAG_TYPE", 1);
						setResult(RESULT_OK, intent);
					}
				}
				break;

			default:
				break;
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters so the uploader singleton stops calling into this activity once it is
		// destroyed.
		OssUploader.getInstance().removeUploadListener(transferListener);
	}

	/**
	 * Names follow the time-based pattern with a literal IMG prefix and second resolution, so two
	 * calls within the same second give the same name.
	 */
	public static String createImageFileName() {
		long currentTime = System.currentTimeMillis();
		Date date = new Date(currentTime);
		SimpleDateFormat format = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		String filename = format.format(date) + ".jpg";
		return filename;
	}

	/**
	 * Completion handler for avatar uploads. onSuccess treats object as the uploaded local path
	 * and deletes that file, then passes the returned path to updateAvatar. Progress callbacks are
	 * ignored.
	 */
	private OssUploader.UploadListener transferListener = new OssUploader.UploadListener() {

		@Override
		public void onProgress(Object object, long progress, long total) {

		}

		@Override
		public void onSuccess(Object object, String resultString) {
			FileUtils.delete(String.valueOf(object));
			updateAvatar(resultString);
			hideMiddleProgressBar();
		}

		@Override
		public void onFailure(Object object, int errorCode) {
			hideMiddleProgressBar();
			showToastError(
					R.string.upload_avatar_fail);
		}
	};

	/**
	 * Item order and listener order must match: position 0 is the camera, 1 the gallery, 2 cancel.
	 */
	private void showAvatarDialog() {
		actionSheet = new ActionSheet(this);
		actionSheet.setPrimaryTextColor(getResources().getColor(R.color.green));
		actionSheet.setSecondaryTextColor(getResources().getColor(R.color.gray));
		List<String> titles = new ArrayList<String>();
		titles.add(getResources().getString(
				R.string.avatar_camera));
		titles.add(getResources().getString(
				R.string.avatar_photo));
		titles.add(getResources().getString(android.R.string.cancel));
		actionSheet.setItems(titles);
		List<View.OnClickListener> listeners = new ArrayList<View.OnClickListener>();
		listeners.add(new AvatarOptionListener(0));
		listeners.add(new AvatarOptionListener(1));
		listeners.add(new AvatarOptionListener(2));
		actionSheet.setItemClickListeners(listeners);

	}

	/**
	 * The position chooses the action, and every branch then dismisses the sheet, including
	 * cancel.
	 */
	class AvatarOptionListener extends RepeatClickListener {
		private int position;

		public AvatarOptionListener(int position) {
			this.position = position;
		}

		@Override
		public void avertRepeatOnClick(View v) {
			switch (position) {
			case 0:
				// The camera writes to photoFile, which case 17 of onActivityResult reads back.
				ImageHelper.takePhoto(MyInfoActivity.this,
						photoFile, 17);
				break;
			case 1:
				ImageHelper.pickPhoto(MyInfoActivity.this,
						18);
				break;
			default:
				break;
			}
			actionSheet.dismiss();
		}

	}

	private void loadClassList() {

        try {
            showMiddleProgressBar(getTitleText());
            MeDao.getInstance().getClassList(EApplication.loadState,
                    new AuthErrorCallback(this, EApplication.getInstance().getUserInfoBase()
                            .getUserId() + "") {

                        @Override
                        public void success(Object object) {
                            hideMiddleProgressBar();
                            List<Clazz> classes = (List<Clazz>) object;
                            Clazz defaultClass = null;
                            Clazz mClass = app.getDefaultClazz();
                            if (classes != null && !classes.isEmpty()) {
                                // indexOf compares with equals. For a list [A, B, C] with B as the
                                // current default, index is 1 and B stays. If the default is
                                // absent or null, index is -1, so A is chosen.
                                int index = classes.indexOf(mClass);
                                if (index < 0) {
                                    index = 0;
                                }
                                defaultClass = classes.get(index);
                            }
                            SerializableCache.getInstance().saveSerializable(
                                    "SHARE_KEY_CLASS_DEFAULT",
                                    defaultClass);

                            SerializableCache.getInstance().saveSerializable(
                                    "SHARE_KEY_CLASS_LIST",
                                    (Serializable) classes);
                            app.setClassList(classes);
                            updateClassInfo(false);
                        }

                        @Override
                        public void failed(int errorCode, Object responseContent) {
                            super.failed(errorCode, responseContent);
                            hideMiddleProgressBar();
                            CWLog.d("MyInfo", "拉取班级列表失败:" + errorCode);
                        }

                        @Override
                        public void failed(Object object) {
                            hideMiddleProgressBar();
                            CWLog.d("MyInfo", "拉取班级列表失败:" + object);

                        }
                    });
        } catch (NullPointerException e) {
            hideMiddleProgressBar();

        }

    }

	/**
	 * The class label shows the no_add string when there is no default class. The school label is
	 * taken from the class only when that name is non-empty. The result is set only when called
	 * with true, which happens from request 21.
	 */
	private void updateClassInfo(boolean isNeedSetResult) {
		Clazz clazz = app.getDefaultClazz();
		classText
				.setText(clazz == null ? getString(R.string.no_add) : clazz.getClassName());
		if (null != clazz && clazz.getSchoolName()!= null && !clazz.getSchoolName().equals("")){
			schoolText.setText(clazz.getSchoolName());
		}

		if (isNeedSetResult) {
			Intent data = new Intent();
			data.putExtra("INTENT_FLAG_TYPE", 3);
			setResult(RESULT_OK, data);
		}
	}

	@Override
	public void onClick(View v) {
		int resId = v.getId();
		if (resId == R.id.my_info_avatar_layout) {
			actionSheet.show();
		} else if (resId == R.id.my_info_avatar) {
			// Preview opens only when the user has an avatar URL.
			if (!TextUtils.isEmpty(getUserInfoBase().getAvatar())) {
				List<String> paths = new ArrayList<String>();
				paths.add(getUserInfoBase().getAvatar());
				ImageHelper.previewImages(this, R.string.go_back, paths, 0);
			}
		} else if (resId == R.id.my_info_name_layout) {
			MeNavigator.goToUpdateUserName(this, R.string.my_info,
					23);
		} else if (resId == R.id.my_info_class_layout) {
			// Both class screens need the network, so offline taps show a toast and open nothing.
			if (!NetworkUtils.isOnline()) {
				CWToast.centerSquareError(MyInfoActivity.this,
						R.string.connect_disable)
						.show();
				return;
			}
			// With no default class, the change-class screen opens; otherwise the class list
			// opens. Both return under request 21.
			if (null == app.getDefaultClazz()){
                MeNavigator.goToChangeClass(R.string.go_back, this, 2,21);
            } else {
                MeNavigator.goToClassList(this,
                        R.string.go_back,
                        -1,
                        21, null, null);
            }
		} else if (resId == R.id.my_info_school_layout) {
			MeNavigator.goToChooseSchool(R.string.go_back, this, 1,22);
		}
	}

	// Writes the cropped bitmap from the result intent to external storage and returns the file path
	public static String saveBitmapFromIntent(Intent data) {
		Bitmap bitmap = data.getParcelableExtra("data");
		String fileName = "";
		// If there is no bitmap extra, no file is written and an empty string is returned.
		if (bitmap != null) {
			File file = new File(Environment.getExternalStorageDirectory(),
					createImageFileName());
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				try {
					if (fos != null) {
						fos.flush();
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The bitmap is recycled after writing, so it cannot be reused after this call.
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			fileName = file.getPath();
		}
		return fileName;
	}

	private void updateAvatarPath(final String localFilePath) {
		// Uploads only an existing file and passes the local path as both upload arguments. The
		// progress bar shown here is hidden by the listener's onFailure, or by updateAvatar after
		// onSuccess.
		if (new File(localFilePath).exists()) {
			showMiddleProgressBar(getTitleText());
			OssUploader.getInstance().upload(localFilePath, localFilePath);
			}
			else {
			showToastError("文件不存在");
		}

	}

	/**
	 * Saves the uploaded avatar path on the server. On success, a non-null path is shown, stored
	 * on the cached user info and reported with flag 0. The user info is then persisted whether or
	 * not the path was null.
	 */
	private void updateAvatar(String avatarPath) {
		MeDao.getInstance().updateUserInfo(avatarPath, new AuthErrorCallback(this,EApplication.getInstance().getUserInfoBase().getUserId()+"") {

			@Override
			public void success(Object object) {
				if (avatarPath!=null) {
					showToastSuccess(R.string.modify_avatar_success);
					ImageLoader.getInstance().displayImage(avatarPath, avatarView,
							EpaperConstants.getAboutIconOptions());
					getUserInfoBase().setAvatar(avatarPath);

					Intent intent = new Intent();
					intent.putExtra("INTENT_FLAG_TYPE", 0);
					setResult(RESULT_OK, intent);
				}
				SerializableCache.getInstance().saveSerializable(
						"SHARE_KEY_USER_INFO_BASE", getUserInfoBase(),
						false);
				hideMiddleProgressBar();
			}

			@Override
			public void failed(int errorCode, Object responseContent) {
				super.failed(errorCode, responseContent);
				hideMiddleProgressBar();
				showToastError(R.string.modify_avatar_fail);
			}

			@Override
			public void failed(Object object) {
				hideMiddleProgressBar();
				showToastError(R.string.modify_avatar_fail);
			}
		});
	}
}
