/*
 * Gives fragments shared helpers for one reusable, non-cancellable progress dialog and several
 * toast styles, all shown against the host activity stored in onAttach. Every helper uses that
 * activity field, so none may be called before the fragment is attached.
 */
package com.caldario.epaper.ui;

import android.app.Activity;
import android.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.caldario.epaper.util.AuthErrorCallback;
import com.caldario.libs.widget.CWProgressBar;
import com.caldario.libs.widget.CWToast;

public class BaseFragment extends Fragment {
    protected Activity activity;
    /**
     * Created lazily on the first showProgressWithMessage call and reused by every later show and
     * dismiss.
     */
    protected CWProgressBar progressDialog;

    public void showProgress() {
        showProgressWithMessage(null);
    }

    public void showProgressWithMessage(String message) {
        // A null or empty message keeps whatever text the dialog showed last, and nothing is shown
        // while the activity is finishing.
        if (progressDialog == null) {
            progressDialog = new CWProgressBar(activity);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }
        if (!activity.isFinishing()) {
            if (!TextUtils.isEmpty(message)) {
                progressDialog.setMessage(message);
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    public void dismissProgress() {
        // Any exception thrown by dismiss is dropped, so dismissing never passes an error to the
        // caller.
        if (progressDialog != null && !activity.isFinishing() && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    public void showToast(int resId) {
        CWToast.makeText(activity, resId, Toast.LENGTH_SHORT, true).setToastType(0).show();
    }

    public void showErrorToast(int errorCode, Object error) {
        // Errors for a login elsewhere or an expired token produce no toast; every other code
        // shows the error's string form, so a null error prints "null".
        if (errorCode != AuthErrorCallback.ERROR_LOGIN_ELSEWHERE && errorCode != AuthErrorCallback.ERROR_TOKEN_EXPIRED) {
            CWToast.makeText(activity, String.valueOf(error), Toast.LENGTH_LONG, true).setToastType(0).show();
        }
    }

    public void showSuccessToast(int resId) {
        CWToast.makeText(activity, resId, Toast.LENGTH_SHORT, true).setToastType(2).show();
    }

    public void showWarningToast(int resId) {
        CWToast.makeText(activity, resId, Toast.LENGTH_SHORT, true).setToastType(1).show();
    }

    public void showCenteredToast(String msg) {
        Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Loads (or reloads) the fragment's data; tabs override it.
     */
    public void loadData() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }
}
