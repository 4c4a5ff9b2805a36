/*
 * Performs a username/password login and saves its outcome. When the token request succeeds, it
 * stores the user profile and current user id, and puts this account at the front of the
 * saved-account list. It then stores the OAuth credentials and hands them to HttpRequest before
 * reporting success. Request failures go straight to the callback. The credentials key is the one
 * EApplication's verify-info listener reads back.
 */
package com.caldario.epaper.modules.login;

import android.text.TextUtils;

import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.bean.LoginInfo;
import com.caldario.epaper.bean.UserAccountInfo;
import com.caldario.epaper.modules.me.dao.MeDao;
import com.caldario.epaper.util.EpaperConstants;
import com.caldario.epaper.util.SerializableCache;
import com.caldario.libs.utils.CWSys;
import com.caldario.libs.utils.DeviceUtils;
import com.caldario.libs.utils.volley.BaseRequest;
import com.caldario.libs.utils.volley.HttpRequest;
import com.caldario.mobilelib.callback.RequestCallback;
import com.caldario.mobilelib.bean.UserInfoBase;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LoginModel implements LoginContract.LoginModelContract {
	@Override
	public void login(final EApplication application, final String username, final String password, final LoginCallback callback, final boolean phone) {
		// On success the result is a LoginInfo. The two failed overloads separate a coded server
		// failure, with its message, from an error without a code.
		MeDao.getInstance().getUserToken(application, username, password, new RequestCallback() {
			@Override
			public void success(Object result) {
				LoginInfo loginInfo = (LoginInfo) result;
				// onSuccess fires only after the user data and credentials are both stored, so the
				// view continues with the new user and token in place.
				saveUserInfo(loginInfo, application, phone, password);
				saveVerifyInfo(loginInfo);
				callback.onSuccess();
			}

			@Override
			public void failed(int errCode, Object msg) {
				callback.onLoginFailed(errCode, String.valueOf(msg));
			}

			@Override
			public void failed(Object errMsg) {
				callback.onLoginError(errMsg);
			}
		});
	}

	private void saveUserInfo(LoginInfo loginInfo, EApplication application, boolean isPhone, String password) {
		UserInfoBase infoBase = new UserInfoBase();
		// userId arrives as a string and is parsed to a long; a non-numeric value throws
		// NumberFormatException inside this success callback.
		infoBase.setUserId(Long.parseLong(loginInfo.getUserId()));
		infoBase.setIsMobile(isPhone);
		infoBase.setAvatar(loginInfo.getAvatar());
		infoBase.setNickName(loginInfo.getNickName());
		infoBase.setMobile(loginInfo.getMobile());
		infoBase.setRealName(loginInfo.getRealName());
		application.setUserInfoBase(infoBase);
		final UserAccountInfo accountInfo = new UserAccountInfo();
		accountInfo.setPhoneNumber(loginInfo.getMobile());
		accountInfo.setPhonelogin(isPhone);
		accountInfo.setUserId(Long.parseLong(loginInfo.getUserId()));
		accountInfo.setUserPwd(password);
		accountInfo.setAvatar(loginInfo.getAvatar());
		try {
			CWSys.setSharedSerializable("SHARE_KEY_USER_INFO_BASE", infoBase);
			CWSys.setSharedLong("SHARE_PRE_CURR_LOGIN_USER", infoBase.getUserId());
			// The phone number is stored under a per-user key only when the profile has one; an
			// empty mobile leaves any earlier stored number untouched.
			if (!TextUtils.isEmpty(infoBase.getMobile())) {
				CWSys.setSharedString("SHARE_PRE_CURR_LOGIN_USER_PHONE" + SerializableCache.getInstance().getLoginUserSuffix(true), infoBase.getMobile());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Loads the saved-account list. A stored object that is not a List is treated as no list.
		// On either failure, saveAccount writes a new list holding only this account.
		SerializableCache.getInstance().loadSerializable("SHARE_KEY_USER_ACCOUNT_LIST", new RequestCallback() {
			List<UserAccountInfo> accounts;

			@Override
			public void success(Object obj) {
				if (obj instanceof List) {
					accounts = (ArrayList<UserAccountInfo>) obj;
				} else {
					accounts = new ArrayList<UserAccountInfo>();
				}

				// Removes stored entries matching this user id. The fresh entry then goes in at
				// index 0, so the latest login is listed first with its new password and avatar.
				for (int i = 0; i < accounts.size(); i++) {
					if (accounts.get(i).getUserId() == accountInfo.getUserId()) {
						accounts.remove(i);
					}
				}
				accounts.add(0, accountInfo);
				SerializableCache.getInstance().saveSerializable("SHARE_KEY_USER_ACCOUNT_LIST", (Serializable) accounts, false);
			}

			@Override
			public void failed(Object obj) {
				saveAccount(accountInfo);
			}

			@Override
			public void failed(int errCode, Object obj) {
				saveAccount(accountInfo);
			}
		}, false);
	}

	/**
	 * Fallback when the list cannot be loaded: the stored list is overwritten with just this
	 * account, dropping any others.
	 */
	private void saveAccount(UserAccountInfo accountInfo) {
		List<UserAccountInfo> accounts;
		accounts = new ArrayList<UserAccountInfo>();
		accounts.add(accountInfo);
		SerializableCache.getInstance().saveSerializable("SHARE_KEY_USER_ACCOUNT_LIST", (Serializable) accounts, false);
	}

	/**
	 * 保存用户的认证信息
	 */
	public void saveVerifyInfo(LoginInfo loginInfo) {
		// Builds the credential record sent with requests. The client id is the app's scheme host,
		// and the OAuth version and scope are fixed values.
		BaseRequest.VerifyInfo verifyInfo = new BaseRequest.VerifyInfo();
		verifyInfo.setAccessToken(loginInfo.getAccessToken());
		verifyInfo.setClientId(EpaperConstants.sSchemeHost);
		verifyInfo.setClientIp(DeviceUtils.getLocalIpAddress());
		verifyInfo.setOauthVersion("2.0");
		verifyInfo.setScope("all");
		verifyInfo.setRefreshToken(loginInfo.getRefreshToken());
		verifyInfo.setExpiresIn(loginInfo.getExpiresIn());
		try {
			CWSys.setSharedSerializable("SHARE_KEY_VERITIFY_INFO", verifyInfo);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// setVerifyInfo is in finally, so the in-memory credentials are updated even when
			// writing them to storage fails, and later requests in this session still carry the
			// token.
			HttpRequest.setVerifyInfo(verifyInfo);
		}
	}

}
