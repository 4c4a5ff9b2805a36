/*
 * Drives the app's scan features end to end on Robolectric with native graphics: real preview
 * frames holding QR codes, the chapter package download, routing of scanned addresses, and the
 * answer-card hand-in. Helpers open the scanner the way the app does, feed it a frame and follow
 * the next started activity into a new controller. Every controller built through start is
 * collected in one shared list and torn down after each test. Fake backend switches such as
 * holdDownloads, setValid and failNextUploads are flipped around the step that needs them. The
 * download and answer-card tests reuse helpers that must run in sequence: scan, download, open;
 * fill, photograph, submit, view records.
 */
package com.caldario.epaper.modules.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import com.caldario.epaper.modules.epaper.bean.Answer;
import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.modules.me.ui.StudyRecordActivity;
import com.caldario.libs.utils.FileUtils;
import com.caldario.mobilelib.widget.ActionSheet;
import com.caldario.stub.CoreApi;
import java.net.URI;
import com.caldario.epaper.modules.epaper.ui.CatalogNewActivity;
import com.caldario.mobilelib.ui.BrowserActivity;
import com.caldario.epaper.modules.epaper.ui.TheHearingActivity;
import com.caldario.epaper.modules.me.ui.BuyServiceActivity;
import com.caldario.epaper.modules.scan.bean.QRCodeDetail;
import com.caldario.epaper.modules.scan.ui.EpaperQRDetailActivity;
import com.caldario.epaper.modules.scan.ui.EpaperQRInfoActivity;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.epaper.util.download.DownloadTaskManager;
import com.caldario.stub.BooksApi;
import com.liulishuo.filedownloader.services.FileDownloadService;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import java.io.File;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.TestBackend;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.msg.WebLogin;
import com.caldario.epaper.modules.scan.navigation.ScanNavigator;
import com.caldario.epaper.modules.scan.ui.AnswerCardUploadActivity;
import com.caldario.epaper.modules.scan.ui.CaptureActivity;
import com.caldario.epaper.modules.scan.ui.SelectClassActivity;
import com.caldario.epaper.ui.MainActivity;
import com.caldario.stub.BackendServer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.zxing.decoding.DecodeFormats;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zxing.camera.CameraManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanJobsTest {

    /**
     * Controllers started by this test, in start order; tearDown pauses, stops and destroys each
     * one so no activity outlives its test.
     */
    private final List<ActivityController<?>> built = new ArrayList<>();

    /** Robolectric's own spinner stand-in tells the listener of every setSelection at once, even of the
     *  selected tab, so the scanner's re-selection of its tab would recurse; real selection is asked for. */
    @Before
    public void setUp() {
        // Set before any activity is built, because the spinner mode is read when the scanner's
        // views are created.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void tearDown() {
        // The property is cleared first so a later test class gets Robolectric's default spinner
        // again, even if a destroy below throws.
        System.clearProperty("robolectric.useRealSpinnerSelection");
        for (ActivityController<?> c : built) {
            c.pause().stop().destroy();
        }
    }

    /**
     * Builds and fully sets up the activity (create, start, resume) from the given intent and
     * records its controller for tearDown.
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        built.add(c);
        return c.get();
    }

    /** Runs the main looper, its clock moving (the downloader reports on a timer), until the condition holds. */
    private static void await(Callable<Boolean> condition) {
        // Each check first idles the main looper for 20 ms of clock, so a condition of plain true
        // still gives one such step before TestBackend.waitFor sees it hold.
        TestBackend.waitFor(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.call();
        });
    }

    /** The scanner as the app opens it, with its camera showing on the surface. */
    private CaptureActivity scanner(Activity from, int mode) {
        // openScanner only starts an intent on the calling activity; the scanner itself is then
        // built from that intent.
        ScanNavigator.openScanner(from, mode, 0);
        CaptureActivity scanner = start(CaptureActivity.class, Shadows.shadowOf(from).getNextStartedActivity());
        // The surface callback is called by hand so the scanner opens its camera and starts
        // previewing, which showFrame needs before it can deliver a frame.
        scanner.surfaceCreated(((SurfaceView) scanner.findViewById(R.id.preview_view)).getHolder());
        await(() -> true);
        return scanner;
    }

    /** One preview frame (NV21) holding a QR code of text inside the scanner's frame. */
    private static void showFrame(String text) throws Exception {
        CameraManager cm = CameraManager.getInstance(EApplication.getInstance());
        Point size = cm.getPreviewSize();
        // NV21 holds a full luma plane plus half as many chroma bytes, so a 640x480 preview needs
        // 640*480*3/2 = 460800 bytes.
        byte[] frame = new byte[size.x * size.y * 3 / 2];
        // Luma at 0xff makes the whole picture white; the chroma bytes after the luma plane are
        // set to 0x80, the neutral value, so no colour shifts the image.
        Arrays.fill(frame, (byte) 0xff);
        Arrays.fill(frame, size.x * size.y, frame.length, (byte) 0x80);
        Rect r = cm.getFramingRectInPreview();
        // The code is drawn square with the shorter side of the framing rectangle so it fits
        // wholly inside it.
        int side = Math.min(r.width(), r.height());
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (m.get(x, y)) {
                    // Only luma bytes are written: row (r.top + y) of the frame, column r.left +
                    // x, giving a black module at that spot.
                    frame[(r.top + y) * size.x + r.left + x] = 0;
                }
            }
        }
        // Hands the frame to the preview callback registered on the camera, as a real camera
        // would.
        Shadows.shadowOf(cm.getCamera()).invokePreviewCallback(frame);
    }

    /**
     * Depth-first search in child order for a TextView whose whole text equals the given text;
     * returns the first found, or null.
     */
    private static TextView findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A chapter code of book 1001, chapter 110101; ScanTest shows this form yields those book and
     * chapter ids.
     */
    private static final String CODE = "http://paper.publisher.example/qr/1001/110101";

    private ListView rowsOf(EpaperQRInfoActivity info) {
        return (ListView) info.findViewById(R.id.loading_files_lv);
    }

    private void tapRow(EpaperQRInfoActivity info) {
        ListView rows = rowsOf(info);
        // A fresh row view is made by the adapter for position 0, so the click goes through the
        // list's item listener with position and id 0.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
    }

    private int rowStatus(EpaperQRInfoActivity info) {
        // The status of the single package row, read from its DownLoadInfo rather than from the
        // row's view.
        return ((DownLoadInfo) rowsOf(info).getAdapter().getItem(0)).getStatus();
    }

    /** The package screen of the chapter whose printed code the camera sees. */
    private EpaperQRInfoActivity scanChapterCode() throws Exception {
        // Called first so this test does not go on with a download manager already set up by
        // another test.
        DownloadTaskManager.release();
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        // Creates the downloader's in-process service and gives it one start command so downloads
        // can run inside the test process.
        Robolectric.buildService(FileDownloadService.SharedMainProcessService.class).create().startCommand(0, 1);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is a connected Wi-Fi link, so the package screen sees the device as
        // online.
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        CaptureActivity scanner = scanner(WebLogin.login(), 1);
        showFrame(CODE);
        // Decoding runs off the main thread, so the wait polls until the scanner has started the
        // next screen.
        TestBackend.waitFor(() -> Shadows.shadowOf(scanner).peekNextStartedActivity() != null);
        return start(EpaperQRInfoActivity.class, Shadows.shadowOf(scanner).getNextStartedActivity());
    }

    /** Downloads the scanned chapter's package (caught once in flight: paused, resumed) and opens it. */
    private Intent downloadAndOpen(EpaperQRInfoActivity info) throws Exception {
        // While the server holds downloads, the package cannot finish, so the first tap leaves the
        // row at status 1 and the second tap can catch it there and move it to status 4.
        BooksApi.holdDownloads(TestBackend.server(), true);
        try {
            tapRow(info);
            await(() -> rowStatus(info) == 1);
            tapRow(info);
            await(() -> rowStatus(info) == 4);
        } finally {
            BooksApi.holdDownloads(TestBackend.server(), false);
        }
        Thread.sleep(500); // the paused connection ends
        // One more looper step lets callbacks from the ended connection arrive before the status
        // is checked.
        await(() -> true);
        // Status must still be 4 after the connection ends, proving the ended connection did not
        // count as completion.
        assertEquals(4, rowStatus(info));
        // The third tap resumes; the wait ends at status 3, after which the chapter's main JSON
        // must exist on disk.
        tapRow(info);
        await(() -> rowStatus(info) == 3);
        assertTrue(new File(FilePaths.getMainJsonPath("1001", "110101")).isFile());
        // With the package on disk, the fourth tap opens it; the started intent is returned for
        // the caller to check.
        tapRow(info);
        return Shadows.shadowOf(info).getNextStartedActivity();
    }

    @Test
    public void scannedChapterPackageDownloadsPausesResumesAndOpens() throws Exception {
        EpaperQRInfoActivity info = scanChapterCode();
        Intent open = downloadAndOpen(info);
        assertEquals(EpaperQRDetailActivity.class.getName(), open.getComponent().getClassName());
        // The detail screen is given the scanned code itself as its string extra.
        assertEquals(CODE, open.getStringExtra("INTENT_FLAG_STR"));
    }

    @Test
    public void eachResourceOfTheCodeOpensItsModuleOnlyWithAValidService() throws Exception {
        EpaperQRDetailActivity detail = start(EpaperQRDetailActivity.class, downloadAndOpen(scanChapterCode()));
        ListView rows = (ListView) detail.findViewById(R.id.lv_list);
        // The list is filled from the server asynchronously; three rows are expected for this
        // chapter.
        TestBackend.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
        assertEquals("Part A Let's talk", ((TextView) detail.findViewById(R.id.tv_resouce_name)).getText().toString());
        int hearing = -1;
        // Row 0 is skipped; the last row whose resource name is 听力练习 is kept, and row stays -1
        // when none matches.
        for (int i = 1; i < rows.getAdapter().getCount(); i++) {
            if ("听力练习".equals(((QRCodeDetail) rows.getAdapter().getItem(i)).getResourceName())) {
                hearing = i;
            }
        }
        final int row = hearing;

        // not bought: the service is offered
        rows.performItemClick(null, row, 0);
        TestBackend.waitFor(() -> Shadows.shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(BuyServiceActivity.class.getName(),
                Shadows.shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // The service is made valid only around the second tap and reset in finally, so other
        // tests still see book 1001 as not bought.
        BooksApi.setValid(TestBackend.server(), "1001", true);
        try {
            rows.performItemClick(null, row, 0);
            TestBackend.waitFor(() -> Shadows.shadowOf(detail).peekNextStartedActivity() != null);
        } finally {
            BooksApi.setValid(TestBackend.server(), "1001", false);
        }
        Intent open = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(TheHearingActivity.class.getName(), open.getComponent().getClassName());
        // The opened module carries the chapter's resource list; its first resource has version id
        // h110101.
        assertEquals("h110101", ((Module) open.getSerializableExtra("INTENT_FLAG_OBJ")).getResourceList().get(0).getVersionId());
    }

    /** Where a scanned text leads: the screen started (null: none), read from the camera's frame. */
    private Intent route(Activity from, int mode, String text) throws Exception {
        // Clears toasts from earlier scans so the wait below ends only on a toast from this one.
        ShadowToast.reset();
        CaptureActivity scanner = scanner(from, mode);
        showFrame(text);
        // A scan either starts a screen or shows a toast; the returned intent is null in the
        // toast-only case.
        TestBackend.waitFor(() -> Shadows.shadowOf(scanner).peekNextStartedActivity() != null
                || ShadowToast.getLatestToast() != null);
        return Shadows.shadowOf(scanner).getNextStartedActivity();
    }

    @Test
    public void scannedCodesAreRoutedByTheirAddress() throws Exception {
        Activity from = WebLogin.login();
        Intent book = route(from, 1, "http://paper.publisher.example/qr/book/1001");
        assertEquals(CatalogNewActivity.class.getName(), book.getComponent().getClassName());

        // A book address whose id is not numeric-looking falls back to the browser with the
        // address itself.
        Intent badBook = route(from, 1, "http://paper.publisher.example/qr/book/x1");
        assertEquals(BrowserActivity.class.getName(), badBook.getComponent().getClassName());
        assertEquals("http://paper.publisher.example/qr/book/x1", badBook.getStringExtra("INTENT_STRING_URL"));

        Intent preview = route(from, 1, "http://paper.publisher.example/qr/preview/1001/110101");
        assertEquals(EpaperQRDetailActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(preview.getBooleanExtra("INTENT_FLAG_PRE_VIEW", false));

        Intent page = route(from, 1, "https://www.example.org/a");
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());

        // the newspaper-brand scanner takes only the publisher's codes
        assertNull(route(from, 3, "https://www.example.org/a"));
    }

    /** Fills in an answer card, photographs both sides and hands it in: the scanner shows its success dialog. */
    private CaptureActivity handInAnswerCard() throws Exception {
        Activity login = WebLogin.login();
        MainActivity main = start(MainActivity.class, new Intent());
        // The scanner's answer-card flow uses the default class, so the main screen must have
        // loaded it first.
        TestBackend.waitFor(() -> EApplication.getInstance().getDefaultClazz() != null);
        CaptureActivity scanner = scanner(main, 1);

        // the answer-card tab
        Gallery tabs = (Gallery) scanner.findViewById(R.id.bottom_vp);
        // The second tab of the bottom gallery switches the scanner to answer cards and shows the
        // exam form dialog.
        tabs.getChildAt(1).performClick();
        await(() -> true);
        Dialog form = ShadowDialog.getLatestDialog();
        assertTrue(form.isShowing());
        ((EditText) form.findViewById(R.id.dialog_exam_code_et)).setText("202601001");
        TextView paper = (TextView) form.findViewById(R.id.tv_test_paper_name);
        // Entering the exam code makes the form look up the paper; its name arrives from the
        // server.
        TestBackend.waitFor(() -> "三年级英语第一单元测试卷".equals(paper.getText().toString()));
        TextView clazz = (TextView) form.findViewById(R.id.tv_select_class);
        clazz.performClick();
        TestBackend.waitFor(() -> Shadows.shadowOf(scanner).peekNextStartedActivity() != null);
        Intent pick = Shadows.shadowOf(scanner).getNextStartedActivity();
        SelectClassActivity classes = start(SelectClassActivity.class, pick);
        ListView classRows = (ListView) classes.findViewById(R.id.select_class_lv);
        // Picks the class list row at position 1; the picker's result intent is then delivered to
        // the scanner by hand, as Robolectric does not route results between separately built
        // activities.
        classRows.performItemClick(null, 1, 1);
        Shadows.shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, Shadows.shadowOf(classes).getResultIntent());
        assertEquals("英语兴趣班", clazz.getText().toString());
        // The form's confirm button is found by its text, since the dialog exposes no id for it
        // here.
        findText(form.getWindow().getDecorView(), scanner.getString(R.string.confirm)).performClick();
        await(() -> true);
        assertTrue(!form.isShowing());

        // both sides: the photographed card (Robolectric's YuvImage makes no JPEG of a preview frame, so the
        // picture is handed to the scanner where its frame capture hands it on)
        for (int side = 0; side < 2; side++) {
            // A decode result with the answer-card format and a 480x640 picture stands for one
            // photographed side; after the second side the scanner starts the upload check screen.
            scanner.handleDecode(new Result(null, null, null, DecodeFormats.ANSWERCARD),
                    Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888));
            await(() -> true);
        }
        Intent upload = Shadows.shadowOf(scanner).getNextStartedActivity();
        assertEquals(AnswerCardUploadActivity.class.getName(), upload.getComponent().getClassName());
        AnswerCardUploadActivity check = start(AnswerCardUploadActivity.class, upload);
        check.findViewById(R.id.btn_commit_answer_card).performClick();
        // Waits for a dialog other than the form that is showing and holds the success text.
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != form && ShadowDialog.getLatestDialog().isShowing()
                && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                        scanner.getString(R.string.submit_work_success)) != null);
        return scanner;
    }

    /** The records that the success dialog's 查看详情 opens. */
    private StudyRecordActivity lookDetail(CaptureActivity scanner) {
        // Clicks the success dialog's look-detail text; the scanner then starts the records
        // screen.
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), scanner.getString(R.string.look_detail))
                .performClick();
        return start(StudyRecordActivity.class, Shadows.shadowOf(scanner).getNextStartedActivity());
    }

    /** Taps this test's card (its files are under this test's answers) once it is listed as sent or not; the card. */
    private Answer tapCard(StudyRecordActivity records, boolean sent) {
        ListView rows = (ListView) records.findViewById(R.id.my_work_submiting_listview);
        // A one-element array lets the lambda below record the matching row.
        int[] row = {-1};
        await(() -> {
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                Object a = rows.getAdapter().getItem(i);
                // A card counts as sent exactly when its submit status is 101; String.valueOf
                // turns a null local path into the text null, which never matches the answers
                // directory.
                if (a instanceof Answer && (((Answer) a).getSubmitStatus() == 101) == sent
                        && String.valueOf(((Answer) a).getDoWorkLocalPath()).startsWith(FilePaths.getAnswersDir())) {
                    row[0] = i;
                }
            }
            return row[0] >= 0;
        });
        // The last matching row is clicked, through a fresh row view from the adapter.
        rows.performItemClick(rows.getAdapter().getView(row[0], null, rows), row[0], row[0]);
        return (Answer) rows.getAdapter().getItem(row[0]);
    }

    @Test
    public void answerCardIsFilledInPhotographedOnBothSidesAndHandedIn() throws Exception {
        StudyRecordActivity records = lookDetail(handInAnswerCard());
        // listed as handed in; its pictures open
        String url = tapCard(records, true).getDoWorkPackageUrl();
        await(() -> Shadows.shadowOf(records).getNextStartedActivity() != null);

        // on a phone without the card's files, they open after one download of its package
        FileUtils.delete(FilePaths.getAnswersDir());
        FileUtils.delete(FilePaths.getHomeworkDir());
        tapCard(records, true);
        await(() -> Shadows.shadowOf(records).peekNextStartedActivity() != null);
        Intent picture = Shadows.shadowOf(records).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, picture.getAction());
        assertEquals("image/*", picture.getType());
        // Exactly one GET for the package path across both taps: the first open used local files
        // and the second downloaded once.
        assertEquals(1, TestBackend.server().received().stream().filter(r -> r.path.equals(URI.create(url).getPath())
                && "GET".equals(r.params.get(BackendServer.METHOD))).count());
    }

    @Test
    public void answerCardWhoseUploadFailedIsSentAgainFromTheRecords() throws Exception {
        // The next upload fails, so the card is listed as not sent.
        CoreApi.failNextUploads(1);
        StudyRecordActivity records = lookDetail(handInAnswerCard());
        tapCard(records, false);
        // its pictures open, and the sheet offers to hand it in again
        await(() -> Shadows.shadowOf(records).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_VIEW, Shadows.shadowOf(records).getNextStartedActivity().getAction());
        // Besides the pictures, tapping an unsent card shows an action sheet with a resend choice.
        await(() -> ShadowDialog.getLatestDialog() instanceof ActionSheet && ShadowDialog.getLatestDialog().isShowing());
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), records.getString(R.string.submit_again))
                .performClick();
        // sent: listed as handed in
        tapCard(records, true);
    }
}
