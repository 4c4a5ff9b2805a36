/*
 * Dialog about the recording permission with two clickable targets. The button opens system
 * settings through IntentLauncher, and the message text opens the FAQ page through MeNavigator.
 * onCreate inflates the layout, connects both views to onClick and recolours the end of the
 * message.
 */
package com.caldario.epaper.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.epaper.util.IntentLauncher;
import com.caldario.epaper.modules.me.navigation.MeNavigator;
import com.caldario.epaper.util.EpaperConstants;

public class RecordPermissionDialog extends Dialog implements View.OnClickListener{

	private Context context;
	private TextView contentView;
	private TextView confirmButton;

	/**
	 * The context must be an Activity, because onClick casts it for both navigation calls.
	 */
	public RecordPermissionDialog(Context context) {
		super(context, R.style.dialog_network_tips);
		this.context = context;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_record_permissions);
        contentView = (TextView) findViewById(R.id.tx_dialog_content);
		confirmButton = (TextView) findViewById(R.id.tx_single_btn);
		contentView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

		// 内容末尾 6 个字符标为蓝色
		String content = contentView.getText().toString();
		ForegroundColorSpan blueSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.light_blue));
		SpannableStringBuilder builderOne = new SpannableStringBuilder(content);
		// The layout text needs at least six characters, since the span starts at length minus
		// six. A 20-character text gets characters 14 through 19 coloured.
		builderOne.setSpan(blueSpan, content.length() - 6 , content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		contentView.setText(builderOne);
    }

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.tx_single_btn) {
			IntentLauncher.openSettings(R.string.go_back, (Activity) context);
			// Each branch closes the dialog after navigating; clicks on any other view leave it
			// open.
			dismiss();
		} else if(id == R.id.tx_dialog_content) {
			// The FAQ address is the base URL plus a brandId query taken from
			// EApplication.loadState.
			String url = EpaperConstants.getBaseUrl() + "FAQ/?brandId=" + EApplication.loadState;
			MeNavigator.goToOnlineService((Activity) context, R.string.go_back, url,
					context.getResources().getString(R.string.faq));
			dismiss();
		}
	}
}
