package com.caldario.epaper.modules.epaper.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

/**
 * Watches what takes the user away from an exam screen: the home key (and the recent-apps key),
 * and, after {@link #init()}, an incoming or outgoing call. startWatch/stopWatch watch the keys
 * only; init/release watch the keys and calls.
 */
public class BackHelper
{
	/**
	 * Override the callbacks the screen needs.
	 */
	public static abstract class BackListener
	{
		/** The home key was pressed. */
		public void onHomePressed()
		{
		}

		/** The recent-apps key (long home press) was pressed. */
		public void onHomeLongPressed()
		{
		}

		/** The screen is being left: home key or a phone call (after init). */
		public void onBack()
		{
		}

		/** The call that interrupted the screen has ended. */
		public void onCancel()
		{
		}
	}

	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
	private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

	private final Activity activity;
	private BackListener listener;
	private BroadcastReceiver receiver;

	public BackHelper(Activity activity)
	{
		this.activity = activity;
	}

	public void setBackListener(BackListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Watches the home and recent-apps keys.
	 */
	public void startWatch()
	{
		register(false);
	}

	public void stopWatch()
	{
		unregister();
	}

	/**
	 * Watches the keys and phone calls.
	 */
	public void init()
	{
		register(true);
	}

	public void release()
	{
		unregister();
	}

	private void register(final boolean watchCalls)
	{
		unregister();
		receiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				if (listener == null || intent == null)
				{
					return;
				}
				String action = intent.getAction();
				if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action))
				{
					String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
					if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason))
					{
						listener.onHomePressed();
						if (watchCalls)
						{
							listener.onBack();
						}
					}
					else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason))
					{
						listener.onHomeLongPressed();
					}
				}
				else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)
						|| Intent.ACTION_NEW_OUTGOING_CALL.equals(action))
				{
					String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
					if (TelephonyManager.EXTRA_STATE_IDLE.equals(state))
					{
						listener.onCancel();
					}
					else
					{
						listener.onBack();
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		if (watchCalls)
		{
			filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
			filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
		}
		activity.registerReceiver(receiver, filter);
	}

	private void unregister()
	{
		if (receiver != null)
		{
			try
			{
				activity.unregisterReceiver(receiver);
			}
			catch (IllegalArgumentException e)
			{
				// already unregistered
			}
			receiver = null;
		}
	}
}
