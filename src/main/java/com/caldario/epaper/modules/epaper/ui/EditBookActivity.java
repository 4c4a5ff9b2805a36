/*
 * Shows the books passed in through the intent in a grid, backed by BookEditAdapter, so they can
 * be deleted. The right button ("over") calls finish. Finish sends the adapter's current book list
 * back as the result.
 */
package com.caldario.epaper.modules.epaper.ui;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.epaper.adapter.BookEditAdapter;
import com.caldario.mobilelib.listener.RepeatClickListener;
import com.caldario.mobilelib.ui.BaseActivity;

import java.io.Serializable;
import java.util.List;

/**
 * 编辑电子书
 * 
 */
public class EditBookActivity extends BaseActivity {

	private GridView gridView;
	private BookEditAdapter adapter;

	@Override
	protected int setView() {
		return R.layout.activity_book_edit;
	}

	@Override
	protected void findViews() {
		gridView = (GridView) findViewById(R.id.book_gv);
	}

	@Override
	protected void initEvent() {
		setRightBtnListener(new RepeatClickListener() {

			@Override
			public void avertRepeatOnClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void loadData() {

	}

	/**
	 * Whichever way the screen closes, the bookcase gets back the books that are left (request
	 * 101).
	 */
	@Override
	public void finish() {
		// adapter is still null if init never ran; then no result is set, and only the base finish
		// runs.
		if (adapter != null) {
			setResult(RESULT_OK, new Intent().putExtra("INTENT_FLAG_OBJ_LIST", (Serializable) adapter.getBooks()));
		}
		super.finish();
	}

	@Override
	protected void init() {
		setTitleText("删除书籍");
		hideBackBar();
		setRightBtnText(R.string.over);
		showRightBtn();
		// The extra is read as a raw List and handed to the adapter unchecked; a missing extra
		// gives null.
		List bookList = (List) getIntent()
				.getSerializableExtra("INTENT_FLAG_OBJ_LIST");
		adapter = new BookEditAdapter(this, bookList);
		gridView.setAdapter(adapter);
	}
}
