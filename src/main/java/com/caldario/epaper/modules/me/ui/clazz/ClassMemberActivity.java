/*
 * Loads every member of the class passed as INTENT_FLAG_OBJ into a grid with one getClassMember
 * request, shown under the middle progress bar. The success callback and both failure callbacks
 * hide the bar, a success replaces the grid's contents, and a missing class means no request at
 * all and an empty grid.
 */
package com.caldario.epaper.modules.me.ui.clazz;

import android.widget.GridView;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.me.adapter.ClassMemberAdapter;
import com.caldario.epaper.modules.me.bean.ClassMember;
import com.caldario.epaper.modules.me.bean.Clazz;
import com.caldario.epaper.modules.me.dao.MeDao;
import com.caldario.mobilelib.listener.RequestCallback;
import com.caldario.mobilelib.ui.BaseActivity;

import java.util.List;

/**
 * 班级成员（INTENT_FLAG_OBJ 班级）：全部成员的头像和姓名。
 */
public class ClassMemberActivity extends BaseActivity {

    private GridView memberGrid;
    private ClassMemberAdapter adapter;
    private Clazz clazz;

    @Override
    protected int setView() {
        return R.layout.activity_class_member;
    }

    @Override
    protected void findViews() {
        memberGrid = (GridView) findViewById(R.id.class_member_gv);
    }

    @Override
    protected void initEvent() {
    }

    @Override
    protected void init() {
        setTitleText(R.string.class_member);
        clazz = (Clazz) getIntent().getSerializableExtra("INTENT_FLAG_OBJ");
        // Mode 1 here, where the detail screen's preview uses mode 0.
        adapter = new ClassMemberAdapter(this, 1);
        memberGrid.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        // No class, no request: the grid stays empty and no progress bar is shown.
        if (clazz == null) {
            return;
        }
        showMiddleProgressBar(getTitleText());
        MeDao.getInstance().getClassMember(EApplication.loadState, clazz.getId(), 0, 0, new RequestCallback() {
            @Override
            public void success(Object data) {
                hideMiddleProgressBar();
                List<ClassMember> members = (List<ClassMember>) data;
                // Clear before add so a reload does not duplicate members; a null list leaves the
                // grid empty.
                adapter.clearMembers();
                if (members != null) {
                    adapter.addMembers(members);
                }
            }

            @Override
            public void failed(Object error) {
                hideMiddleProgressBar();
                // This failure variant carries no usable text, so only the generic message is
                // shown.
                showToastError(R.string.request_failed);
            }

            @Override
            public void failed(int errorCode, Object error) {
                hideMiddleProgressBar();
                // Prefers the error's own text and falls back to the generic message.
                showToastError(error == null ? getString(R.string.request_failed) : error.toString());
            }
        });
    }
}
