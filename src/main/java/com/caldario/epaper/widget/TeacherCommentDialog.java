/*
 * Dialog that shows a teacher's comment in the dialog_teacher_comment layout and style, logging
 * through CWLog when it is constructed and when it is created. The constructor keeps the comment,
 * and onCreate sets it on the TextView.
 */
package com.caldario.epaper.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.libs.utils.CWLog;

public class TeacherCommentDialog extends Dialog {
	
	private String comment;
	private Context context;
	private TextView commentView;

	public TeacherCommentDialog(Context context,String comment) {
		super(context, R.style.dialog_teacher_comment);
		CWLog.d("dialog", "######TeacherCommentDialog##########");
		this.comment = comment;
		this.context = context;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title request must come before setContentView, because window features cannot be
        // requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_teacher_comment);
        CWLog.d("dialog", "######onCreate##########");
        commentView = (TextView) findViewById(R.id.tv_teacher_comment);
        commentView.setText(comment);
    }

}
