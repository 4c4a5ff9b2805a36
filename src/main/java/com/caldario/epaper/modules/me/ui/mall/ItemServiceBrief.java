/*
 * Binds one Service into a brief page of logo, name and description, keeping the service so a
 * click can open its purchase screen. A click does nothing before bindService has run, or when the
 * view's context is not an Activity, since the navigator call needs one.
 */
package com.caldario.epaper.modules.me.ui.mall;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.me.bean.Service;
import com.caldario.epaper.modules.me.navigation.MeNavigator;
import com.caldario.epaper.util.EpaperConstants;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 服务商城顶部轮播的一页：促销服务的图标、名称和简介；点击进入该服务的购买页（请求码 1004，由服务商城处理）。
 */
public class ItemServiceBrief extends LinearLayout {

    private ImageView logoView;
    private TextView nameText;
    private TextView descText;
    private Service service;

    public ItemServiceBrief(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_service_brief, this, true);
        // Fills the parent so the whole page is clickable.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        logoView = (ImageView) findViewById(R.id.service_brief_logo_iv);
        nameText = (TextView) findViewById(R.id.service_brief_name_tv);
        descText = (TextView) findViewById(R.id.service_brief_desc_tv);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (service != null && getContext() instanceof Activity) {
                    // The service id and sign identify what to buy; 1004 is the request code the
                    // result comes back with.
                    MeNavigator.goToBuyService((Activity) getContext(), R.string.go_back, service.getId(),
                            service.getSign(), 1004);
                }
            }
        });
    }

    public void bindService(Service service) {
        this.service = service;
        nameText.setText(service.getName());
        // A null description shows as blank.
        descText.setText(service.getDesc() == null ? "" : service.getDesc());
        String logo = service.getLogo();
        if (TextUtils.isEmpty(logo)) {
            logo = "drawable://" + R.mipmap.ic_launcher;
        }
        ImageLoader.getInstance().displayImage(logo, logoView, EpaperConstants.getAboutIconOptions());
    }
}
