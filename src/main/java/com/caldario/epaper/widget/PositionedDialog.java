/*
 * Dialog in the round_corner_dialog style that shows a caller-supplied view at given window
 * offsets. The constructor only stores the view and offsets. In onCreate, applyPosition sets the
 * view as content and writes posX and posY into the window's layout attributes.
 */
package com.caldario.epaper.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.caldario.epaper.R;

public class PositionedDialog extends Dialog {
	
	private Context context;
	private View contentView;
	private int posX; 
	private int posY;

	public PositionedDialog(Context context, View contentView, int posX, int posY) {
		super(context, R.style.round_corner_dialog);
		this.context = context;
		this.contentView = contentView;
		this.posX = posX;
		this.posY = posY;
		
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyPosition();
    }
	
	private void applyPosition(){
		
		setContentView(contentView);
		Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The window manager reads x and y as offsets relative to the window's gravity.
        params.x = posX;
        params.y = posY;
        window.setAttributes(params);

	}
	
}
