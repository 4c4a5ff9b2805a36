/*
 * Tests ZipHelper.unzip on three packages built in a temporary folder: a good one, a file that is
 * not a zip, and one whose entry points outside the target. Only the good package gives true; it
 * is extracted and then deleted.
 */
package com.caldario.mobilelib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ZipHelperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each entry's content is its own name in UTF-8, so an extracted file can be checked against
     * its path.
     */
    private File zip(String name, String... entries) throws Exception {
        File f = tmp.newFile(name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
            for (String e : entries) {
                out.putNextEntry(new ZipEntry(e));
                out.write(e.getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return f;
    }

    @Test
    public void unzipExtractsAndDeletesThePackageButReportsBadOnesAsFailed() throws Exception {
        File dest = tmp.newFolder("out");
        File good = zip("good.zip", "html/index.html", "main.json");
        // Extracting the good package also creates the nested html directory.
        assertTrue(ZipHelper.getInstance().unzip(good.getPath(), dest.getPath()));
        assertEquals("html/index.html", new String(Files.readAllBytes(new File(dest, "html/index.html").toPath()), StandardCharsets.UTF_8));
        // A package extracted without error is deleted.
        assertFalse(good.exists());

        File broken = tmp.newFile("broken.zip");
        Files.write(broken.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
        // A file that is not a zip makes unzip return false.
        assertFalse(ZipHelper.getInstance().unzip(broken.getPath(), dest.getPath()));

        // The entry "../outside.txt" would resolve next to the out folder. The package is refused
        // and no file is written there.
        File escaping = zip("escaping.zip", "../outside.txt");
        assertFalse(ZipHelper.getInstance().unzip(escaping.getPath(), dest.getPath()));
        assertFalse(new File(tmp.getRoot(), "outside.txt").exists());
    }
}
