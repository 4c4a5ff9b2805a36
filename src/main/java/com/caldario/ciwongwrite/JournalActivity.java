/*
 * A drawing screen built on a CWPallete canvas that shows the image at the PHOTOPATH extra, or
 * starts a new WriteRecord when that file is absent. Pages are kept in the static pageList as maps
 * with an image path and a written flag, and pageCount and lastImagePath track the newest page.
 * Adding a page writes the canvas to disk and then clears it. The save button writes a page and
 * closes the screen only if the write succeeds. Much of the state is static, so it is shared by
 * every instance and lasts while the class stays loaded.
 */
package com.caldario.ciwongwrite;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.caldario.ciwongwrite.model.WriteRecord;
import com.caldario.ciwongwrite.ui.CWBaseActivity;
import com.caldario.ciwongwrite.widget.CWPallete;
import com.caldario.ciwongwrite.widget.CWPanel;
import com.caldario.ciwongwrite.widget.CWToast2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JournalActivity extends CWBaseActivity implements View.OnClickListener {

    public ImageView saveButton; // 保存
    private ImageView exitButton;
    private ImageView addPageButton;
    private RadioButton paintStyleButton, eraserButton;

    /**
     * Holds the map most recently built by loadJournal or savePage; each of these maps is also
     * added to pageList.
     */
    public static Map<String, Object> pageData;

    private String photoPath;
    /**
     * Set back to false after each load or save.
     */
    public static boolean pageModified = false;

    private ViewGroup mainContainer;

    private static int paintStyleWidth;
    private int paintColor;

    private CWPallete palette;
    private CWPanel panel;

    /**
     * Nothing in this class clears it, so entries from loadJournal and savePage build up across
     * calls and instances.
     */
    public static List<Map> pageList = new ArrayList<Map>();
    /**
     * When empty, no page file is pending since the last add-page, and onClick saves a new page
     * instead of overwriting this path.
     */
    public static String lastImagePath = "";
    public int pageCount = 0;
    public String journalTitle = "";
    public int journalType = 0;
    String journalPath = "";

    public static int selectedIndex = -1;

    private WriteRecord journal;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected int getLayoutId() {
        return AppResourceIds.Layouts.main;
    }

    @Override
    protected void initViews() {
        mainContainer = (ViewGroup) findViewById(AppResourceIds.Ids.mainContainer);
        addPageButton = (ImageView) findViewById(AppResourceIds.Ids.iv_add_page);
        paintStyleButton = (RadioButton) findViewById(AppResourceIds.Ids.rb_paintStyle);
        eraserButton = (RadioButton) findViewById(AppResourceIds.Ids.rb_eraser);
        saveButton = (ImageView) findViewById(AppResourceIds.Ids.iv_save);
        exitButton = (ImageView) findViewById(AppResourceIds.Ids.iv_exit);
        palette = (CWPallete) findViewById(AppResourceIds.Ids.pallete);
        panel = (CWPanel) findViewById(AppResourceIds.Ids.panel);
    }

    @Override
    protected void initData() {
        photoPath = getIntent().getStringExtra("PHOTOPATH");
        mainContainer.setOnClickListener(this);
        addPageButton.setOnClickListener(this);

        // Only the button that became checked is handled, so the unchecked side of a change does
        // nothing.
        CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    int id = buttonView.getId();
                    if (id == AppResourceIds.Ids.rb_paintStyle) {

                        Integer.parseInt(paintStyleButton.getTag().toString());

                        // In pen mode setPaintMode first sets the tag to 1, and it is set back to
                        // 0 once the palette is black with width 2, so the tag ends at 0.
                        palette.startPen();
                        setPaintMode();
                        palette.setColor(Color.BLACK);
                        palette.setWidth(2);
                        paintStyleButton.setTag(0);

                    } else if (id == AppResourceIds.Ids.rb_eraser) {

                        setPaintMode();

                        palette.startEraser();
                    }
                }
            }
        };
        paintStyleButton.setOnCheckedChangeListener(checkedListener);
        eraserButton.setOnCheckedChangeListener(checkedListener);
        saveButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        paintColor = Color.rgb(92, 48, 19);
        paintStyleWidth = getResources().getInteger(AppResourceIds.Dimens.popu_paint_style_width);
        paintStyleButton.setTag(0);
        // photoPath must not be null, because new File(null) throws NullPointerException, so the
        // PHOTOPATH extra is required.
        if (new File(photoPath).exists()) {
            loadImage(photoPath);
        } else {
            createNewJournal();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            }
        }
    }

    /**
     * Splits the record's subject on commas into image paths, adds one map per path with its index
     * and isWrite false, sets pageCount to the count and lastImagePath to the first path. For
     * example, "a.png,b.png" adds maps with indexes 0 and 1, sets pageCount to 2 and lastImagePath
     * to "a.png". The record's word count goes to panel.setPager whether or not there is a
     * subject.
     */
    public void loadJournal(WriteRecord record) {
        if (null != record) {
            pageModified = false;
            palette.resetMoved();

            journal = record;// 将Record 实例赋给Journal 实例

            // A null subject also passes the second test, so only a non-null title and an empty
            // subject keep journalPath unchanged.
            if (null != journal.getTitle() && !"".equals(journal.getSubject()))
                journalPath = journal.getTitle();

            journalTitle = record.getContent();
            journalType = record.getPageNumber();

            if (null != journal.getSubject()) {
                palette.startPen();

                eraserButton.setBackgroundDrawable(null);
                paintStyleButton.setTag(0);
                String[] imagePaths = null;
                if (journal.getSubject().split(",") != null) {
                    imagePaths = journal.getSubject().split(",");
                    for (int i = 0; i < imagePaths.length; i++) {
                        pageData = new HashMap<String, Object>();
                        pageData.put("index", i);
                        pageData.put("imgae_path", imagePaths[i]);
                        pageData.put("isWrite", false);
                        pageList.add(pageData);
                    }
                    pageCount = imagePaths.length;
                    lastImagePath = imagePaths[0];
                }
            }

            panel.setPager(journal.getWordCount());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // With lastImagePath set, the canvas is written over that file. Otherwise a canvas that
        // has not moved is refused with a toast, and a moved one is saved as a new page. Any
        // failed write returns early and leaves the canvas as it is.
        if (v.getId() == AppResourceIds.Ids.iv_add_page) {
            eraserButton.setBackgroundDrawable(null);
            paintStyleButton.setTag(0);

            if (lastImagePath != "" && !lastImagePath.equals("")) {
                if (!saveBitmap(lastImagePath)) {
                    return;
                }
            } else {
                if (!palette.hasMoved()) {
                    CWToast2.makeText(JournalActivity.this, AppResourceIds.Strings.not_iswrite).show();
                    return;
                } else {
                    if (!savePage()) {
                        return;
                    }
                }
            }

            // After a successful save the canvas is wiped and lastImagePath emptied, so the next
            // add-page creates a new file through savePage.
            pageModified = false;
            palette.resetMoved();
            palette.clear();
            lastImagePath = "";
        } else if (v.getId() == AppResourceIds.Ids.rb_paintStyle || v.getId() == AppResourceIds.Ids.rb_eraser) {

        } else if (v.getId() == AppResourceIds.Ids.iv_save) {
            // savePage also returns true when the palette has no bitmap, so the screen then closes
            // without writing anything.
            if (savePage()) {
                finish();
            }
        } else if (id == AppResourceIds.Ids.iv_exit) {
            finish();
        }
    }

    /**
     * Returns false if opening or writing the file throws IOException. Only on success is the
     * moved flag reset, so the canvas then counts as unchanged.
     */
    public boolean saveBitmap(String path) {
        boolean flag = false;
        FileOutputStream fOut = null;

        Bitmap b = palette.getBitmap();

        try {
            fOut = new FileOutputStream(path);
            b.compress(Bitmap.CompressFormat.PNG, 80, fOut);

            fOut.flush();
            fOut.close();
        } catch (IOException e1) {
            e1.printStackTrace();
            return flag;
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        pageModified = false;
        palette.resetMoved();
        flag = true;

        return flag;
    }

    /**
     * Writes the first page to photoPath and each later page to its own file beside it, with the
     * page number before the extension ("a.png", "a_1.png", ...), and adds an entry for it to
     * pageList. Sets RESULT_OK and returns true even if the bitmap is null; returns false if the
     * write fails.
     */
    public boolean savePage() {
        FileOutputStream fOut = null;
        Bitmap bm = palette.getBitmap();
        if (null != bm) {
            // An extensionless path matches only the empty optional group, so "/x/a" with
            // pageCount 2 becomes "/x/a_2".
            String imagePath = pageCount == 0 ? photoPath : photoPath.replaceFirst("(\\.\\w+)?$", "_" + pageCount + "$1");
            try {
                fOut = new FileOutputStream(imagePath);
                bm.compress(Bitmap.CompressFormat.PNG, 80, fOut);
                fOut.flush();
                fOut.close();
                pageData = new HashMap<String, Object>();
                pageData.put("imgae_path", imagePath);
                // The page is flagged as written when the canvas had moved. Unlike saveBitmap,
                // this method does not reset the moved flag.
                pageData.put("isWrite", palette.hasMoved());
                pageList.add(pageData);
                pageCount++;
                lastImagePath = imagePath;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                if (fOut != null) {
                    try {
                        fOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        setResult(RESULT_OK);
        return true;
    }

    /**
     * A zero journalType selects the defaults: content "个人日志" and page number 2. Otherwise the
     * current journalTitle and journalType are used.
     */
    private void createNewJournal() {
        journal = new WriteRecord();
        journal.setTimestamp(System.currentTimeMillis());
        if (journalType != 0) {
            journal.setContent(journalTitle);
            journal.setPageNumber(journalType);
        } else {
            journal.setContent("个人日志");
            journal.setPageNumber(2);
        }

        // The canvas is cleared before loadJournal applies the new record's pages and pager.
        palette.clear();
        loadJournal(journal);
    }

    /**
     * Wipes the canvas and its moved flag. The tag set by setPaintMode is then put straight back
     * to 0.
     */
    private void delete() {
        palette.resetMoved();
        palette.clear();
        setPaintMode();
        paintStyleButton.setTag(0);
    }

    /**
     * Only the eraser branch leaves this value in place. The other callers in this class reset the
     * tag to 0 afterwards.
     */
    private void setPaintMode() {
        paintStyleButton.setTag(1);
    }

    /**
     * initData checks that the file exists before calling this, so the del_error toast appears
     * only when another caller passes a missing path.
     */
    public void loadImage(String path) {
        if (new File(path).exists()) {
            palette.setImagePath(path);
        } else {
            CWToast2.makeText(this, AppResourceIds.Strings.del_error).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
