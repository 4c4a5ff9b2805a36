/*
 * Lists the names of the Clazz objects passed in the launching intent and hands the tapped Clazz
 * back to the caller as the activity result. init fills classes and the click listener reads it.
 * The names are built in the same order as classes, so a list position is also an index into
 * classes.
 */
package com.caldario.epaper.modules.scan.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.me.bean.Clazz;
import com.caldario.mobilelib.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the student's classes; tapping one returns it (INTENT_FLAG_OBJ) with RESULT_OK.
 */
public class SelectClassActivity extends BaseActivity {

    private ListView listView;
    private List<Clazz> classes;

    @Override
    protected int setView() {
        return R.layout.activity_select_class;
    }

    @Override
    protected void findViews() {
        listView = (ListView) findViewById(R.id.select_class_lv);
    }

    @Override
    protected void initEvent() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // The position indexes classes directly. This relies on names and classes keeping
                // the same order.
                data.putExtra("INTENT_FLAG_OBJ", classes.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    protected void init() {
        setTitleText(R.string.select_class);
        // The cast is unchecked. A missing extra becomes an empty list, which shows no rows; in
        // that case no class can be picked and no RESULT_OK is ever set.
        classes = (List<Clazz>) getIntent().getSerializableExtra("INTENT_FLAG_OBJ_LIST");
        if (classes == null) {
            classes = new ArrayList<Clazz>();
        }
        List<String> names = new ArrayList<String>();
        for (Clazz c : classes) {
            names.add(c.getClassName());
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    /**
     * Nothing to fetch, because the classes come from the intent.
     */
    @Override
    protected void loadData() {
    }
}
