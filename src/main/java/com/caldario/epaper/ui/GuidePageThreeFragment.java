/*
 * Shows the third guide page; the fragment has no behaviour beyond its inflated view.
 */
package com.caldario.epaper.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldario.epaper.R;

/**
 * 引导页第3页
 */
public class GuidePageThreeFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passing false leaves attaching to the fragment manager; container only supplies layout
		// params.
		return inflater.inflate(R.layout.fragment_guide_page_three, container, false);
	}
}
