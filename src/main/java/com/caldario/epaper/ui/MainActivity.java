/*
 * Hosts three tab fragments in one container: a work list, a bookcase and a profile page. All
 * three are added once in init, and the tabs switch between them only by hiding and showing. It
 * also loads service details and the class list into EApplication. After the server stores the
 * push ID, it sets a JPush alias and tag. A broadcast receiver rebuilds the session from
 * LoginToken on login success and logs out on exit. Activity results are routed by request code to
 * refresh the bookcase or profile fragment. EventBus Answer events and one cancelled result turn
 * the oval marker on or off.
 */
package com.caldario.epaper.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.epaper.bean.Answer;
import com.caldario.epaper.modules.epaper.ui.BookcaseFragment;
import com.caldario.epaper.modules.epaper.util.IntentLauncher;
import com.caldario.epaper.modules.token.LoginToken;
import com.caldario.epaper.modules.me.bean.Clazz;
import com.caldario.epaper.modules.me.bean.Service;
import com.caldario.epaper.modules.me.dao.MeDao;
import com.caldario.epaper.modules.me.navigation.ScoreFormatter;
import com.caldario.epaper.modules.me.ui.MeFragment;
import com.caldario.epaper.modules.me.ui.MyWorkFragment;
import com.caldario.epaper.modules.msg.dao.MsgDao;
import com.caldario.epaper.modules.share.ShareDispatcher;
import com.caldario.epaper.modules.share.ShareManager;
import com.caldario.epaper.util.DialogHelper;
import com.caldario.epaper.util.EpaperConstants;
import com.caldario.epaper.util.LogoutHelper;
import com.caldario.epaper.util.SerializableCache;
import com.caldario.epaper.util.VerifyInfoStore;
import com.caldario.epaper.util.ZipPackageUtils;
import com.caldario.eventbus.EventBus;
import com.caldario.libs.utils.CWLog;
import com.caldario.libs.utils.CWSys;
import com.caldario.libs.utils.DeviceUtils;
import com.caldario.libs.utils.volley.BaseRequest;
import com.caldario.mobilelib.bean.UserInfoBase;
import com.caldario.mobilelib.callback.RequestCallback;
import com.caldario.mobilelib.ui.BaseActivity;
import com.caldario.mobilelib.utils.ActivityStack;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MainActivity extends BaseActivity {
	private static final String TAG = MainActivity.class.getSimpleName();

	private LinearLayout tabContainer;
	private TextView tabHomework;
	private TextView tabDzb;
	private TextView tabWo;
	/**
	 * Marker image changed by setOvalVisible; a resource ID of 0 clears it.
	 */
	private ImageView ovalImage;

	/**
	 * The fragment now shown; on the next switch it is paused and hidden before the new one is
	 * shown.
	 */
	private Fragment currentFragment;

	private FragmentManager fragmentManager;
	/**
	 * Used only for the first transaction in init; each switch begins its own transaction.
	 */
	private FragmentTransaction fragmentTransaction;

	private EApplication app;


	/**
	 * Filled in a fixed order in init: index 0 is MyWorkFragment, 1 is BookcaseFragment and 2 is
	 * MeFragment. The casts in onActivityResult and in the request callbacks depend on this order.
	 */
	private List<Fragment> fragments;

	private BaseRequest.VerifyInfo verifyInfo;

	/**
	 * Set by restoreSession from the content provider; it is null when nothing is stored.
	 */
	private LoginToken userStore;

	public MainActivity() {
		fragments = new ArrayList<Fragment>();
	}

	@Override
	protected int setView() {
		return R.layout.activity_main;
	}

	@Override
	protected void findViews() {
		tabContainer = (LinearLayout) findViewById(R.id.main_tab_container);
		tabHomework = (TextView) findViewById(R.id.tv_homework);
		tabDzb = (TextView) findViewById(R.id.tv_dzb);
		tabWo = (TextView) findViewById(R.id.tv_wo);
		ovalImage = (ImageView) findViewById(R.id.main_oval_iv);
	}

	public Fragment getCurrentFragment() {
		return currentFragment;
	}

	@Override
	protected void init() {
		setValideSource(false);
		hideTitleBar();
		ActivityStack.getInstance().setCurrentActivity(this);
		app = (EApplication) getApplication();

		fragmentManager = getFragmentManager();
		fragments.add(MyWorkFragment.newInstance());
		fragments.add(BookcaseFragment.newInstance());
		fragments.add(MeFragment.newInstance());

		fragmentTransaction = fragmentManager.beginTransaction();

		// All three fragments are added in one transaction, so later switches keep each fragment's
		// state and only hide or show it.
		fragmentTransaction.add(R.id.main_content, fragments.get(0));
		fragmentTransaction.add(R.id.main_content, fragments.get(1));
		fragmentTransaction.add(R.id.main_content, fragments.get(2));
		// Called before the commit; its callback reaches the fragments by index, and the list
		// already holds all three.
		loadServiceDetails();

		currentFragment = fragments.get(0);
		fragmentTransaction.show(fragments.get(0));
		fragmentTransaction.hide(fragments.get(1));
		fragmentTransaction.hide(fragments.get(2));
		// commitAllowingStateLoss does not throw if the activity state has already been saved.
		fragmentTransaction.commitAllowingStateLoss();
		updateTabSelection(0);
		IntentFilter localFilter = new IntentFilter();
		localFilter.addAction("ACTION_LOGIN_SUCCESS");
		localFilter.addAction("ACTION_EXIT_LOGIN");
		// The receiver compares the action strings directly and is unregistered in onDestroy.
		registerReceiver(localReceiver, localFilter);
		ZipPackageUtils.initLocalPackages(this, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ShareManager.getInstance().refreshState();
	}

	@Override
	protected void initEvent() {
		findViewById(R.id.main_tab1).setOnClickListener(tabClickListener);
		findViewById(R.id.main_tab2).setOnClickListener(tabClickListener);
		findViewById(R.id.main_tab3).setOnClickListener(tabClickListener);
		// Registration lets EventBus deliver Answer events to onEventMainThread; onDestroy
		// unregisters it.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void loadData() {
		CWSys.setSharedBoolean("SHARE_KEY_AUTO_LOGIN", true);
		loadClassList();
		registerPush();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CWLog.e("TAT", "【MainActivity】---onDestroy");
		ActivityStack.getInstance().setCurrentActivity((Activity) null);
		EventBus.getDefault().unregister(this);
		// The first-login flag is cleared under a key suffixed for the logged-in user.
		CWSys.setSharedBoolean("SHARE_KEY_IS_FIRST_LOGIN" + SerializableCache.getInstance().getLoginUserSuffix(true), false);
		unregisterReceiver(localReceiver);
	}

	private View.OnClickListener tabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Maps each tab ID to an index; an unknown ID leaves fragment null, and nothing
			// changes.
			int id = v.getId();
			Fragment fragment = null;
			if (id == R.id.main_tab1) {
				fragment = fragments.get(0);
				updateTabSelection(0);
			} else if (id == R.id.main_tab2) {
				fragment = fragments.get(1);
				updateTabSelection(1);
			} else if (id == R.id.main_tab3) {
				fragment = fragments.get(2);
				updateTabSelection(2);
			}
			if (null != fragment) {
				if (null != currentFragment) {
					// Hiding and showing a fragment does not run its onPause or onResume, so they
					// are called here by hand.
					currentFragment.onPause();
				}
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				// Only a fragment that is already added is resumed; init adds all three.
				if (fragment.isAdded()) {
					((Fragment) fragment).onResume();
				}
				if (null != currentFragment) {
					transaction.hide(currentFragment);
				}
				transaction.show(fragment);
				// Clicking the tab that is already current hides and shows the same fragment,
				// calling its onPause and then its onResume.
				currentFragment = fragment;
				transaction.commitAllowingStateLoss();
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(getClass().getName(), "---------onKeyDown--------");
		// Back keeps the app running in the background instead of closing it
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(true);
			return true;
		}
		// Only the back key is consumed; every other key goes to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results of QQ sharing go to the share module
		if (requestCode == 10103 || requestCode == 10104) {
			ShareDispatcher.getInstance().dispatchResult(requestCode, resultCode, data);
		} else if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Switches to the bookcase tab; if a Service came back in the intent, it opens the
			// add-book screen for it with request code 102.
			case 2:
				Service serviceDetail = null;
				if (data != null) {
					serviceDetail = (Service) data.getSerializableExtra("INTENT_FLAG_OBJ");
				}
				switchFragment(1);
				if (serviceDetail != null) {
					Log.d("caldario", "#####service.getId()##########" + serviceDetail.getId());
					IntentLauncher.startAddBookActivityWithService(R.string.go_back, MainActivity.this, serviceDetail, 102);
					break;
				}
				break;
			// Reloads the bookcase, shows the application's service detail on the profile page and
			// reloads its services.
			case 24:
				((BookcaseFragment) fragments.get(1)).forceRefresh();
				((MeFragment) fragments.get(2)).showServiceDetail(((EApplication) getApplication()).getServiceDetail());
				((MeFragment) fragments.get(2)).loadServices();
				break;
			case 19:
				if (data != null) {
					// A missing type extra gives -1, which falls to the default case and refreshes
					// nothing.
					switch (data.getIntExtra("INTENT_FLAG_TYPE", -1)) {
					case 2:
					case 3:
						((BookcaseFragment) fragments.get(1)).fetchBooks();
						((MeFragment) fragments.get(2)).updateSchoolInfo(1);
						break;
					case 0:
					case 1:
						((MeFragment) fragments.get(2)).refreshUserInfo();
						break;
					default:
						break;
					}
				}
				break;
			// Does the same work as types 2 and 3 of request 19: refetches the books and updates
			// school info.
			case 18:
				((BookcaseFragment) fragments.get(1)).fetchBooks();
				((MeFragment) fragments.get(2)).updateSchoolInfo(1);
				break;
			case 22:
				((BookcaseFragment) fragments.get(1)).forceRefresh();
				((MeFragment) fragments.get(2)).loadServices();
				break;
			default:
				break;
			}
		} else {
			// Among results that are not OK, only a cancelled request 20 clears the oval marker.
			if (requestCode == 20 && resultCode == RESULT_CANCELED) {
				setOvalVisible(false);
			}
		}
	}

	private void loadServiceDetails() {
		UserInfoBase userInfo = app.getUserInfoBase();
		// The request is sent only when user info exists; otherwise nothing loads.
		if (userInfo != null) {
			MeDao.getInstance().getServiceDetails(
					app,
					EApplication.loadState,
					userInfo == null ? 0 : userInfo.getUserId(),
					0, new RequestCallback() {

						@Override
						public void success(Object result) {
							((BookcaseFragment) fragments.get(1)).forceRefresh();
							((MeFragment) fragments.get(2)).loadServices();
						}

						@Override
						public void failed(Object message) {
							DialogHelper.handleRequestError(MainActivity.this, message);
						}

						// A failure with a code is ignored; only the failure without a code shows
						// an error.
						@Override
						public void failed(int code, Object message) {

						}
					});
		}
	}

	private void loadClassList() {
		MeDao.getInstance().getClassList(EApplication.loadState, new RequestCallback() {

			@Override
			public void success(Object result) {
				List<Clazz> clazzList = (List<Clazz>) result;
				EApplication app = (EApplication) getBaseApplication();
				Clazz defaultClazz = app.getDefaultClazz();
				// Keep the previous default class if it is still in the list, else take the first
				if (clazzList != null && !clazzList.isEmpty()) {
					// indexOf uses Clazz.equals: if the old default matches element 2, element 2
					// is kept; a result of -1 falls back to element 0. A null or empty list stores
					// null as the default.
					int ret = clazzList.indexOf(defaultClazz);
					defaultClazz = clazzList.get(ret < 0 ? 0 : ret);
				} else {
					defaultClazz = null;
				}
				SerializableCache.getInstance().saveSerializable("SHARE_KEY_CLASS_DEFAULT", defaultClazz);
				SerializableCache.getInstance().saveSerializable("SHARE_KEY_CLASS_LIST", (Serializable) clazzList);
				app.setClassList(clazzList);
				app.setDefaultClazz(defaultClazz);
				MyWorkFragment work = (MyWorkFragment) fragments.get(0);
				if (work != null) {
				}
			}

			@Override
			public void failed(Object message) {
				CWLog.d(TAG, "拉取班级列表失败:" + message);
			}

			@Override
			public void failed(int code, Object message) {
				CWLog.d(TAG, "拉取班级列表失败:" + code);
			}
		});
	}

	/**
	 * Indexes 0 to 2 mark exactly one tab as selected; any other value leaves the tabs as they
	 * are.
	 */
	public void updateTabSelection(int select) {
		switch (select) {
		case 0:
			tabHomework.setSelected(true);
			tabDzb.setSelected(false);
			tabWo.setSelected(false);
			break;
		case 1:
			tabHomework.setSelected(false);
			tabDzb.setSelected(true);
			tabWo.setSelected(false);
			break;
		case 2:
			tabHomework.setSelected(false);
			tabDzb.setSelected(false);
			tabWo.setSelected(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Performs the same pause, hide, show and resume steps as the tab listener, selected by index;
	 * any index outside 0 to 2 does nothing.
	 */
	public void switchFragment(int index) {
		Fragment fragment = null;
		if (index == 0) {
			fragment = fragments.get(0);
			updateTabSelection(0);
		} else if (index == 1) {
			fragment = fragments.get(1);
			updateTabSelection(1);
		} else if (index == 2) {
			fragment = fragments.get(2);
			updateTabSelection(2);
		}
		if (null != fragment) {
			if (null != currentFragment) {
				currentFragment.onPause();
			}
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			if (fragment.isAdded()) {
				((Fragment) fragment).onResume();
			}
			if (null != currentFragment) {
				transaction.hide(currentFragment);
			}
			transaction.show(fragment);
			currentFragment = fragment;
			transaction.commitAllowingStateLoss();
		}
	}

	public void setOvalVisible(boolean visible) {
		if (ovalImage != null) {
			ovalImage.setImageResource(visible ? R.drawable.shape_oval : 0);
		}
	}

	public void onEventMainThread(Answer answer) {
		// Any submit status other than 100 shows the marker; nothing here hides it again.
		if (answer.getSubmitStatus() != 100) {
			setOvalVisible(true);
		}
	}

	public void registerPush() {
		// The JPush registration ID is sent to the server together with the user ID.
		final String loginUserId = JPushInterface.getRegistrationID(this);
		UserInfoBase base = app.getUserInfoBase();
		if (base != null) {
			final long userId = base.getUserId();
			// The tag is loadState as a string and the alias is the user ID as a string; for
			// example, user 12345 gets the alias "12345".
			final String tag = Integer.toString(EApplication.loadState);
			final String alias = Long.toString(userId);
			MsgDao.getInstance().setUserPushId(EApplication.loadState, userId, tag, 1, loginUserId, new RequestCallback() {

				@Override
				public void success(Object result) {
					// The alias and tag are set only after the server accepts the push ID; both
					// failure callbacks do nothing, and JPush results are logged only for code 0.
					JPushInterface.setAlias(MainActivity.this, alias, new TagAliasCallback() {
						@Override
						public void gotResult(int responseCode, String responseString, Set<String> words) {
							if (responseCode == 0) {
								CWLog.d("jpushdebug", "#######set alias successed.#######" + alias);
							}
						}
					});
					Set<String> sTags = new HashSet<String>();
					sTags.add(tag);
					JPushInterface.setTags(MainActivity.this, sTags, new TagAliasCallback() {
						@Override
						public void gotResult(int responseCode, String responseString, Set<String> words) {
							if (responseCode == 0) {
								CWLog.d("jpushdebug", "#######set Tag successed.#######" + words);
							}
						}
					});
					CWLog.e("TAT", tag);
				}

				@Override
				public void failed(Object message) {

				}

				@Override
				public void failed(int code, Object message) {

				}
			});
		}
	}

	private void restoreSession() {
		// If no record is stored, the login screen is launched and nothing else changes.
		userStore = LoginToken.loadFromProvider(getContentResolver());
		if (null == userStore) {
			Log.d(TAG, "数据库中没有数据");
			LoginToken.launchLogin(this);
		} else {
			verifyInfo = new BaseRequest.VerifyInfo();
			verifyInfo.setClientId(EpaperConstants.sSchemeHost);
			verifyInfo.setClientIp(DeviceUtils.getLocalIpAddress());
			verifyInfo.setOauthVersion("2.0");
			verifyInfo.setScope("all");
			verifyInfo.setAccessToken(userStore.getToken());
			verifyInfo.setRefreshToken(userStore.getRefToken());
			verifyInfo.setExpiresIn(userStore.getExpiresIn());
			EApplication app = (EApplication) getApplication();
			UserInfoBase userInfo = new UserInfoBase();
			// The stored user ID must be a decimal long, or parseLong throws a
			// NumberFormatException.
			userInfo.setUserId(Long.parseLong(userStore.getUserId()));
			userInfo.setIsMobile(ScoreFormatter.isMobileUser(userStore.getUserId()));
			userInfo.setAvatar(userStore.getAvatar());
			userInfo.setNickName(userStore.getNickName());
			userInfo.setMobile(userStore.getMobile());
			userInfo.setRealName(userStore.getRealName());
			app.setUserInfoBase(userInfo);
			VerifyInfoStore.setVerifyInfo(verifyInfo);
			try {
				CWSys.setSharedSerializable("SHARE_KEY_USER_INFO_BASE", userInfo);
				CWSys.setSharedLong("SHARE_PRE_CURR_LOGIN_USER", userInfo.getUserId());
				// The phone number is saved only when it is not empty, under a key suffixed for
				// the current user.
				if (!TextUtils.isEmpty(userInfo.getMobile())) {

					CWSys.setSharedString("SHARE_PRE_CURR_LOGIN_USER_PHONE" + SerializableCache.getInstance().getLoginUserSuffix(true), userInfo.getMobile());
				}
				CWSys.setSharedSerializable("SHARE_KEY_VERITIFY_INFO", verifyInfo);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	BroadcastReceiver localReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both actions are handled only when appType is 1002; for any other type, both
			// broadcasts are ignored.
			if (EApplication.appType == 1002 && intent != null) {
				if ("ACTION_LOGIN_SUCCESS".equals(intent.getAction())) {
					Log.d(TAG, "#####mMainBroadcastReceiver  LoginToken.ACTION_LOGIN_SUCCESS########");
					restoreSession();
				} else if ("ACTION_EXIT_LOGIN".equals(intent.getAction())) {
					LogoutHelper.logout(MainActivity.this);
				}
			}
		}
	};
}
