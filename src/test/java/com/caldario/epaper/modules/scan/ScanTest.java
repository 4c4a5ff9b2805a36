/*
 * Checks where decoded scanner text leads without a camera: results are handed straight to
 * handleDecode with no picture, and each test follows the screen the scanner or the calling
 * activity starts. Cover a known chapter code, an unknown chapter code, plain text, and the old
 * book-code flow for a package with no service. Screens are built with Robolectric controllers
 * that are not torn down here.
 */
package com.caldario.epaper.modules.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.caldario.epaper.R;
import com.caldario.epaper.TestBackend;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.msg.WebLogin;
import com.caldario.epaper.modules.scan.bean.QrBook;
import com.caldario.epaper.modules.scan.qrcode.ScanBookHandler;
import com.caldario.epaper.modules.scan.navigation.ScanNavigator;
import com.caldario.epaper.modules.scan.ui.CaptureActivity;
import com.caldario.epaper.modules.scan.ui.EpaperQRInfoActivity;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    /**
     * The scanner is built from the intent openScanner started, with no surface created, so no
     * camera preview runs.
     */
    private static CaptureActivity scanner(Activity from, int mode) {
        ScanNavigator.openScanner(from, mode, 0);
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(CaptureActivity.class, next).setup().get();
    }

    /**
     * Polls until the activity has started something, then takes that intent.
     */
    private static Intent waitForStart(final Activity a) {
        TestBackend.waitFor(() -> Shadows.shadowOf(a).peekNextStartedActivity() != null);
        return Shadows.shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void aPrintedChapterCodeOffersThatChaptersPackage() {
        Activity from = WebLogin.login();
        CaptureActivity scanner = scanner(from, 1);
        // The result's text is the chapter code; the picture argument is null since no frame was
        // captured.
        scanner.handleDecode(new Result("http://paper.publisher.example/qr/1001/110101", null, null,
                BarcodeFormat.QR_CODE), null);
        Intent next = waitForStart(scanner);
        assertEquals(EpaperQRInfoActivity.class.getName(), next.getComponent().getClassName());
        DownLoadInfo info = (DownLoadInfo) next.getSerializableExtra("INTENT_FLAG_OBJ");
        assertEquals("1001", info.getBookId());
        assertEquals("110101", info.getChapterId());
        // The package URL is built from the book and chapter ids as
        // /books/package/1001/110101.zip.
        assertTrue(info.getUrl().endsWith("/books/package/1001/110101.zip"));

        EpaperQRInfoActivity result = Robolectric.buildActivity(EpaperQRInfoActivity.class, next).setup().get();
        ListView list = (ListView) result.findViewById(R.id.loading_files_lv);
        // The package screen lists only this chapter's one package.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void codesThatLeadNowhereAreAnsweredOnTheSpot() {
        Activity from = WebLogin.login();

        // a code the server does not know: the "nothing here" page
        CaptureActivity scanner = scanner(from, 1);
        // Chapter 999999 is not known to the fake server, yet the package screen still opens,
        // flagged by INTENT_FLAG_TYPE to show its no-data view.
        scanner.handleDecode(new Result("http://paper.publisher.example/qr/1001/999999", null, null,
                BarcodeFormat.QR_CODE), null);
        Intent next = waitForStart(scanner);
        assertEquals(EpaperQRInfoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("INTENT_FLAG_TYPE", false));
        EpaperQRInfoActivity none = Robolectric.buildActivity(EpaperQRInfoActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, none.findViewById(R.id.no_data).getVisibility());

        // plain text: shown in a tip, nothing opens
        scanner = scanner(from, 1);
        // Text that is no address is shown in a dialog rather than opening a screen.
        scanner.handleDecode(new Result("just some words", null, null, BarcodeFormat.QR_CODE), null);
        TestBackend.waitFor(() -> true);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(Shadows.shadowOf(scanner).getNextStartedActivity());

        // The scanner stays open after plain text so another code can be scanned.
        assertFalse(scanner.isFinishing());
    }

    @Test
    public void anOldBookCodeWithNoServiceOpensTheNoDataPage() {
        Activity from = WebLogin.login();
        // the old book-code flow, for a package the server lists no service for
        ScanBookHandler.getInstance().openPackage(EApplication.loadState, "9999", from, null, null, new QrBook());
        Intent next = waitForStart(from);
        assertEquals(EpaperQRInfoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("INTENT_FLAG_TYPE", false));
    }
}
