/*
 * Lists the user's services, first from the copy held in EApplication and then from a fresh list
 * fetched through MeDao. Deleting asks for confirmation, marks the item deleted in place and
 * pushes the list to the adapter, to app and to the cache. The cache keeps the full list and the
 * adapter's list under separate keys. Tapping an item records it as the app's current service, and
 * in the cache, before the settings screen opens. A request 24 result passes RESULT_OK on to the
 * caller.
 */
package com.caldario.epaper.modules.me.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.me.adapter.MyServicesAdapter;
import com.caldario.epaper.modules.me.bean.ServiceDetail;
import com.caldario.epaper.modules.me.dao.MeDao;
import com.caldario.epaper.modules.me.navigation.MeNavigator;
import com.caldario.epaper.util.AuthErrorCallback;
import com.caldario.epaper.util.SerializableCache;
import com.caldario.epaper.widget.DividerItemDecoration;
import com.caldario.mobilelib.bean.UserInfoBase;
import com.caldario.mobilelib.ui.BaseActivity;
import com.caldario.mobilelib.widget.AlertDialogBuilder;

import java.io.Serializable;
import java.util.List;

public class MyServicesActivity extends BaseActivity implements MyServicesAdapter.ItemClickListener {

	private RecyclerView recyclerView;
	private MyServicesAdapter adapter;
	private ServiceDetail selectedService;
	/**
	 * Working copy that deletes index into. It starts as app's list and is replaced by each
	 * successful fetch.
	 */
	private List<ServiceDetail> serviceList;
    private EApplication app;
	/**
	 * Shown whenever the adapter has no items, and rechecked after every change to the list.
	 */
	private View emptyView;

	@Override
	protected int setView() {
		return R.layout.activity_my_services;
	}

	@Override
	protected void findViews() {
		recyclerView = (RecyclerView) findViewById(R.id.my_services_rv);
		emptyView = findViewById(R.id.no_data);
	}

	@Override
	protected void initEvent() {
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setHasFixedSize(true);
		recyclerView.addItemDecoration(new DividerItemDecoration(this,
				1, 20,
				getResources().getColor(R.color.def_line_color)));
		// The adapter starts with no services; loadData fills it.
		adapter = new MyServicesAdapter(this, null);
		recyclerView.setAdapter(adapter);
		adapter.setItemClickListener(this);
		adapter.setDeleteListener(itemDeleteListener);
	}

	MyServicesAdapter.DeleteClickListener itemDeleteListener = new MyServicesAdapter.DeleteClickListener() {

		@Override
		public void onDeleteClick(View view, final ServiceDetail item) {
			selectedService = item;
			// The position is looked up on confirm, since serviceList may be replaced while the
			// dialog is open.
			String message = "是否删除\" " + selectedService.getServiceTypeName() + " \"该条服务";
			new AlertDialogBuilder(MyServicesActivity.this, false, false)
				.setMessage(message, 16, Color.BLACK)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The item is flagged rather than removed, so it stays in serviceList
							// at its index.
							selectedService.setDeleted(true);
							if (serviceList != null) {
								int index = serviceList.indexOf(selectedService);
								// A fetch can replace serviceList with new objects while the
								// dialog is open. If no equal item is found, nothing is refreshed
								// or cached, though the flag is already set on the item.
								if (index < 0) {
									return;
								}
								serviceList.set(index, selectedService);
								adapter.clearServices();
								adapter.setServices(serviceList);
								saveSelectedService(selectedService);
								app.setServiceDetailList(serviceList);
								SerializableCache.getInstance().saveSerializable(
										"SHARE_KEY_SERVICE_DETAIL_LIST",
										(Serializable) serviceList);
                                // Besides the full list, the adapter's current list is cached
                                // under its own key.
                                List<ServiceDetail> services=adapter.getServices();
                                SerializableCache.getInstance().saveSerializable(
                                        "SHARE_KEY_SERVICE_DETAIL_EXIST_LIST",
                                        (Serializable) services);

								emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
							}
						}
					})
				.show();
		}
	};

	@Override
	protected void init() {
        app = (EApplication) getApplication();
		serviceList = app.getServiceDetailList();
        setTitleText(R.string.my_service_list);
	}

	@Override
	protected void loadData() {
        // Shows the cached list before the fetch. If there is no user, no request is sent.
        if (serviceList != null) adapter.setServices(serviceList);
		emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        showMiddleProgressBar(getTitleText());
        UserInfoBase user = app.getUserInfoBase();
        if (user != null) {
            MeDao.getInstance().getServiceDetails(app,EApplication.loadState, user.getUserId(), 0,new AuthErrorCallback(this,EApplication.getInstance().getUserInfoBase().getUserId()+"") {

                @Override
                public void failed(int errorCode, Object responseContent) {
                    super.failed(errorCode, responseContent);
                    hideMiddleProgressBar();
                }

                @Override
                public void failed(Object object) {
                    hideMiddleProgressBar();
                }

                @Override
                public void success(Object object) {
                    List<ServiceDetail> services=(List<ServiceDetail>)object;
                    SerializableCache.getInstance().saveSerializable(
                            "SHARE_KEY_SERVICE_DETAIL_LIST",
                            (Serializable) services);

                    app.setServiceDetailList(services);
                    adapter.clearServices();
                    adapter.setServices(services);
                    serviceList=services;
                    adapter.notifyDataSetChanged();
                    emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                    hideMiddleProgressBar();
                }

            });
		}
	}

    /**
     * Makes the item the app's current service and persists it under its own cache key.
     */
    public void saveSelectedService(ServiceDetail selectedService){
        app.setServiceDetail(selectedService);

        SerializableCache.getInstance().saveSerializable(
                "SHARE_KEY_SERVICE_DETAIL",
                selectedService);

    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 24:
				// Passes RESULT_OK back to the caller and redraws the rows.
				setResult(RESULT_OK);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onItemClick(View view, Object item) {
		selectedService = (ServiceDetail) item;
        saveSelectedService(selectedService);
		int type = selectedService.getServiceType();
		MeNavigator.goToSetting(this, R.string.go_back, -1, 1);

	}

}
