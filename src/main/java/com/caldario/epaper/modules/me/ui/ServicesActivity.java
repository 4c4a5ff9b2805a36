/*
 * Shows the list of services, split into promoted and regular entries. loadData shows a progress
 * bar, clears the per-user first-login flag and calls loadServices, which fetches from MeDao. A
 * successful result is displayed and saved to the serializable cache, and either failure path
 * falls back to the last cached list. showServices sorts entries by ispromo into the adapter's top
 * list and main list. Results from screens launched here are passed on to this activity's caller
 * through setResult.
 */
package com.caldario.epaper.modules.me.ui;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.me.adapter.ServiceAdapter;
import com.caldario.epaper.modules.me.bean.Service;
import com.caldario.epaper.modules.me.dao.MeDao;
import com.caldario.epaper.util.AuthErrorCallback;
import com.caldario.epaper.util.DialogHelper;
import com.caldario.epaper.util.SerializableCache;
import com.caldario.libs.utils.CWLog;
import com.caldario.libs.utils.CWSys;
import com.caldario.mobilelib.callback.RequestCallback;
import com.caldario.mobilelib.ui.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ServicesActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private ServiceAdapter adapter;
    private EApplication application;

    private boolean firstLoad = true;

    @Override
    protected void onResume() {
        super.onResume();
        CWLog.e("lqi", "【ServicesActivity-onResume】 ");
    }

    @Override
    protected int setView() {
        return R.layout.activity_services;
    }

    @Override
    protected void findViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void init() {
        setTitleText(R.string.service_list);
        application = (EApplication) getApplication();
        adapter = new ServiceAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        showMiddleProgressBar(getString(R.string.service_list));
        // The key gets the login user's suffix, so the first-login flag is cleared for the current
        // user only.
        CWSys.setSharedBoolean("SHARE_KEY_IS_FIRST_LOGIN" + SerializableCache.getInstance().getLoginUserSuffix(true), false);
        loadServices();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        CWLog.e("TAT", "Service微商城---onActivityResult");
        // Only RESULT_OK results that carry data are handled, and unlisted request codes are
        // ignored.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                // Request 22 marks this screen's result as OK but keeps it open.
                case 22:
                    setResult(RESULT_OK);
                    break;
                // Request 1004 starts a reload, then passes the received data back to the caller
                // and finishes.
                case 1004:
                    loadServices();
                    Intent intent = new Intent();
                    intent.putExtra("INTENT_FLAG_OBJ", data);
                    setResult(RESULT_OK, data);
                    finish();
                    break;
            }
        }
    }

    private void loadServices() {
        // The AuthErrorCallback is built with the current user id as a string. The server failure
        // path runs its super handling before showing a toast.
        MeDao.getInstance().getServices(EApplication.loadState, 0, new AuthErrorCallback(this, EApplication.getInstance().getUserInfo().getUserId() + "") {

            @Override
            public void failed(int errorCode, Object error) {
                super.failed(errorCode, error);
                showToastError(errorCode, error);
                // Both failure paths show cached data and hide the progress bar, so the screen
                // never stays in the loading state.
                loadCachedServices();
                hideMiddleProgressBar();
            }

            @Override
            public void failed(Object error) {
                DialogHelper.handleRequestError(ServicesActivity.this, error);
                loadCachedServices();
                hideMiddleProgressBar();
            }

            @Override
            public void success(Object data) {
                CWLog.d("caldario", "###########getServices()  success########");
                List<Service> services = (List<Service>) data;
                showServices(services);
                hideMiddleProgressBar();
                // The list is cached after it is shown, with the same true flag that
                // loadCachedServices uses when reading it back.
                SerializableCache.getInstance().saveSerializable("SHARE_KEY_SERVICE_LIST", (Serializable) services, true);
            }

        });
    }

    /**
     * A null or empty list leaves the adapter untouched, so the entries shown earlier stay on
     * screen. Otherwise each entry goes to exactly one group, keeping its order. The log line
     * reads getPromotion() on promoted entries, so those entries need a promotion present.
     */
    private void showServices(List<Service> services) {
        List<Service> commonlyServices = new ArrayList<Service>();
        List<Service> popularServices = new ArrayList<Service>();
        if (services != null && services.size() > 0) {
            CWLog.d("caldario", "###########getServices()  services.size() > 0#######");
            for (int i = 0; i < services.size(); i++) {
                if (services.get(i).ispromo()) {
                    popularServices.add(services.get(i));
                    CWLog.d("caldario", "###########services.get(i).getPromotion().getEndTime()#######"
                            + services.get(i).getPromotion().getEndTime());
                } else {
                    commonlyServices.add(services.get(i));
                }
            }
            adapter.setTopServices(popularServices);
            adapter.setServices(commonlyServices);
        }
    }

    /**
     * Cache failures are ignored, so when nothing is cached the list simply stays as it was.
     */
    private void loadCachedServices() {
        SerializableCache.getInstance().loadSerializable("SHARE_KEY_SERVICE_LIST", new RequestCallback() {

            @Override
            public void success(Object data) {
                if (data != null) {
                    List<Service> services = (List<Service>) data;
                    showServices(services);
                }
            }

            @Override
            public void failed(int errorCode, Object error) {

            }

            @Override
            public void failed(Object error) {

            }

        }, true);
    }
}
