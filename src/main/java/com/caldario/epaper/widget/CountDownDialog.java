package com.caldario.epaper.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;

import com.caldario.epaper.R;

/**
 * 倒计时对话框
 */
public class CountDownDialog extends Dialog{
	private CountDownView countDownView;
	private boolean keyBlocked;
	private OnCountDownListener listener ;
	private boolean finished;

	public CountDownDialog(Context context, OnCountDownListener countDownListener) {
		super(context, R.style.read_choose_dialog);
		listener = countDownListener;
		setContentView(R.layout.count_down_layout);

		countDownView = (CountDownView) findViewById(R.id.count_view);
	}

	public void setKeyBlocked(boolean b) {
		keyBlocked = b;
	}

	/**
	 * With true the dialog closes itself when the view's three-second count (which starts with the
	 * dialog) ends.
	 */
	public void setAutoDismiss(boolean autoDismiss) {
		if (autoDismiss) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isShowing()) {
						dismiss();
					}
				}
			}, 3000);
		}
	}

	/**
	 * The view is released first so its recycled frames are never drawn again. onFinish runs on
	 * the first dismiss only, so closing by itself, by back and by the screen's timer starts once.
	 * An IllegalArgumentException from the base dismiss is swallowed after onFinish has already
	 * run.
	 */
	@Override
	public void dismiss() {
		if (countDownView != null) {
			countDownView.release();
		}
		if (listener != null && !finished) {
			finished = true;
			listener.onFinish();
		}
		try {
			super.dismiss();
		} catch (IllegalArgumentException e) {

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When blocked, every key including back is consumed, so the dialog cannot be dismissed
		// from the keyboard.
		if (keyBlocked) {
			// 拦截按键，不关闭对话框
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public interface OnCountDownListener{
		void onFinish();
	}
}
