package com.caldario.ciwongwrite.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the handwriting screens: sets the layout, then finds the views and loads the data.
 */
public abstract class CWBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initViews();
        initData();
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void initData();
}
