/*
 * Robolectric tests of the message module against the test backend. Each test creates fresh
 * accounts and messages by writing straight into the backend's state through reflection, and logs
 * in through the real login screen. It then drives the main screen, the per-type message list, one
 * type's message screen and the work-detail screen by clicks, refreshes and broadcasts. Screens
 * are built through build, which records every controller so tearDown can take them all down after
 * the test. Loads are asynchronous, so each step polls with TestBackend.waitFor on adapter counts,
 * badge text or the last request the server saw before asserting.
 */
package com.caldario.epaper.modules.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.TestBackend;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.me.ui.BuyServiceActivity;
import com.caldario.epaper.modules.me.ui.LearnRecordH5Activity;
import com.caldario.epaper.modules.msg.bean.MessageInfo;
import com.caldario.epaper.modules.msg.navigation.MessageNavigator;
import com.caldario.epaper.modules.msg.ui.MyMessageActivity;
import com.caldario.epaper.modules.msg.ui.WorkDetailActivity;
import com.caldario.epaper.modules.msg.ui.WorkMessageActivity;
import com.caldario.epaper.ui.MainActivity;
import com.caldario.epaper.ui.NewLoginActivity;
import com.caldario.epaper.util.VerifyInfoStore;
import com.caldario.epaper.widget.PullToRefreshView;
import com.caldario.stub.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class MessageRulesTest {
    /**
     * Seed for account ids, shared by every test in the class; user pre-increments it, so each
     * account gets a new id. The nanoTime term shifts the start by a multiple of 10 between runs:
     * a remainder of 437 gives 184970, so the first account id is 184971.
     */
    private static long nextId = 180600 + (System.nanoTime() % 1000) * 10;
    /**
     * Controllers of every screen built by build in the current test, in build order; tearDown
     * walks this list.
     */
    private final List<ActivityController<?>> built = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<?> c : built) {
            // Each controller came from setup and so is resumed; pause, stop and destroy take it
            // down in lifecycle order so no screen outlives its test.
            c.pause().stop().destroy();
        }
    }

    private <T extends Activity> T build(Class<T> type, Intent intent) {
        // setup runs create, start, post-create, resume and visible, so the returned screen is
        // laid out and has started its first loads.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        built.add(c);
        return c.get();
    }

    /** A new account of class 5001 with the given messages, {msgType, isRead, content...}. */
    private static BackendServer.Account user(Object[]... msgs) {
        // Every account lands in school 3001 and class 5001 with the same password; only the id
        // and the fields built from it differ.
        BackendServer.Account a = new BackendServer.Account();
        a.userId = ++nextId;
        a.userName = "msg" + a.userId;
        a.password = "pw123456";
        // The mobile number is made from the id: id 184971 gives 10000000 + 184971 = 10184971, so
        // the number is 13610184971, eleven digits for any non-negative id.
        a.mobile = "136" + (10000000 + a.userId % 10000000);
        a.realName = "学生" + a.userId;
        a.nickName = a.realName;
        a.avatar = "";
        a.schoolId = 3001;
        a.schoolName = "实验小学";
        a.classes.add(map("id", 5001L, "name", "三年级一班", "className", "三年级一班", "schoolName", "实验小学",
                "schoolId", 3001L, "classAvatar", "", "members", new ArrayList<>()));
        // Registers the account so the login screen can find it by id and password.
        TestBackend.server().addAccount(a);
        // Reaches the message list held by the backend's MsgApi state through call and then field;
        // messages appended here are what the message requests later return.
        List<Map<String, Object>> all = field(call("MsgApi", "state"), "messages");
        int i = 0;
        for (Object[] m : msgs) {
            // Each content map starts with a default work name and date, and the array's trailing
            // pairs from index 2 are added on top: {14, 0, "doWorkId", "dw0"} gives workName,
            // publishDate and doWorkId=dw0. An odd number of trailing elements throws
            // ArrayIndexOutOfBoundsException.
            Map<String, Object> content = map("workName", "第一单元跟读", "publishDate", 1765843200L);
            for (int k = 2; k < m.length; k += 2) {
                content.put((String) m[k], m[k + 1]);
            }
            // Appends under the list's own lock, the same lock the other tests take before
            // changing it.
            synchronized (all) {
                // Arguments are evaluated left to right, so msgId, title and msgIntr all use i and
                // only the publishDate term moves it on. The third message (i = 2) gets msgId
                // userId*100+2 and publishDate 1765843198, one second older than the one before,
                // so the first message is the newest.
                all.add(map("msgId", a.userId * 100 + i, "userId", a.userId, "msgType", m[0], "senderId", 200001,
                        "senderName", "王老师", "title", "t" + i, "msgIntr", "消息" + i, "publishDate",
                        1765843200L - i++, "isRead", m[1], "content", content));
            }
        }
        return a;
    }

    private MainActivity login(BackendServer.Account a) {
        // Clears the stored verify info before the login screen is created, so each login starts
        // from the same null value.
        VerifyInfoStore.setVerifyInfo(null);
        NewLoginActivity login = build(NewLoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.loginAccount)).setText(String.valueOf(a.userId));
        ((EditText) login.findViewById(R.id.edt_loginPassword)).setText(a.password);
        login.findViewById(R.id.loginLogin).performClick();
        // A one-element array lets the polling lambda keep the intent it found, since a lambda
        // cannot assign a local variable.
        Intent[] next = new Intent[1];
        // Login answers asynchronously, so this polls until the login screen has started its next
        // screen; getNextStartedActivity also consumes that intent.
        TestBackend.waitFor(() -> (next[0] = Shadows.shadowOf(login).getNextStartedActivity()) != null);
        return build(MainActivity.class, next[0]);
    }

    private MyMessageActivity messages(Activity from, int rows) {
        // Opens the list through the navigator, as the app does, then builds the screen from the
        // intent started on from.
        MessageNavigator.openMessages(from, R.string.go_back, 101);
        MyMessageActivity list = build(MyMessageActivity.class, Shadows.shadowOf(from).getNextStartedActivity());
        ListView lv = (ListView) list.findViewById(R.id.list_view_msg);
        // The list shows one row per message type, so rows is the number of distinct types:
        // messages of types 11, 11 and 30 give two rows.
        TestBackend.waitFor(() -> lv.getAdapter().getCount() == rows);
        return list;
    }

    private static int index(ListView lv, int type) {
        // Returns the first row whose message type matches; when none does it throws an
        // AssertionError naming the type, which fails the test.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (((MessageInfo) lv.getAdapter().getItem(i)).getMsgType() == type) {
                return i;
            }
        }
        throw new AssertionError("no row of type " + type);
    }

    private static View row(ListView lv, int type) {
        // Builds a fresh row view with nothing to reuse, so its texts come from the adapter's
        // current data rather than from what is on screen.
        return lv.getAdapter().getView(index(lv, type), null, lv);
    }

    /** Taps the list's row of this type and opens the messages screen it asks for. */
    private WorkMessageActivity open(MyMessageActivity list, int type) {
        ListView lv = (ListView) list.findViewById(R.id.list_view_msg);
        // The click needs both the row view and its position; the intent it starts is then read
        // from the list screen.
        lv.performItemClick(row(lv, type), index(lv, type), 0);
        return build(WorkMessageActivity.class, Shadows.shadowOf(list).getNextStartedActivity());
    }

    /** Opens the list's only sender, waits for its message and taps it. */
    private WorkMessageActivity tapOnly(MyMessageActivity list) {
        ListView lv = (ListView) list.findViewById(R.id.list_view_msg);
        // Uses the type of the first row, so the account should hold messages of one type only.
        WorkMessageActivity msgs = open(list, ((MessageInfo) lv.getAdapter().getItem(0)).getMsgType());
        ListView wl = (ListView) msgs.findViewById(R.id.work_msg_list);
        // Waits for the single message before clicking, since the message list loads after the
        // screen is built.
        TestBackend.waitFor(() -> wl.getAdapter().getCount() == 1);
        wl.performItemClick(wl.getAdapter().getView(0, null, wl), 0, 0);
        // Returns the message screen so the caller can check its toast, its result, its finishing
        // state or what it started.
        return msgs;
    }

    @Test
    public void theHomeworkTabCountsUnreadMessagesOpensThemAndTheMainScreenRegistersForPush() {
        // Two unread homework messages (type 11) and one read message of type 30: the badge and
        // the type-11 row should count 2, the type-30 row nothing.
        BackendServer.Account a = user(new Object[]{11, 0}, new Object[]{11, 0}, new Object[]{30, 1});
        MainActivity main = login(a);
        // The last push registration recorded may belong to another account, so the wait also
        // requires this account's userId.
        TestBackend.waitFor(() -> TestBackend.server().lastParams("/v5/service/setuserpushId") != null
                && ("" + a.userId).equals(TestBackend.server().lastParams("/v5/service/setuserpushId").get("userId")));
        Map<String, String> push = TestBackend.server().lastParams("/v5/service/setuserpushId");
        // The tag must match the application's loadState, the type is 1 and the push id is this
        // device's JPush registration id.
        assertEquals("" + EApplication.loadState, push.get("tag"));
        assertEquals("1", push.get("type"));
        assertEquals(JPushInterface.getRegistrationID(main), push.get("pushId"));

        TextView badge = (TextView) main.findViewById(R.id.my_work_msg_count);
        // The badge counts unread messages over all types: two unread of type 11 plus the read
        // type-30 one gives 2.
        TestBackend.waitFor(() -> badge.getVisibility() == View.VISIBLE && "2".equals(badge.getText().toString()));
        main.findViewById(R.id.iv_msg).performClick();
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(MyMessageActivity.class.getName(), next.getComponent().getClassName());
        MyMessageActivity list = build(MyMessageActivity.class, next);
        ListView lv = (ListView) list.findViewById(R.id.list_view_msg);
        TestBackend.waitFor(() -> lv.getAdapter().getCount() == 2);
        View letters = row(lv, 30);
        assertEquals("站内信", ((TextView) letters.findViewById(R.id.msg_title_tv)).getText().toString());
        // The type-30 row's only message is read, so its count view is hidden.
        assertEquals(View.GONE, letters.findViewById(R.id.msg_num_tv).getVisibility());
        assertEquals("2", ((TextView) row(lv, 11).findViewById(R.id.msg_num_tv)).getText().toString());
    }

    @Test
    public void aPushFromTheJPushServiceReloadsTheHomeworkTabAndItsBadge() {
        // An account with no messages, so every badge count seen later comes from the messages
        // this test adds.
        BackendServer.Account a = user();
        MainActivity main = login(a);
        ExpandableListView lv = (ExpandableListView) main.findViewById(R.id.my_work_exlistv);
        TextView badge = (TextView) main.findViewById(R.id.my_work_msg_count);
        // Before anything changes, the homework tab lists the one work the server already holds.
        TestBackend.waitFor(() -> lv.getExpandableListAdapter() != null && lv.getExpandableListAdapter().getGroupCount() == 1);

        // the teacher publishes a work: the server holds it and its message, then JPush delivers the push
        List<Map<String, Object>> works = field(call("MeApi", "state"), "works");
        List<Map<String, Object>> msgs = field(call("MsgApi", "state"), "messages");
        // works is changed under the server's lock and msgs under the list's lock.
        synchronized (TestBackend.server()) {
            // The new work copies the first so it keeps all other fields, with a new id, a new
            // name and a publishDate of now in seconds, which makes it the newest.
            Map<String, Object> w = new LinkedHashMap<>(works.get(0));
            w.put("workId", "7010");
            w.put("workName", "第二单元跟读");
            w.put("publishDate", System.currentTimeMillis() / 1000);
            works.add(w);
        }
        synchronized (msgs) {
            msgs.add(map("msgId", a.userId * 100, "userId", a.userId, "msgType", 11, "senderId", 200001,
                    "senderName", "王老师", "title", "t", "msgIntr", "新作业", "publishDate", 1765843200L, "isRead", 0,
                    "content", map("workName", "第二单元跟读", "wordId", "7010")));
        }
        // The broadcast is limited to the app's package and category so it reaches the app's JPush
        // receiver; the extra carries the new work's id.
        main.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(main.getPackageName())
                .setPackage(main.getPackageName()).putExtra("cn.jpush.android.MESSAGE", "7010"));
        // The push must reload both the work list, now two groups, and the badge, now one unread
        // message.
        TestBackend.waitFor(() -> lv.getExpandableListAdapter().getGroupCount() == 2
                && badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()));
        // Group 0 holds the new work, so the list puts the newest work first.
        View group = lv.getExpandableListAdapter().getGroupView(0, true, null, lv);
        assertEquals("作业名称  第二单元跟读", ((TextView) group.findViewById(R.id.tv_teacher_homework_name)).getText().toString());

        // a notification of one more message is handed on too
        synchronized (msgs) {
            // Copies the last message under a new msgId, making two unread messages.
            Map<String, Object> m = new LinkedHashMap<>(msgs.get(msgs.size() - 1));
            m.put("msgId", a.userId * 100 + 1);
            msgs.add(m);
        }
        main.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).addCategory(main.getPackageName())
                .setPackage(main.getPackageName()));
        // A notification broadcast with no extras is enough to bring the badge up to 2.
        TestBackend.waitFor(() -> "2".equals(badge.getText().toString()));
    }

    @Test
    public void oneTypesMessagesComeTenAPageAndOpeningThemMarksThemRead() {
        // Twelve unread messages of type 14 with doWorkIds dw0 to dw11; dw0 is the newest, since
        // user gives each later message an older date.
        Object[][] msgs = new Object[12][];
        for (int i = 0; i < msgs.length; i++) {
            msgs[i] = new Object[]{14, 0, "doWorkId", "dw" + i};
        }
        MainActivity main = login(user(msgs));
        MyMessageActivity list = messages(main, 1);
        ListView lv = (ListView) list.findViewById(R.id.list_view_msg);
        assertEquals("12", ((TextView) row(lv, 14).findViewById(R.id.msg_num_tv)).getText().toString());

        WorkMessageActivity page = open(list, 14);
        ListView wl = (ListView) page.findViewById(R.id.work_msg_list);
        PullToRefreshView refresh = (PullToRefreshView) page.findViewById(R.id.work_msg_refresh_view);
        // The first page holds 10 of the 12, which leaves 2 for the next page.
        TestBackend.waitFor(() -> wl.getAdapter().getCount() == 10);
        // Pulling up at the footer fetches the next page and appends its 2 messages, giving 12
        // with dw11 last.
        page.onFooterRefresh(refresh);
        TestBackend.waitFor(() -> wl.getAdapter().getCount() == 12);
        assertEquals("dw11", ((MessageInfo) wl.getAdapter().getItem(11)).getContent().getDoWorkId());
        page.onHeaderRefresh(refresh);
        // The server's last getMsgsByType request must be for page 1, showing that the header
        // refresh asked for a new first page and replaced the list.
        TestBackend.waitFor(() -> "1".equals(TestBackend.server().lastParams("/v5/message/getMsgsByType").get("page"))
                && wl.getAdapter().getCount() == 10);
        assertEquals("dw0", ((MessageInfo) wl.getAdapter().getItem(0)).getContent().getDoWorkId());

        // back on the list: the type's badge is gone
        for (ActivityController<?> c : built) {
            if (c.get() == list) {
                c.pause().resume();
            }
        }
        TestBackend.waitFor(() -> ((MessageInfo) lv.getAdapter().getItem(0)).getNoReadCount() == 0);
        assertEquals(View.GONE, row(lv, 14).findViewById(R.id.msg_num_tv).getVisibility());
    }

    @Test
    public void aTypesScreenNeverShowsAnotherTypesCachedPage() {
        // One message each of types 14 and 13, so the list shows two rows.
        MainActivity main = login(user(new Object[]{14, 0, "doWorkId", "dw-a"}, new Object[]{13, 0, "wordId", "7000"}));
        MyMessageActivity list = messages(main, 2);
        ListView first = (ListView) open(list, 14).findViewById(R.id.work_msg_list);
        TestBackend.waitFor(() -> first.getAdapter().getCount() == 1);
        // Waits another 300 ms after the first page shows, so work that follows that load can
        // finish before the server changes.
        long end = System.currentTimeMillis() + 300;
        TestBackend.waitFor(() -> System.currentTimeMillis() > end);

        // offline: only the cache speaks
        Map<String, BackendServer.Handler> handlers = field(TestBackend.server(), "handlers");
        // Every type request now fails with a parameter error; put returns the real handler, which
        // finally puts back even when an assertion fails.
        BackendServer.Handler real = handlers.put("/v5/message/getMsgsByType", p -> {
            throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "网络错误");
        });
        try {
            ListView second = (ListView) open(list, 13).findViewById(R.id.work_msg_list);
            // Waits until the failing type-13 request reaches the server, then 300 ms more, so
            // whatever shows afterwards comes from local data.
            TestBackend.waitFor(() -> "13".equals(TestBackend.server().lastParams("/v5/message/getMsgsByType").get("msgType")));
            long end2 = System.currentTimeMillis() + 300;
            TestBackend.waitFor(() -> System.currentTimeMillis() > end2);
            // Every row shown must be of type 13; an empty list also passes.
            for (int i = 0; i < second.getAdapter().getCount(); i++) {
                assertEquals(13, ((MessageInfo) second.getAdapter().getItem(i)).getMsgType());
            }
        } finally {
            handlers.put("/v5/message/getMsgsByType", real);
        }
    }

    @Test
    public void aWorksDetailNeverShowsAnotherWorksCachedDetail() {
        MainActivity main = login(user());
        MessageNavigator.openWorkDetail(main, R.string.go_back, "7001", "第一单元跟读");
        WorkDetailActivity first = build(WorkDetailActivity.class, Shadows.shadowOf(main).getNextStartedActivity());
        ExpandableListView firstList = (ExpandableListView) first.findViewById(R.id.work_detail_list);
        // The first work's detail loads with one group.
        TestBackend.waitFor(() -> firstList.getExpandableListAdapter().getGroupCount() == 1);

        // a work the server no longer has: the first work's cached detail must not stand in for it
        MessageNavigator.openWorkDetail(main, R.string.go_back, "7999", "已撤回的作业");
        WorkDetailActivity second = build(WorkDetailActivity.class, Shadows.shadowOf(main).getNextStartedActivity());
        ExpandableListView secondList = (ExpandableListView) second.findViewById(R.id.work_detail_list);
        // Waits for the request for work 7999 itself, then 300 ms more, so a detail taken from
        // local data would have had time to appear.
        TestBackend.waitFor(() -> "7999".equals(TestBackend.server().lastParams("/v5/epaperwork/getUserWorkDetail").get("workId")));
        long end = System.currentTimeMillis() + 300;
        TestBackend.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(0, secondList.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void eachMessageOpensItsTarget() {
        // a cancelled work: nothing to open, both message screens close
        MainActivity main = login(user(new Object[]{13, 0, "wordId", "7000"}));
        // tapOnly opens the message screen and taps the message; for a cancelled work the toast,
        // RESULT_OK and finishing are all checked with no wait.
        WorkMessageActivity msgs = tapOnly(messages(main, 1));
        assertEquals("本次作业已取消", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(msgs).getResultCode());
        assertTrue(msgs.isFinishing());

        // a new work the teacher has since withdrawn: told so, no detail
        main = login(user(new Object[]{11, 0, "wordId", "7000"}));
        WorkMessageActivity withdrawn = tapOnly(messages(main, 1));
        // Unlike the cancelled case, this one finishes only after a server round trip, so the test
        // waits for it.
        TestBackend.waitFor(withdrawn::isFinishing);
        assertEquals("老师已撤回本次作业！", ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(withdrawn).getNextStartedActivity());

        // a checked work: its record page
        BackendServer.Account a = user(new Object[]{12, 0, "doWorkId", "dw-rec"});
        // Answer records the server keeps per user; the record page's URL is built from this
        // record's versionId, parentVersionId and doWorkId.
        Map<Long, List<Map<String, Object>>> answers = field(call("MeApi", "state"), "answers");
        // Added under the server's lock, and before login, so the record is there when the tap
        // asks for it.
        synchronized (TestBackend.server()) {
            answers.computeIfAbsent(a.userId, k -> new ArrayList<>()).add(map("userId", a.userId, "workId", "7001",
                    "doWorkId", "dw-rec", "moduleId", 10L, "versionId", "v110101", "parentVersionId", "0",
                    "resourceName", "课文跟读", "resourceType", "992a5055-e9d0-453f-ab40-666b4d7030bb"));
        }
        main = login(a);
        WorkMessageActivity checked = tapOnly(messages(main, 1));
        Intent[] next = new Intent[1];
        // The record page starts after a server round trip, so the test polls for it.
        TestBackend.waitFor(() -> (next[0] = Shadows.shadowOf(checked).getNextStartedActivity()) != null);
        assertEquals(LearnRecordH5Activity.class.getName(), next[0].getComponent().getClassName());
        String url = next[0].getStringExtra("INTENT_FLAG_URL");
        // The URL must carry this account's userId, pageType 3 with the record's parentVersionId,
        // and end with the record's versionId and doWorkId.
        assertTrue(url, url.contains("&userId=" + a.userId) && url.contains("pageType=3&parentVersionId=0&")
                && url.endsWith("&versionId=v110101&doWorkId=dw-rec"));
    }

    @Test
    public void aWorksModuleOpensOnlyBehindThePurchaseCheck() {
        MainActivity main = login(user());
        MessageNavigator.openWorkDetail(main, R.string.go_back, "7001", "第一单元跟读");
        WorkDetailActivity detail = build(WorkDetailActivity.class, Shadows.shadowOf(main).getNextStartedActivity());
        ExpandableListView lv = (ExpandableListView) detail.findViewById(R.id.work_detail_list);
        TestBackend.waitFor(() -> lv.getExpandableListAdapter().getGroupCount() == 1);
        // Taps the first module of the first group through the screen's child-click handler.
        detail.onChildClick(lv, lv.getExpandableListAdapter().getChildView(0, 0, false, null, lv), 0, 0, 0);
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        // The purchase check is asynchronous; each poll consumes one started intent, so any other
        // screen started first is skipped until the purchase screen is asked for a result.
        TestBackend.waitFor(() -> (next[0] = Shadows.shadowOf(detail).getNextStartedActivityForResult()) != null
                && BuyServiceActivity.class.getName().equals(next[0].intent.getComponent().getClassName()));
        assertEquals(22, next[0].requestCode);
        assertEquals(11, next[0].intent.getIntExtra("INTENT_FLAG_ID", 0));
    }

    // ------------------------------------------------------------ the stand-in's state (package-private)

    private static Object call(String api, String method) {
        try {
            // Finds the class by name in the backend package and takes the first declared method
            // with that name, so the name must not be overloaded; the method is static and takes
            // the server as its only argument.
            for (Method m : Class.forName("com.caldario.stub." + api).getDeclaredMethods()) {
                if (m.getName().equals(method)) {
                    m.setAccessible(true);
                    return m.invoke(null, TestBackend.server());
                }
            }
        } catch (Exception e) {
            // Any reflection failure, including a missing class, fails the test as an
            // AssertionError.
            throw new AssertionError(e);
        }
        // Reached only when the class declares no method of that name.
        throw new IllegalArgumentException(method);
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) {
        try {
            // Looks only at fields declared on the object's own runtime class, not at those of its
            // superclasses.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            // The cast is unchecked: a wrong T shows up as a ClassCastException where the caller
            // uses the value.
            return (T) f.get(o);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static Map<String, Object> map(Object... kv) {
        // A LinkedHashMap keeps the pairs in the given order; a repeated key keeps its last value,
        // and an odd number of arguments throws ArrayIndexOutOfBoundsException.
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }
}
