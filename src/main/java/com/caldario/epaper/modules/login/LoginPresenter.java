/*
 * Mediates between the login screen and LoginModel. It validates the input, shows a loading state
 * and starts the login with itself as callback. On every outcome it hides the loading state before
 * reporting success or a message to the view.
 */
package com.caldario.epaper.modules.login;

import android.text.TextUtils;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.me.navigation.ScoreFormatter;

public class LoginPresenter implements LoginContract.LoginPresenterContract, LoginCallback {
	private LoginContract.LoginModelContract loginModel;
	private LoginContract.LoginView view;
	private EApplication application;

	public LoginPresenter(EApplication application, LoginContract.LoginView view) {
		this.application = application;
		this.view = view;
		this.loginModel = new LoginModel();
	}

	@Override
	public void login(String username, String password) {
		// Checks run in order: empty account, account format, empty password. Only the first
		// failing one is reported. isValid is the negation of the view's error-handler result, so
		// a view returning false lets the login go ahead.
		boolean isValid = true;
		if (TextUtils.isEmpty(username)) {
			isValid = !view.onAccountError(application.getApplicationContext().getString(R.string.account_null));
		} else if (!view.isValidAccount(username)) {
			isValid = !view.onAccountError(application.getApplicationContext().getString(R.string.account_format_wrong));
		} else if (TextUtils.isEmpty(password)) {
			isValid = !view.onPasswordError(application.getApplicationContext().getString(R.string.password_null));
		}

		if (isValid) {
			// Whether the username looks like a phone number decides how the saved account is
			// shown later.
			boolean isPhone = ScoreFormatter.isPhoneNumber(username);
			view.showLoading(true);
			loginModel.login(application, username, password, this, isPhone);
		}
	}

	@Override
	public void onSuccess() {
		view.showLoading(false);
		view.onLoginSuccess();
	}

	@Override
	public void onLoginError(Object msg) {
		// Errors without a code show a fixed connection message, while onLoginFailed passes the
		// server's message through.
		view.showLoading(false);
		view.onLoginFailed(application.getApplicationContext().getString(R.string.connect_disable5));
	}

	@Override
	public void onLoginFailed(int errCode, String msg) {
		view.showLoading(false);
		view.onLoginFailed(msg);
	}
}
