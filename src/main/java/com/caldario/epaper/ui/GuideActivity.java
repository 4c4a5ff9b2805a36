/*
 * Runs a three-page swipe guide with a row of gray dots and a red dot that moves over the dot of
 * the current page, and shows the enter button only on the last page. initDots measures the gap
 * between dots after layout and stores it in dotSpacing, which onPageSelected uses to place the
 * red dot. Pressing enter reads the stored VerifyInfo. If both tokens are present, it asks MeDao
 * to refresh them with the refresh token and waits for the callback. Otherwise it opens the login
 * screen at once. navigateNext opens the home or login screen and then finishes this activity.
 */
package com.caldario.epaper.ui;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.caldario.epaper.R;
import com.caldario.epaper.bean.RfTokenInfo;
import com.caldario.epaper.modules.me.dao.MeDao;
import com.caldario.epaper.util.ActivityNavigator;
import com.caldario.epaper.util.DensityUtil;
import com.caldario.epaper.util.VerifyInfoStore;
import com.caldario.libs.utils.CWSys;
import com.caldario.libs.utils.volley.BaseRequest;
import com.caldario.mobilelib.callback.RequestCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends FragmentActivity implements View.OnClickListener {

	private ViewPager viewPager;
	private List<Fragment> fragments;
	private Button gotoMainButton;
	private LinearLayout dotsContainer;
	private ImageView redDot;
	/**
	 * Pixel distance between the left edges of the first two gray dots, written once by the layout
	 * listener in initDots; it stays 0 until that runs, so a page selected earlier puts the red
	 * dot at margin 0.
	 */
	private int dotSpacing;
	/**
	 * Read from VerifyInfoStore in checkLoginAndEnter, then updated in place and saved again by
	 * the success callback of updateToken.
	 */
	private BaseRequest.VerifyInfo verifyInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// findViews must run before initListeners and initFragments, because both use the view
		// fields it assigns.
		setContentView(getLayoutId());
		this.findViews();
		this.initListeners();
		this.initFragments();
	}

	protected int getLayoutId() {
		return R.layout.activity_guide;
	}

	protected void findViews() {
		gotoMainButton = (Button) findViewById(R.id.btn_gotomain);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		dotsContainer = (LinearLayout) findViewById(R.id.ll_gray_dots);
		redDot = (ImageView) findViewById(R.id.iv_red_dot);
	}

	protected void initListeners() {
		gotoMainButton.setOnClickListener(this);
		// Keeps the enter button and the red dot in step with the page index passed to onPageSelected.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int pos) {
				// The last index is size minus one, so with three pages only page 2 shows the
				// enter button.
				if (pos == fragments.size() - 1) {
					gotoMainButton.setVisibility(View.VISIBLE);
				} else {
					gotoMainButton.setVisibility(View.GONE);
				}
				// Move the red indicator over the gray dot of the selected page
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) redDot
						.getLayoutParams();
				// The margin grows by one dot spacing per page; for example, page 2 with a spacing
				// of 40 px gives a left margin of 80 px.
				layoutParams.leftMargin = pos * dotSpacing;
				redDot.setLayoutParams(layoutParams);

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	protected void initFragments() {
		fragments = new ArrayList<Fragment>();
		fragments.add(new GuidePageOneFragment());
		fragments.add(new GuidePageTwoFragment());
		fragments.add(new GuidePageThreeFragment());
		getFragmentManager();
		// The adapter hands out the instances held in fragments, and getCount bounds the pager to
		// the same count that initDots uses for the dots.
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}

			@Override
			public int getCount() {
				return fragments.size();
			}

		});
		this.initDots();
	}

	private void initDots() {
		for (int i = 0; i < fragments.size(); i++) {
			ImageView dot = new ImageView(this);
			dot.setBackgroundResource(R.drawable.shap_gray_dot);
			dotsContainer.addView(dot);
			// Only the first dot keeps its default parameters; each later dot gets a 12 dp left
			// margin, so the measured spacing is one dot width plus 12 dp in pixels.
			if (i > 0) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.leftMargin = DensityUtil.dp2px(this, 12.0F);
				dot.setLayoutParams(layoutParams);
			}
		}
		dotsContainer.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					// Measures the distance between two dots once laid out
					@TargetApi(16)
					@Override
					public void onGlobalLayout() {
						// This needs at least two dots, which the three pages provide; the
						// subtraction gives the left edge of dot 1 minus the left edge of dot 0.
						int left0 = dotsContainer.getChildAt(1).getLeft();
						int left1 = dotsContainer.getChildAt(0).getLeft();
						dotSpacing = left0 - left1;
						// Removing the listener after the first pass keeps the spacing from being
						// measured again; this call needs API 16, hence the TargetApi annotation.
						dotsContainer.getViewTreeObserver()
								.removeOnGlobalLayoutListener(this);
					}
				});
	}

	private void checkLoginAndEnter() {
		verifyInfo = VerifyInfoStore.getVerifyInfo();
		if (verifyInfo != null) {
			String accessToken = verifyInfo.getAccessToken();
			String refreshToken = verifyInfo.getRefreshToken();
			// If either token is empty, the login screen opens without any network request.
			if (TextUtils.isEmpty(accessToken)
					|| TextUtils.isEmpty(refreshToken)) {
				navigateNext(false);
				return;
			}
			Log.i("lqi", "accessToken and refreshToken found");
			updateToken(refreshToken);
			return;
		}
		navigateNext(false);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_gotomain) {
			checkLoginAndEnter();
		}
	}

	private void navigateNext(boolean isLoggedIn) {
		if (isLoggedIn) {
			ActivityNavigator.openHome(0, this);
		} else {
			ActivityNavigator.openLogin(0, this);
		}
		finish();
	}

	private void updateToken(String refToken) {
		MeDao.getInstance().updateUserToken(refToken, new RequestCallback() {

			@Override
			public void success(Object result) {
				RfTokenInfo returnData = (RfTokenInfo) result;
				String accessToken = returnData.getAccessToken();
				String refreshToken = returnData.getRefreshToken();
				String expiresIn = returnData.getExpiresIn();
				// If no VerifyInfo was loaded, the new tokens are dropped and the login screen
				// opens.
				if (verifyInfo != null) {
					verifyInfo.setAccessToken(accessToken);
					verifyInfo.setRefreshToken(refreshToken);
					verifyInfo.setExpiresIn(expiresIn);
				} else {
					navigateNext(false);
					return;
				}
				// The refreshed info goes to the in-memory store first and is then persisted under
				// the shared key; an IOException is only printed, and the home screen opens in
				// both branches.
				VerifyInfoStore.setVerifyInfo(verifyInfo);
				try {
					CWSys.setSharedSerializable(
							"SHARE_KEY_VERITIFY_INFO",
							verifyInfo);
					navigateNext(true);
				} catch (IOException e) {
					e.printStackTrace();
					navigateNext(true);
				}
			}

			@Override
			public void failed(int code, Object message) {
				// A failure that carries a code opens the login screen, while the failure without
				// a code opens the home screen.
				navigateNext(false);
			}

			@Override
			public void failed(Object message) {
				navigateNext(true);
			}
		});
	}
}
