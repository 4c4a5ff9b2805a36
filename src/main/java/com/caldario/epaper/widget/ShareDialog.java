/*
 * Bottom-anchored dialog that shares a ShareBean through two weixin targets, QQ or QQ zone. The
 * constructor inflates the layout and wires the four targets. It derives the icon, image path and
 * message text from the bean's module id, and greys out the QQ targets when no QQ app id is
 * configured. A click builds a ShareMsgObj from these fields and the bean's title and URL. It
 * passes the object to ShareManager or ShareDispatcher, then closes the dialog.
 */
package com.caldario.epaper.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.evaluate.bean.ShareBean;
import com.caldario.epaper.modules.share.ShareCallback;
import com.caldario.epaper.modules.share.ShareDispatcher;
import com.caldario.epaper.modules.share.ShareManager;
import com.caldario.epaper.modules.share.bean.ShareMsgObj;
import com.caldario.epaper.util.EpaperConstants;
import com.caldario.epaper.util.FileHelper;

public class ShareDialog extends Dialog implements View.OnClickListener {

    private ImageView qqButton;
    private ImageView qqZoneButton;
    private View weixinFriendLayout;
    private View weixinLayout;
    private ShareBean shareBean;
    private Activity activity;
    /**
     * initShareContent sets these three fields once; with a null bean they stay null and 0.
     */
    private String shareContent;
    private String shareImageUrl;
    private int shareIconRes;

    private void initShareContent() {
        if (shareBean != null) {
            // Module 10 uses the word-share icon and str_share_contentword. Module -1 uses the
            // rank icon with fixed text and no score. Module 124 and every other id use
            // str_share_content, with the score formatted by speech_word_score; these cases differ
            // only in icon and image path.
            switch (shareBean.getModuleId()) {
                case 10:
                    shareIconRes = R.drawable.word_share_icon;
                    shareImageUrl = FileHelper.getWordShareIconPath(getContext());
                    String score1 = getContext().getString(R.string.speech_word_score, shareBean.getScore());
                    shareContent = getContext().getString(R.string.str_share_contentword, score1);
                    break;
                case -1:
                    shareIconRes = R.drawable.rank_share_icon;
                    shareImageUrl = FileHelper.getRankShareIconPath(getContext());
                    shareContent = "快来看看我在作业排行榜上的排名吧~";
                    break;
                case 124:
                    shareIconRes = R.drawable.onlineanswer_share_icon;
                    shareImageUrl = FileHelper.getOnlineAnswerShareIconPath(getContext());
                    String onlineScore = getContext().getString(R.string.speech_word_score, shareBean.getScore());
                    shareContent = getContext().getString(R.string.str_share_content, onlineScore);
                    break;
                default:
                    shareIconRes = R.drawable.lsw_share_icon;
                    shareImageUrl = FileHelper.getLswShareIconPath(getContext());
                    String defaultScore = getContext().getString(R.string.speech_word_score, shareBean.getScore());
                    shareContent = getContext().getString(R.string.str_share_content, defaultScore);
                    break;
            }
        }
    }

    public ShareDialog(Context context, ShareBean shareBean) {
        super(context, R.style.read_choose_dialog);

        // The content is set before initViews, because the findViewById lookups there search it.
        View contentView = LayoutInflater.from(context).inflate(R.layout.share_dialog, null);
        setContentView(contentView);

        this.shareBean = shareBean;
        activity = (Activity) context;
        initViews();
        bindClickListeners();
        setCanceledOnTouchOutside(true);
        // This needs shareBean assigned first, and updateQqButtons needs the views from initViews.
        initShareContent();
        updateQqButtons();

        // Stretches the content to the full screen width and the share_dialog_hei height, and
        // anchors the window at the bottom edge.
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        params.width = context.getResources().getDisplayMetrics().widthPixels;
        params.height = (int) context.getResources().getDimension(R.dimen.share_dialog_hei);
        contentView.setLayoutParams(params);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    private void initViews() {
        weixinFriendLayout = findViewById(R.id.weixin_friend_lin);
        weixinLayout = findViewById(R.id.weixin_lin);
        qqButton = (ImageView) findViewById(R.id.share_qq);
        qqZoneButton = (ImageView) findViewById(R.id.share_qq_space);
    }

    private void bindClickListeners() {
        weixinFriendLayout.setOnClickListener(this);
        weixinLayout.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        qqZoneButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.weixin_lin) {
            shareToWeixin(1);
        } else if (v.getId() == R.id.weixin_friend_lin) {
            shareToWeixin(2);
        } else if (v.getId() == R.id.share_qq) {
            shareToQq();
        } else if (v.getId() == R.id.share_qq_space) {
            shareToQzone();
        }
        // Runs after a click on any of the four targets, even when the share failed, because each
        // share method catches its own exceptions.
        dismiss();
    }

    private void shareToWeixin(int type) {

        try {
            // Every weixin share registers a new empty callback against the activity before the
            // message is sent.
            ShareManager.getInstance().registerCallback(activity, new ShareCallback() {
            });
            ShareMsgObj shareMsgObj = new ShareMsgObj();

            shareMsgObj.setWxType(type);
            shareMsgObj.setShareType(5);
            shareMsgObj.setThunbBmp(BitmapFactory.decodeResource(getContext().getResources(), shareIconRes));
            shareMsgObj.setUrl(shareBean.getUrl());
            // Type 1 (weixin_lin) sends the bean title with shareContent as description. Type 2
            // (weixin_friend_lin) sends shareContent as title with no description. In both cases
            // the thumbnail is decoded from shareIconRes.
            switch (type) {
                case 1:
                    shareMsgObj.setMsgTitle(shareBean.getTitle());
                    shareMsgObj.setMsgDesription(shareContent);
                    break;
                case 2:
                    shareMsgObj.setMsgTitle(shareContent);
                    break;
            }
            ShareManager.getInstance().shareMessage(shareMsgObj);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void shareToQzone() {
        try {
            ShareMsgObj shareMsgObj = new ShareMsgObj();
            shareMsgObj.setShareType(5);
            // The zone share passes the local icon path as img_url and shareContent as title. The
            // QQ share below passes the same path as localImgUrl and adds the bean title.
            shareMsgObj.setImg_url(shareImageUrl);
            shareMsgObj.setUrl(shareBean.getUrl());
            shareMsgObj.setMsgTitle(shareContent);
            ShareDispatcher.getInstance().shareToQzone(
                    activity, shareMsgObj);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    private void shareToQq() {
        try {
            ShareMsgObj shareMsgObj = new ShareMsgObj();
            shareMsgObj.setShareType(5);
            shareMsgObj.setMsgTitle(shareBean.getTitle());
            shareMsgObj.setLocalImgUrl(shareImageUrl);
            shareMsgObj.setUrl(shareBean.getUrl());
            shareMsgObj.setMsgDesription(shareContent);
            ShareDispatcher.getInstance().shareToQq(activity, shareMsgObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public, so it can be called again, but it only disables the QQ targets and swaps their
     * icons; it never re-enables them if an app id appears later.
     */
    public void updateQqButtons() {
        //如果获取不到appid，禁止掉QQ分享按钮
        if (EpaperConstants.qqAppId == null || EpaperConstants.qqAppId.equals("")) {
            qqButton.setImageResource(R.drawable.share_qq_unstalled);
            qqZoneButton.setImageResource(R.drawable.share_qq_space_unstalled);
            qqButton.setEnabled(false);
            qqZoneButton.setEnabled(false);
        }
    }

}
