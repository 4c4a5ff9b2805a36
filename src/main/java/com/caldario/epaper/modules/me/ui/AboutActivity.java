/*
 * Shows the app's icon, name and installed version name. init and loadData use the views bound in
 * findViews, so they rely on the base class calling findViews first. The version name is looked up
 * for this app's own package each time loadData runs.
 */
package com.caldario.epaper.modules.me.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.mobilelib.ui.BaseActivity;

/**
 * 关于：应用图标、名称和版本号。
 */
public class AboutActivity extends BaseActivity {

    private ImageView iconView;
    private TextView nameText;
    private TextView versionText;

    @Override
    protected int setView() {
        return R.layout.activity_about;
    }

    @Override
    protected void findViews() {
        iconView = (ImageView) findViewById(R.id.about_icon_iv);
        nameText = (TextView) findViewById(R.id.about_app_name_tv);
        versionText = (TextView) findViewById(R.id.about_version_tv);
    }

    @Override
    protected void initEvent() {
    }

    @Override
    protected void init() {
        setTitleText(R.string.about);
        iconView.setImageResource(R.mipmap.about_icon);
        nameText.setText(R.string.app_name);
    }

    @Override
    protected void loadData() {
        String version = "";
        try {
            // Flag 0 asks only for the basic package info, which is enough to read versionName.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // NameNotFoundException is checked and must be caught. On failure an empty version is
            // shown and the screen does not fail.
            version = "";
        }
        // versionName can be null when the manifest sets none, so null is turned into an empty
        // string before it goes into about_version.
        versionText.setText(getString(R.string.about_version, version == null ? "" : version));
    }
}
