/*
 * Shows one class passed in as INTENT_FLAG_OBJ. The header is drawn at once from that object, then
 * loadData fires two independent requests: one replaces the object with the server's detail and
 * redraws the header, the other fills the member grid and the member count. Tapping the count or
 * any grid cell opens the full member list. The change button opens the change-class screen in
 * type 3 with this class, and a RESULT_OK from it closes this screen with RESULT_OK too, so the
 * outcome reaches this screen's caller.
 */
package com.caldario.epaper.modules.me.ui.clazz;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.me.adapter.ClassMemberAdapter;
import com.caldario.epaper.modules.me.bean.ClassMember;
import com.caldario.epaper.modules.me.bean.Clazz;
import com.caldario.epaper.modules.me.dao.MeDao;
import com.caldario.epaper.modules.me.navigation.MeNavigator;
import com.caldario.mobilelib.listener.RepeatClickListener;
import com.caldario.mobilelib.listener.RequestCallback;
import com.caldario.mobilelib.ui.BaseActivity;

import java.util.List;

/**
 * 班级详情（INTENT_FLAG_OBJ 班级）：班级名、学校、前几位成员头像（点开看全部成员），"更换班级"。
 */
public class ClassDetailActivity extends BaseActivity {

    /**
     * Matched in onActivityResult to recognise a finished class change.
     */
    private static final int REQUEST_CHANGE = 1;

    private TextView nameText;
    private TextView schoolText;
    private TextView memberCountText;
    private GridView memberGrid;
    private Button changeButton;
    private ClassMemberAdapter memberAdapter;
    private Clazz clazz;

    @Override
    protected int setView() {
        return R.layout.activity_class_detail;
    }

    @Override
    protected void findViews() {
        nameText = (TextView) findViewById(R.id.class_detail_name_tv);
        schoolText = (TextView) findViewById(R.id.class_detail_school_tv);
        memberCountText = (TextView) findViewById(R.id.class_detail_member_count_tv);
        memberGrid = (GridView) findViewById(R.id.class_detail_member_gv);
        changeButton = (Button) findViewById(R.id.class_detail_change_btn);
    }

    @Override
    protected void initEvent() {
        // Shared by the count text; the grid below has its own item listener doing the same, so
        // any cell opens the whole list rather than that one member.
        View.OnClickListener toMembers = new RepeatClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                // Passes the current clazz field, which the detail request may already have
                // replaced.
                MeNavigator.goToClassMembers(ClassDetailActivity.this, R.string.go_back, clazz);
            }
        };
        memberCountText.setOnClickListener(toMembers);
        memberGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MeNavigator.goToClassMembers(ClassDetailActivity.this, R.string.go_back, clazz);
            }
        });
        changeButton.setOnClickListener(new RepeatClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                // Type 3 is the change mode read by ChangeClassActivity, which then also receives
                // this class as the one being left.
                MeNavigator.goToChangeClassWithObj(ClassDetailActivity.this, R.string.go_back, 3,
                        REQUEST_CHANGE, clazz);
            }
        });
    }

    @Override
    protected void init() {
        setTitleText(R.string.class_detail);
        clazz = (Clazz) getIntent().getSerializableExtra("INTENT_FLAG_OBJ");
        memberAdapter = new ClassMemberAdapter(this, 0);
        memberGrid.setAdapter(memberAdapter);
        // Draws the header from the intent's copy before any network reply.
        showClazz();
    }

    private void showClazz() {
        if (clazz != null) {
            // Prefers the class name and falls back to getName when it is null; a null school
            // shows as blank.
            nameText.setText(clazz.getClassName() != null ? clazz.getClassName() : clazz.getName());
            schoolText.setText(clazz.getSchoolName() == null ? "" : clazz.getSchoolName());
        }
    }

    @Override
    protected void loadData() {
        // Without a class no request is sent and the screen keeps only its layout defaults.
        if (clazz == null) {
            return;
        }
        MeDao.getInstance().getClassDetail(EApplication.loadState, clazz.getId(), new RequestCallback() {
            @Override
            public void success(Object data) {
                // A null reply keeps the intent's copy instead of blanking the header.
                if (data != null) {
                    clazz = (Clazz) data;
                    showClazz();
                }
            }
        });
        MeDao.getInstance().getClassMember(EApplication.loadState, clazz.getId(), 0, 0, new RequestCallback() {
            @Override
            public void success(Object data) {
                List<ClassMember> members = (List<ClassMember>) data;
                // Clearing first means a reload replaces the members rather than appending
                // duplicates.
                memberAdapter.clearMembers();
                if (members != null) {
                    memberAdapter.addMembers(members);
                    // The count is only written for a non-null list; otherwise the text keeps its
                    // previous value.
                    memberCountText.setText(getString(R.string.class_member_count, members.size()));
                }
            }

            @Override
            public void failed(int errorCode, Object error) {
                // Shows the server's error text when present, else the generic message.
                showToastError(error == null ? getString(R.string.request_failed) : error.toString());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful change is passed up; a cancelled change leaves this screen open.
        if (requestCode == REQUEST_CHANGE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
