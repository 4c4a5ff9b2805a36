/*
 * Dialog in the dialog_network_tips style that shows one tips message in the dialog_net_tips
 * layout. The constructor stores the text, and onCreate puts it into the view after removing the
 * title bar.
 */
package com.caldario.epaper.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.caldario.epaper.R;

public class NetworkTipsDialog extends Dialog {
	
	private String message;
	private Context context;
	private TextView tipsView;

	public NetworkTipsDialog(Context context,String message) {
		super(context, R.style.dialog_network_tips);
		this.context = context;
		this.message = message;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_net_tips);
        tipsView = (TextView) findViewById(R.id.tx_tips);
        tipsView.setText(message);
    }

}
