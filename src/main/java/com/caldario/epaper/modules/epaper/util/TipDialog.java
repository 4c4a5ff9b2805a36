/*
 * Builds the tip dialog in code instead of from a layout: a title-less window holding a vertical
 * layout with the grey tip text above the confirm button. By default the button dismisses the
 * dialog.
 */
package com.caldario.epaper.modules.epaper.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The one-time tip before a listen-and-speak exam: it tells how to pick a question, and closes
 * with "我知道了".
 */
public class TipDialog extends Dialog
{
	private final Button confirmButton;

	public TipDialog(Context context)
	{
		super(context);
		// Must run before setContentView, since Android refuses window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Converts 16dp to pixels by screen density, e.g. 32 px at density 2.0.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		TextView tip = new TextView(context);
		tip.setText("点击右上角的按钮可以选择大题作答");
		tip.setTextColor(0xFF333333);
		root.addView(tip);
		confirmButton = new Button(context);
		confirmButton.setText("我知道了");
		root.addView(confirmButton);
		setContentView(root);
		confirmButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
	}

	/**
	 * Replaces the default listener rather than adding to it, so a caller's listener must call
	 * dismiss itself if the dialog should close.
	 */
	public void setOnConfirmListener(View.OnClickListener listener)
	{
		confirmButton.setOnClickListener(listener);
	}
}
