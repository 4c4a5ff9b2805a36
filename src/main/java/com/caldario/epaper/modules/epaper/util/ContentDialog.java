/*
 * A title-less dialog built in code, with a scrollable text area above two equal-width buttons,
 * negative on the left and positive on the right. Both buttons dismiss the dialog by default. A
 * caller's listener replaces that default.
 */
package com.caldario.epaper.modules.epaper.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A dialog showing a text (an exam part's instructions) with two buttons: "去设置" (positive) and
 * "知道了" (negative).
 */
public class ContentDialog extends Dialog
{
	private final TextView contentView;
	private final Button positiveButton;
	private final Button negativeButton;

	public ContentDialog(Context context)
	{
		super(context);
		// Must run before setContentView, because window features cannot be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Converts 16dp to pixels by truncation: density 2.0 gives 32, and density 1.5 gives 24.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		ScrollView scroll = new ScrollView(context);
		contentView = new TextView(context);
		contentView.setTextColor(0xFF333333);
		scroll.addView(contentView);
		// Height 0 with weight 1 gives the scroll view only the space left over, so long text
		// scrolls while the buttons stay on screen.
		root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		negativeButton = new Button(context);
		negativeButton.setText("知道了");
		positiveButton = new Button(context);
		positiveButton.setText("去设置");
		buttons.addView(negativeButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		buttons.addView(positiveButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		root.addView(buttons);
		setContentView(root);
		// One shared listener that closes the dialog, so either button works before any caller
		// listener is set.
		View.OnClickListener dismiss = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		};
		positiveButton.setOnClickListener(dismiss);
		negativeButton.setOnClickListener(dismiss);
	}

	public void setContent(String content)
	{
		contentView.setText(content);
	}

	public void setPositiveListener(View.OnClickListener listener)
	{
		// Replaces the default dismiss listener, so the dialog stays open unless this listener
		// dismisses it.
		positiveButton.setOnClickListener(listener);
	}

	public void setNegativeListener(View.OnClickListener listener)
	{
		negativeButton.setOnClickListener(listener);
	}
}
