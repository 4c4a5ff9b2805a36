/*
 * Dialog that shows one warning message in the dialog_top_warning_msg layout, reusing the
 * teacher-comment dialog style. onCreate applies the constructor's message after removing the
 * title bar.
 */
package com.caldario.epaper.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.caldario.epaper.R;

public class TopWarningDialog extends Dialog {
	
	private String message;
	private Context context;
	private TextView warningView;

	public TopWarningDialog(Context context,String message) {
		super(context, R.style.dialog_teacher_comment);
		this.message = message;
		this.context = context;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_top_warning_msg);
        warningView = (TextView) findViewById(R.id.tv_warning_text);
        warningView.setText(message);
    }

}
