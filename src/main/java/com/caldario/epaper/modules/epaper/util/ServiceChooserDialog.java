/*
 * Builds a title-less dialog that shows services in a horizontal scrolling row, each item with the
 * service name and a logo loaded through the universal image loader. The constructor inflates the
 * layout, connects the scroll-edge callbacks to the left and right indicator panels, and adds one
 * item per service. Tapping an item dismisses the dialog and passes the tapped view and its
 * service to the ServiceClickListener, if one is set. showMessage reveals an extra text line.
 */
package com.caldario.epaper.modules.epaper.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.me.bean.CheckValidServiceBean;
import com.caldario.epaper.util.EpaperConstants;
import com.caldario.libs.utils.CWResource;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ServiceChooserDialog extends Dialog
{
	private LayoutInflater inflater;
	private List<CheckValidServiceBean> services;
	private LinearLayout container;
	private Context context;
	private HorizontalScrollClick scrollView;
	private View leftPanel;
	private View rightPanel;
	private TextView messageView;
	private ServiceClickListener clickListener;

	public ServiceChooserDialog(Context context,
			List<CheckValidServiceBean> services)
	{
		// The dialog style is looked up by name at runtime rather than through an R constant.
		super(context, CWResource
				.getStyles("libs_cw_dialog"));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scer_dialog);
		inflater = LayoutInflater.from(getContext());
		this.services = services;
		this.context = context;
		container = (LinearLayout) findViewById(R.id.ima_lins);
		scrollView = (HorizontalScrollClick) findViewById(R.id.scr_v);
		// scrollListener is a field initializer, so it has already run once super returns and is
		// non-null here.
		scrollView.setScorEve(scrollListener);
		leftPanel = findViewById(R.id.t1);
		rightPanel = findViewById(R.id.t2);
		messageView = (TextView) findViewById(R.id.tv_msg);

		addServiceItems();
	}

	public void showMessage(String message)
	{
		messageView.setVisibility(View.VISIBLE);
		messageView.setText(message);
	}

	public ServiceChooserDialog(Context context,
			List<CheckValidServiceBean> services, ServiceClickListener listener)
	{
		// The items are already built by this point, but each click handler reads clickListener
		// only when tapped, so setting it afterwards still takes effect.
		this(context, services);
		clickListener = listener;
	}

	private void addServiceItems()
	{

		for (int i = 0; i < services.size(); i++)
		{
			final CheckValidServiceBean service = services.get(i);
			final View view = inflater.inflate(
					R.layout.cser_item, null);
			ImageView img = (ImageView) view
					.findViewById(R.id.item_icon);
			TextView text = (TextView) view
					.findViewById(R.id.item_text);
			text.setText(service.name);
			ImageLoader.getInstance().displayImage(service.logo, img,
					EpaperConstants.getAboutIconOptions());
			view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// With no listener the tap is ignored and the dialog stays open.
					if (clickListener != null)
					{
						dismiss();
						clickListener.ClickItem(v, service);
					}
				}
			});
			container.addView(view);
		}
		// Exactly two items are centred; any other count keeps the layout's default gravity. The
		// cast requires the container's parent to be a FrameLayout.
		if (services.size() == 2)
		{
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container
					.getLayoutParams();
			params.gravity = Gravity.CENTER_HORIZONTAL;
			container.setLayoutParams(params);
		}
	}

	/**
	 * Receives the tapped item view and its service after the dialog has already been dismissed.
	 */
	public interface ServiceClickListener
	{
		public void ClickItem(View view, CheckValidServiceBean service);
	}

	// Toggles the edge indicators depending on the scroll position
	private HorizontalScrollClick.OnScrollEdgeListener scrollListener = new HorizontalScrollClick.OnScrollEdgeListener()
			{
				@Override
				public void onReachStart()
				{
					leftPanel.setVisibility(View.GONE);
					rightPanel.setVisibility(View.VISIBLE);
				}

				@Override
				public void onReachEnd()
				{
					leftPanel.setVisibility(View.VISIBLE);
					rightPanel.setVisibility(View.GONE);
				}

				@Override
				public void onScrollMiddle()
				{
					leftPanel.setVisibility(View.VISIBLE);
					rightPanel.setVisibility(View.VISIBLE);
				}

			};
}
