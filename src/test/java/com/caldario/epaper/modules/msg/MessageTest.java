/*
 * Follows a homework message of the shared web account from start to end. WebLogin logs in, the
 * navigator opens the per-type message list, and tapping the type-11 row opens that type's
 * messages. Tapping the single message closes that screen with RESULT_OK and starts the work
 * detail for work 7001. Each step polls the adapter or the finishing state, since data arrives
 * asynchronously from the test backend. Screens are built directly by Robolectric and are not
 * taken down after the test.
 */
package com.caldario.epaper.modules.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.TestBackend;
import com.caldario.epaper.modules.msg.bean.MessageInfo;
import com.caldario.epaper.modules.msg.navigation.MessageNavigator;
import com.caldario.epaper.modules.msg.ui.MyMessageActivity;
import com.caldario.epaper.modules.msg.ui.WorkDetailActivity;
import com.caldario.epaper.modules.msg.ui.WorkMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    @Test
    public void aMessageAboutANewWorkLeadsToTheWorkDetail() {
        Activity from = WebLogin.login();
        MessageNavigator.openMessages(from, R.string.go_back, 101);
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        MyMessageActivity senders = Robolectric.buildActivity(MyMessageActivity.class, next).setup().get();
        final ListView list = (ListView) senders.findViewById(R.id.list_view_msg);
        // The web account's messages fall into three types, so the list has three rows.
        TestBackend.waitFor(() -> list.getAdapter().getCount() == 3);
        // The loop keeps the last type-11 row; if there is none, row stays -1 and getView fails.
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MessageInfo) list.getAdapter().getItem(i)).getMsgType() == 11) {
                row = i;
            }
        }
        View v = list.getAdapter().getView(row, null, list);
        assertEquals("王老师", ((TextView) v.findViewById(R.id.msg_title_tv)).getText().toString());
        assertEquals("1", ((TextView) v.findViewById(R.id.msg_num_tv)).getText().toString());

        list.performItemClick(v, row, row);
        next = Shadows.shadowOf(senders).getNextStartedActivity();
        assertEquals(WorkMessageActivity.class.getName(), next.getComponent().getClassName());
        WorkMessageActivity messages = Robolectric.buildActivity(WorkMessageActivity.class, next).setup().get();
        final ListView workList = (ListView) messages.findViewById(R.id.work_msg_list);
        // The adapter may not be set yet right after the screen is built, so the wait checks it
        // for null first.
        TestBackend.waitFor(() -> workList.getAdapter() != null && workList.getAdapter().getCount() == 1);

        workList.performItemClick(workList.getAdapter().getView(0, null, workList), 0, 0);
        // Tapping a new-work message finishes the message screen with RESULT_OK and starts the
        // detail from it.
        TestBackend.waitFor(messages::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(messages).getResultCode());
        next = Shadows.shadowOf(messages).getNextStartedActivity();
        assertEquals(WorkDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("7001", next.getStringExtra("workId"));

        WorkDetailActivity detail = Robolectric.buildActivity(WorkDetailActivity.class, next).setup().get();
        final ExpandableListView works = (ExpandableListView) detail.findViewById(com.caldario.epaper.R.id.work_detail_list);
        TestBackend.waitFor(() -> works.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals(2, works.getExpandableListAdapter().getChildrenCount(0));
        // Checks only that some setReadByType request has reached the server, not its parameters.
        assertTrue(TestBackend.server().lastParams("/v5/message/setReadByType") != null);
    }
}
