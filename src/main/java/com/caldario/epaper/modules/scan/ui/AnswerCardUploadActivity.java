/*
 * Displays the answer-card pictures whose file paths arrive in the launching intent, stacked down
 * the screen. Two buttons then end the screen in different ways: one posts a commit request and
 * closes, the other throws away the photographed sides in the shared ScanManager and closes so
 * both sides are captured again. initEvent and init use the views looked up in findViews, so
 * findViews has to run first.
 */
package com.caldario.epaper.modules.scan.ui;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.scan.event.HomeWorkCommitEvent;
import com.caldario.epaper.modules.scan.util.ScanManager;
import com.caldario.eventbus.EventBus;
import com.caldario.mobilelib.ui.BaseActivity;

import java.util.ArrayList;

/**
 * Shows the two photographed sides of an answer card. 交作业 asks the scanner (still open below)
 * to submit them (HomeWorkCommitEvent); 重拍 goes back to the scanner.
 */
public class AnswerCardUploadActivity extends BaseActivity {

    private LinearLayout picturesLayout;
    private View commitButton;
    private View rescanButton;

    @Override
    protected int setView() {
        return R.layout.activity_answer_card_upload;
    }

    @Override
    protected void findViews() {
        picturesLayout = (LinearLayout) findViewById(R.id.answer_card_pictures);
        commitButton = findViewById(R.id.btn_commit_answer_card);
        rescanButton = findViewById(R.id.btn_rescan_answer_card);
    }

    @Override
    protected void initEvent() {
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only posts the event; submitting the card is left to whoever receives
                // HomeWorkCommitEvent, and this screen closes at once without waiting for an
                // outcome.
                EventBus.getDefault().post(new HomeWorkCommitEvent(true));
                finish();
            }
        });
        rescanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clear() empties the sides and starts a new session folder, so the next two
                // captures are taken as front and back again.
                ScanManager.getInstance().clear();
                finish();
            }
        });
    }

    @Override
    protected void init() {
        setTitleText(R.string.sao_answer_card);
        // A missing list leaves the layout empty. If a path can't be decoded, decodeFile gives
        // null and that image view shows nothing.
        ArrayList<String> pictures = getIntent().getStringArrayListExtra("INTENT_FLAG_OBJ_LIST");
        if (pictures != null) {
            for (String path : pictures) {
                ImageView image = new ImageView(this);
                // With adjustViewBounds, full width and wrap-content height, each picture fills
                // the width and keeps its own aspect ratio.
                image.setAdjustViewBounds(true);
                image.setImageBitmap(BitmapFactory.decodeFile(path));
                picturesLayout.addView(image, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /**
     * Nothing to fetch, because the pictures come only from the intent.
     */
    @Override
    protected void loadData() {
    }
}
