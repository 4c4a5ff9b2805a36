/*
 * Tests the My Info screen opened from the main screen. It covers an avatar from camera or
 * gallery, also when the screen is recreated mid-flow, and changes to name, school and class. Each
 * change is checked at the backend account and in the result the screen reports back. No outside
 * app runs. The test reads each intent the screen started, writes any photo file itself, and
 * answers with receiveResult. myInfo opens the screen through MeNavigator, pick opens the avatar
 * sheet and taps a source, and answer replays a RESULT_OK result.
 */
package com.caldario.epaper.modules.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.me.navigation.MeNavigator;
import com.caldario.epaper.modules.me.ui.ChooseSchoolActivity;
import com.caldario.epaper.modules.me.ui.ClassListActivity;
import com.caldario.epaper.modules.me.ui.MyInfoActivity;
import com.caldario.epaper.modules.me.ui.UpdateUserNameActivity;
import com.caldario.epaper.modules.me.ui.clazz.ChangeClassActivity;
import com.caldario.epaper.modules.me.ui.clazz.ClassDetailActivity;
import com.caldario.epaper.modules.me.ui.clazz.ClassMemberActivity;
import com.caldario.epaper.ui.MainActivity;
import com.caldario.mobilelib.ui.BaseActivity;
import com.caldario.stub.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyInfoTest {

    static MyInfoActivity myInfo(MainActivity main) {
        // Opened with request code 19 and a go_back label. Half a second of real time then lets
        // the screen load.
        MeNavigator.goToMyInfo(main, R.string.go_back, 19);
        MyInfoActivity info = Me.follow(main, MyInfoActivity.class);
        Me.settle(500);
        return info;
    }

    /** Picks an avatar source on the sheet and returns the request the screen made. */
    static Intent pick(MyInfoActivity info, int source) {
        // Source 0 taps the camera entry and any other value the photo entry. The returned intent
        // is consumed from the screen's started list.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        info.findViewById(R.id.my_info_avatar_layout).performClick();
        Me.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                info.getString(source == 0 ? R.string.avatar_camera : R.string.avatar_photo));
        return Shadows.shadowOf(info).getNextStartedActivity();
    }

    static void answer(Activity screen, Intent request, Intent data) {
        // Always RESULT_OK. Robolectric looks up the request code recorded when this intent was
        // started and delivers the result under it, so request must be an intent the screen
        // started.
        Shadows.shadowOf(screen).receiveResult(request, Activity.RESULT_OK, data);
    }

    @Test
    public void avatarFromCameraOrGalleryIsCroppedUploadedAndSaved() throws Exception {
        BackendServer.Account a = Me.newUser(5001);
        MyInfoActivity info = myInfo(Me.login(a));

        // camera: the photo is written where the screen asked, cropped into the same file, uploaded
        Intent camera = pick(info, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // photoFile is private. Its path is read by reflection, and an 8×8 JPEG is written there
        // in place of the camera's output.
        Field f = MyInfoActivity.class.getDeclaredField("photoFile");
        f.setAccessible(true);
        File photo = (File) f.get(info);
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera answers with an empty intent, and the screen then starts the crop.
        answer(info, camera, new Intent());
        Intent crop = Shadows.shadowOf(info).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop answers empty too. The upload then gives the backend account an http avatar
        // URL.
        answer(info, crop, new Intent());
        Me.waitFor(() -> a.avatar != null && a.avatar.startsWith("http"));
        String first = a.avatar;
        // An avatar change reports INTENT_FLAG_TYPE 0. The -1 default tells a missing extra apart.
        Me.waitFor(() -> Shadows.shadowOf(info).getResultIntent() != null
                && Shadows.shadowOf(info).getResultIntent().getIntExtra("INTENT_FLAG_TYPE", -1) == 0);

        // gallery: the picked image is cropped into a bitmap the screen writes out and uploads
        // (its file is named by the wall clock's second, so a later second than the camera's file)
        Me.waitFor(() -> !MyInfoActivity.createImageFileName().equals(photo.getName()));
        Intent gallery = pick(info, 1);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The gallery "returns" the camera photo's URI as the picked image.
        answer(info, gallery, new Intent().setData(Uri.fromFile(photo)));
        crop = Shadows.shadowOf(info).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // This crop result carries the cropped bitmap under "data".
        answer(info, crop, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        // Done once the avatar differs from the camera upload and the app's stored user info shows
        // the same URL.
        Me.waitFor(() -> !first.equals(a.avatar));
        Me.waitFor(() -> a.avatar.equals(EApplication.getInstance().getUserInfo().getAvatar()));
    }

    @Test
    public void aPhotoTakenWhileTheScreenIsRecreatedIsStillCroppedAndSaved() throws Exception {
        BackendServer.Account a = Me.newUser(5001);
        MainActivity main = Me.login(a);
        MeNavigator.goToMyInfo(main, R.string.go_back, 19);
        // Built through its controller here, so the screen can be recreated later.
        ActivityController<MyInfoActivity> screen = Robolectric.buildActivity(MyInfoActivity.class,
                Shadows.shadowOf(main).getNextStartedActivity()).setup();
        Me.settle(500);
        Intent camera = pick(screen.get(), 0);
        Field f = MyInfoActivity.class.getDeclaredField("photoFile");
        f.setAccessible(true);
        File photo = (File) f.get(screen.get());
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // the system drops the screen while the camera, and then the crop, is in front
        Me.waitFor(() -> !MyInfoActivity.createImageFileName().equals(photo.getName()));
        // Each answer goes to a freshly recreated instance. The crop intent is read from the
        // instance that got the camera result.
        answer(screen.recreate().get(), camera, new Intent());
        Intent crop = Shadows.shadowOf(screen.get()).getNextStartedActivity();
        answer(screen.recreate().get(), crop, new Intent());
        Me.waitFor(() -> a.avatar != null && a.avatar.startsWith("http"));
        // The controller is torn down through destroy at the end.
        screen.pause().stop().destroy();
    }

    @Test
    public void nameIsChangedAtTheServerAndReportedBack() {
        BackendServer.Account a = Me.newUser(5001);
        MyInfoActivity info = myInfo(Me.login(a));
        assertEquals(a.realName, Me.text(info, R.id.my_info_name));
        info.findViewById(R.id.my_info_name_layout).performClick();
        // peek leaves the intent for follow to consume and keeps a copy to answer with later.
        Intent request = Shadows.shadowOf(info).peekNextStartedActivity();
        UpdateUserNameActivity name = Me.follow(info, UpdateUserNameActivity.class);
        Me.type(name, R.id.update_user_name_et, "新名字");
        // The title bar's right button submits the name.
        name.findViewById(((BaseActivity) name).getRightId()).performClick();
        Me.waitFor(() -> name.isFinishing());
        // The backend account's realName has changed by the time the screen finishes.
        assertEquals("新名字", a.realName);
        answer(info, request, Shadows.shadowOf(name).getResultIntent());
        // A name change reports INTENT_FLAG_TYPE 1.
        assertEquals(1, Shadows.shadowOf(info).getResultIntent().getIntExtra("INTENT_FLAG_TYPE", -1));
        Me.waitFor(() -> "新名字".equals(Me.text(info, R.id.my_info_name)));
    }

    @Test
    public void aNewNameShowsOnTheMeTabAfterTheClassListHasReloaded() {
        BackendServer.Account a = Me.newUser(5001);
        MainActivity main = Me.login(a);
        MyInfoActivity info = myInfo(main);
        info.findViewById(R.id.my_info_name_layout).performClick();
        Intent request = Shadows.shadowOf(info).peekNextStartedActivity();
        UpdateUserNameActivity name = Me.follow(info, UpdateUserNameActivity.class);
        Me.type(name, R.id.update_user_name_et, "新名字");
        name.findViewById(((BaseActivity) name).getRightId()).performClick();
        Me.waitFor(() -> name.isFinishing());
        answer(info, request, Shadows.shadowOf(name).getResultIntent());
        Me.settle(1000);
        // The info screen's result is replayed on the main screen as the answer to the intent that
        // opened info. Only then is the Me tab's name checked.
        Shadows.shadowOf(main).receiveResult(info.getIntent(), Activity.RESULT_OK, Shadows.shadowOf(info).getResultIntent());
        assertEquals("新名字", Me.text(main, R.id.me_name_tv));
    }

    @Test
    public void schoolIsChosenFromTheServersListAndReportedBack() {
        // No classes and a schoolId of 0.
        BackendServer.Account a = Me.newUser();
        a.schoolId = 0;
        MyInfoActivity info = myInfo(Me.login(a));
        info.findViewById(R.id.my_info_school_layout).performClick();
        Intent request = Shadows.shadowOf(info).peekNextStartedActivity();
        ChooseSchoolActivity choose = Me.follow(info, ChooseSchoolActivity.class);
        ListView lv = (ListView) choose.findViewById(R.id.chooseSchoolLV);
        Me.waitFor(() -> Me.findText(lv, "第二中学") != null);
        View row = Me.findText(lv, "第二中学");
        // Climbs from the text view to the list's direct child. The row's list position is its
        // child index plus the first visible position.
        while (row.getParent() != lv) {
            row = (View) row.getParent();
        }
        lv.performItemClick(row, lv.indexOfChild(row) + lv.getFirstVisiblePosition(), 0);
        // The right title button confirms the choice. The school is already in EApplication when
        // the screen finishes.
        choose.findViewById(choose.getRightId()).performClick();
        assertTrue(choose.isFinishing());
        assertEquals("第二中学", EApplication.getInstance().getSchool().getSchoolName());
        // Answered with no data. The info screen shows 第二中学 and reports INTENT_FLAG_TYPE 2.
        answer(info, request, null);
        assertEquals("第二中学", Me.text(info, R.id.my_info_school));
        assertEquals(2, Shadows.shadowOf(info).getResultIntent().getIntExtra("INTENT_FLAG_TYPE", -1));
    }

    @Test
    public void classRowListsTheClassesWithTheirDetailAndMembers() {
        BackendServer.Account a = Me.newUser(5001, 5002);
        MyInfoActivity info = myInfo(Me.login(a));
        // The class row is tapped only once EApplication has a default class.
        Me.waitFor(() -> EApplication.getInstance().getDefaultClazz() != null);
        info.findViewById(R.id.my_info_class_layout).performClick();
        ClassListActivity list = Me.follow(info, ClassListActivity.class);
        ListView lv = (ListView) list.findViewById(R.id.class_list_lv);
        Me.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        // Row 0 is built straight from the adapter and clicked at position 0; it must be 三年级一班.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        ClassDetailActivity detail = Me.follow(list, ClassDetailActivity.class);
        assertEquals("三年级一班", Me.text(detail, R.id.class_detail_name_tv));
        // The expected member count comes from the backend's class state for 5001.
        Map<Long, Map<String, Object>> classes = Me.stateField("classes");
        int members = ((List<?>) classes.get(5001L).get("members")).size();
        GridView grid = (GridView) detail.findViewById(R.id.class_detail_member_gv);
        Me.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == members);
        grid.performClick();
        // Tapping the member-count text opens the full member grid, which must show the same
        // count.
        detail.findViewById(R.id.class_detail_member_count_tv).performClick();
        ClassMemberActivity all = Me.follow(detail, ClassMemberActivity.class);
        GridView allGrid = (GridView) all.findViewById(R.id.class_member_gv);
        Me.waitFor(() -> allGrid.getAdapter() != null && allGrid.getAdapter().getCount() == members);
        // A count above zero keeps both grid checks from passing on an empty class.
        assertTrue(members > 0);
    }

    @Test
    public void aClassFoundByItsCodeIsJoinedAndShown() {
        BackendServer.Account a = Me.newUser();
        MyInfoActivity info = myInfo(Me.login(a));
        // With no classes, the class row shows no_add, and tapping it opens ChangeClassActivity.
        assertEquals(info.getString(R.string.no_add), Me.text(info, R.id.my_info_class));
        info.findViewById(R.id.my_info_class_layout).performClick();
        Intent request = Shadows.shadowOf(info).peekNextStartedActivity();
        ChangeClassActivity change = Me.follow(info, ChangeClassActivity.class);
        // Searching class code 503003 must give exactly one row.
        Me.type(change, R.id.change_class_search_et, "503003");
        change.findViewById(R.id.change_class_search_btn).performClick();
        ListView lv = (ListView) change.findViewById(R.id.change_class_lv);
        Me.waitFor(() -> lv.getAdapter().getCount() == 1);
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.btn_join_class).performClick();
        // The join is confirmed by tapping the dialog's OK text.
        Me.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), change.getString(android.R.string.ok));
        Me.waitFor(() -> change.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(change).getResultCode());
        answer(info, request, null);
        // After the join, the info screen shows 三年级二班.
        assertEquals("三年级二班", Me.text(info, R.id.my_info_class));
    }
}
