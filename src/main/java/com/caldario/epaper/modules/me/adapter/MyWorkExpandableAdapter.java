/*
 * Renders a two-level expandable list of homework. Each MyWork is a group row showing publish
 * time, deadline, name and a message panel that can be opened. Each WorkContents is a child row
 * showing a download ring, a score or an unfinished label. getGroupView and getChildView inflate
 * and cache holders, then hand off to bindGroupView and bindChildView. The child path shows the
 * download state when the item's stored group and child positions match the row, and otherwise
 * shows the score or the unfinished label, then sets icon, description and more-menu by moduleId.
 * MyWork.isOpen and the download fields on WorkContents carry state across rebinds, and more-menu
 * taps go back to the MyWorkFragment through showMoreMenu.
 */
package com.caldario.epaper.modules.me.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.me.bean.MyWork;
import com.caldario.epaper.modules.me.bean.RequirementContent;
import com.caldario.epaper.modules.me.bean.WorkContents;
import com.caldario.epaper.modules.me.ui.MyWorkFragment;
import com.caldario.epaper.util.DensityUtil;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.download.ProgressCircleDownLoadState;
import com.caldario.libs.utils.CWLog;
import com.caldario.libs.utils.DateFormat;
import com.google.gson.Gson;

import java.io.File;
import java.util.List;

public class MyWorkExpandableAdapter extends BaseExpandableListAdapter {

    private final int groupType = 0;
    private final int childType = 1;

    private Activity activity;
    private MyWorkFragment callback;

    /**
     * Kept by reference, not copied: changes the caller makes to this list appear on the next
     * refresh. Group index is the position in this list and child index is the position in that
     * work's getWorkContents().
     */
    private List<MyWork> works;

    public MyWorkExpandableAdapter(Activity activity,MyWorkFragment callback, List<MyWork> list) {
        this.activity = activity;
        this.callback = callback;
        this.works = list;
    }

    @Override
    public int getGroupCount() {
        return works.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group index past the end, for example after the list shrank, reports zero children
        // instead of throwing.
        if (groupPosition < works.size()) {
            return works.get(groupPosition).getWorkContents().size();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return works.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return works.get(groupPosition).getWorkContents().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are only child indexes, so the same id repeats across groups; hasStableIds returns
        // false, so the list does not depend on them.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            // Inflated with no parent; the holder that caches the view lookups is stored as the
            // tag, so recycled views skip findViewById.
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.item_home_work_group_layout, null);
            holder = new GroupViewHolder();
            holder.timeView = (TextView) convertView.findViewById(R.id.item_my_group_time_tv);
            holder.deadLineView = (TextView) convertView.findViewById(R.id.tv_homework_dead_line);
            holder.parentView = convertView.findViewById(R.id.item_my_group_parent_view);
            holder.arrowTipsView = convertView.findViewById(R.id.handle_arrow_tips);
            holder.deadLineLayout = convertView.findViewById(R.id.ll_handle_dead_line);
            holder.tipsView = (TextView) convertView.findViewById(R.id.tv_teacher_homework_tips);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_teacher_homework_name);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.iv_my_group_msg);
            holder.spaceView = convertView.findViewById(R.id.item_my_group_space);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        // The spacer is hidden only for the first group, so there is no gap above the top of the
        // list; every later group gets one.
        holder.spaceView.setVisibility(groupPosition == 0 ? View.GONE : View.VISIBLE);
        bindGroupView(groupPosition, holder);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_home_work_child_layout, null);
            holder = new ChildViewHolder();
            holder.progressView = (ProgressCircleDownLoadState) convertView.findViewById(R.id.pro_cir_down);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_work_child_name);
            holder.descriptionView = (TextView) convertView.findViewById(R.id.tv_work_description);
            holder.typeIconView = (ImageView) convertView.findViewById(R.id.iv_work_type_icon);
            holder.undoView = (TextView) convertView.findViewById(R.id.tv_undo_work);
            holder.scoreView = (TextView) convertView.findViewById(R.id.tv_score);
            holder.moreLayout = (LinearLayout) convertView.findViewById(R.id.ll_more);
            holder.moreMenuLayout = (LinearLayout) convertView.findViewById(R.id.ll_more_menu);
            holder.scoreLine = convertView.findViewById(R.id.view_score_line);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // Binding runs on every call, for new and recycled views alike, so bindChildView must
        // reset anything a previous item might have set.
        bindChildView(groupPosition, childPosition, holder);

        return convertView;

    }

    private void bindGroupView(final int position, final GroupViewHolder holder) {
        final MyWork work = works.get(position);
        // The arrow follows isOpen on every bind, so a recycled view does not keep the previous
        // group's arrow.
        if(work.isOpen){
            holder.arrowView.setImageResource(R.drawable.arrow_up_gray);
        }else{
            holder.arrowView.setImageResource(R.drawable.arrow_down_gray);
        }
        if (work.getIsDel() == 1) { // 被删除后显示的item
            holder.parentView.setVisibility(View.GONE);
        } else {
            holder.parentView.setVisibility(View.VISIBLE);
            // Dates are stored in seconds and multiplied by 1000 to get milliseconds for
            // DateFormat; for example, 1000 becomes 1,000,000. The long literal makes the product
            // a long, so large second counts cannot overflow int.
            holder.timeView.setText(DateFormat.getDateString(work.getPublishDate() * 1000L));
            holder.deadLineView.setText(activity.getResources().getString(R.string.str_dead_line) + "  "
                    + DateFormat.getDateString(work.getEffectiveDate() * 1000L));

            // Both lines are built as a label, two spaces and the value; string concatenation
            // turns a null value into the text null.
            String tips = activity.getResources().getString(R.string.str_homework_message) + "  " + work.getWorkMessage();
            String name = activity.getResources().getString(R.string.str_homework_name) + "  " + work.getWorkName();
            holder.tipsView.setText(tips);
            holder.nameView.setText(name);
            // The expand arrow is shown only when there is a non-empty message. With a null or ""
            // message the panel is hidden.
            if (work.getWorkMessage() != null && work.getWorkMessage().length() > 0) {
                holder.arrowTipsView.setVisibility(View.VISIBLE);
                // The panel follows work.isOpen so it stays with the item if the list changes.
                if (work.isOpen) {
                    holder.deadLineLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.deadLineLayout.setVisibility(View.GONE);
                }
                // A new listener is attached on each bind, so it refers to this row's work and
                // holder rather than those of the item that last used the recycled view.
                holder.arrowTipsView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The toggle decides from the panel's current visibility. work.isOpen is
                        // flipped in step so the panel and arrow match on rebind.
                        work.isOpen = !work.isOpen;
                        if(holder.deadLineLayout.getVisibility()==View.VISIBLE){
                            holder.deadLineLayout.setVisibility(View.GONE);
                            holder.arrowView.setImageResource(R.drawable.arrow_down_gray);
                        }else{
                            holder.deadLineLayout.setVisibility(View.VISIBLE);
                            holder.arrowView.setImageResource(R.drawable.arrow_up_gray);
                        }
                    }
                });

            } else {
                holder.arrowTipsView.setVisibility(View.GONE);
                holder.deadLineLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills a child row in three stages: the title, then the status area (download, score or
     * unfinished), then the type icon, description and more-menu chosen by moduleId.
     */
    private void bindChildView(final int groupPosition, final int childPostion, final ChildViewHolder holder) {
        MyWork work = works.get(groupPosition);
        final WorkContents workContents = work.getWorkContents().get(childPostion);
        //设置任务名字
        String resourceName = workContents.getResourceName();
        // A null or empty name clears the title, so a recycled row does not keep the previous
        // item's text.
        if (TextUtils.isEmpty(resourceName)) {
            holder.titleView.setText("");
        } else {
            holder.titleView.setText(resourceName);
        }
        // Reset on every bind; only bindScore, for moduleId 124 with workStatus 16 or 17, turns it
        // back on.
        holder.scoreLine.setVisibility(View.GONE);
        // The item records the positions of the row its download belongs to, and the download
        // state drives the row only when both match. When status 3 is reached,
        // updateDownloadStatus sets both to -1, so later binds take the else branch.
        if(workContents.groupPosition==groupPosition && workContents.childPosition ==childPostion){
            updateDownloadStatus(workContents, holder);
        }else{
            // Outside a tracked download, the ring is hidden before the score or the unfinished
            // label is chosen.
            holder.progressView.setVisibility(View.GONE);
            if (workContents.getSubmitCount() > 0) {//已提交的需要显示成绩 没提交的显示待完成
                bindScore(holder,workContents);
            } else {
                bindUndoStatus(holder,workContents);
            }
        }

        final MyWork finalWork = work;
        // A new listener on each bind carries this row's work, item, positions and holder to the
        // fragment's menu; a branch below may remove it again.
        MenuClickListener menuClickListener = new MenuClickListener(finalWork, workContents, groupPosition, childPostion, holder);
        holder.moreMenuLayout.setOnClickListener(menuClickListener);

        // 根据任务是评测还是其他  显示不同的内容
        if (workContents.getModuleId() == 10) {
            // Any exception from bindRequirement is swallowed here, so the icon and more-menu
            // below are still set even when the description fails.
            try {
                bindRequirement(holder,workContents);
            } catch (Exception e) {

            }

            holder.typeIconView.setBackgroundResource(R.drawable.tongbugendu);
            holder.moreLayout.setVisibility(View.VISIBLE);
        } else if (workContents.getModuleId() == 15) {
            holder.moreLayout.setVisibility(View.VISIBLE);
            holder.typeIconView.setBackgroundResource(R.drawable.tingshuomokao);
            holder.descriptionView.setText("");
            if (!TextUtils.isEmpty(workContents.getCheckedResource())) {
                holder.descriptionView.setVisibility(View.VISIBLE);
                // The count shown is the number of comma-separated entries; for example, a,b,c
                // gives 3.
                String[] parse = workContents.getCheckedResource().split(",");
                holder.descriptionView.setText(activity.getString(R.string.total_big_question, (parse == null ? 0 : parse.length)));
            }
        } else if (workContents.getModuleId() == 123||workContents.getModuleId() == 126) {
            //视屏观看
            holder.descriptionView.setVisibility(View.GONE);
            holder.typeIconView.setBackgroundResource(R.drawable.shipinjiangjie);
            holder.moreLayout.setVisibility(View.GONE);
            // The more-menu is hidden for these modules, and its listener is removed so a tap
            // cannot reach the fragment.
            holder.moreMenuLayout.setOnClickListener(null);
        } else if(workContents.getModuleId() == 124){
            //线上做答
            holder.moreLayout.setVisibility(View.VISIBLE);
            holder.descriptionView.setVisibility(View.GONE);
            holder.typeIconView.setBackgroundResource(R.drawable.xianshangzuoda);
        }else {
            // For any other moduleId, the description is hidden and the more-menu is shown.
            holder.descriptionView.setVisibility(View.GONE);
            holder.moreLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps the item's download status to the row: 1 and 22 show the initial ring, 2 the running
     * ring, 3 finishes and falls back to the score or unfinished label, 4 the error ring and 5 the
     * cancelled ring; any other value shows the score or unfinished label. Statuses 1, 2, 4, 5 and
     * 22 hide both the score and the unfinished label.
     */
    public void updateDownloadStatus(WorkContents workContents,ChildViewHolder holder) {
        CWLog.i("homeworkadapter下载状态",""+workContents.getDownloadStatus());
        switch (workContents.getDownloadStatus()) {
        case 1:
            holder.scoreView.setVisibility(View.GONE);
            holder.undoView.setVisibility(View.GONE);
            holder.progressView.showInit();
            holder.progressView.setVisibility(View.VISIBLE);
            break;
        case 2:
            holder.scoreView.setVisibility(View.GONE);
            holder.undoView.setVisibility(View.GONE);
            holder.progressView.showRunning();
            // Progress is read as a percentage and scaled to a fraction; for example, 45 becomes
            // 0.45.
            holder.progressView.setProgress(((float) workContents.downLoadProgress / 100));
            holder.progressView.setVisibility(View.VISIBLE);
            break;
        case 3:
            if (workContents.getSubmitCount() > 0) {
                bindScore(holder,workContents);
            } else {
                bindUndoStatus(holder,workContents);
            }
            // Clearing the stored positions ends tracking, so the next bind of any row shows the
            // score or unfinished label instead of calling this method.
            workContents.childPosition = -1;
            workContents.groupPosition = -1;
            holder.progressView.showFinish();
            holder.progressView.setVisibility(View.GONE);
            break;
        case 4:
            holder.scoreView.setVisibility(View.GONE);
            holder.undoView.setVisibility(View.GONE);
            holder.progressView.showError();
            holder.progressView.setVisibility(View.VISIBLE);
            break;
        case 5:
            holder.scoreView.setVisibility(View.GONE);
            holder.undoView.setVisibility(View.GONE);
            holder.progressView.showCancel();
            holder.progressView.setVisibility(View.VISIBLE);
            break;
        case 22:
            holder.scoreView.setVisibility(View.GONE);
            holder.undoView.setVisibility(View.GONE);
            holder.progressView.showInit();
            holder.progressView.setVisibility(View.VISIBLE);
            break;
        default:
            if (workContents.getSubmitCount() > 0) {
                bindScore(holder,workContents);
            } else {
                bindUndoStatus(holder,workContents);
            }
            
            break;
        }
    }

    /**
     * Parses requirementContent as JSON. speekingtype indexes a string-array resource, and a
     * negative value hides the description. An index beyond the array, or bad JSON, lands in the
     * catch. The description is cleared and hidden when requirementContent is null or empty.
     */
    private void bindRequirement(ChildViewHolder holder,WorkContents workContents){
        String requirementContent = workContents.requirementContent;
        if (!TextUtils.isEmpty(requirementContent)) {

            String work_description = "";

            try {

                RequirementContent requirementObject = new Gson().fromJson(requirementContent, RequirementContent.class);
                CWLog.i("setRepeatCountResourceType", workContents.getResourceType());
                CWLog.i("setRepeatCountspeakType", "" + requirementObject.speekingtype);
                if (requirementObject != null) {

                    int resultID = requirementObject.speekingtype;

                    if (resultID >= 0) {
                        holder.descriptionView.setVisibility(View.VISIBLE);
                        int resId = R.array.sentence_speek_type_options;

                        // The sentence options array is used only when resourceType equals this
                        // fixed identifier; any other value selects the word options array. A null
                        // resourceType throws here and is handled by the catch.
                        if (!workContents.getResourceType().equals("992a5055-e9d0-453f-ab40-666b4d7030bb")) {
                            resId = R.array.word_speek_type_options;
                        }
                        // The counts are turned into strings so the same text can be searched for
                        // in the description to place the highlight spans.
                        String readTimes = "" + requirementObject.getReadtimes();
                        String submitCount = "" + workContents.getSubmitCount();
                        if (workContents.getSubmitCount() > 0) {
                            work_description = activity.getResources().getStringArray(resId)[resultID] + "/老师要求读" + readTimes
                                    + "次,已读" + submitCount + "次";
                        } else {
                            work_description = activity.getResources().getStringArray(resId)[resultID] + "/老师要求读" + readTimes
                                    + "次";
                        }
                        CWLog.i("readTimes", readTimes);
                        CWLog.i("work_description", work_description);
                        SpannableStringBuilder spannable_repeat_count = new SpannableStringBuilder(
                                work_description);
                        // indexOf takes the first occurrence of the required count; the spans make
                        // it red and 16dp in size, converted to pixels.
                        int readTimeIndex = work_description.indexOf(readTimes);
                        int readTimeEnd = readTimeIndex + readTimes.length();
                        spannable_repeat_count.setSpan(new ForegroundColorSpan(Color.parseColor("#ff0000")),
                                readTimeIndex, readTimeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable_repeat_count.setSpan(
                                new AbsoluteSizeSpan(DensityUtil.dpToPx(activity, 16)), readTimeIndex,
                                readTimeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        if (workContents.getSubmitCount() > 0) {
                            // lastIndexOf finds the submitted count at the end; for example, with
                            // 3 required and 3 read, indexOf finds the first 3 and lastIndexOf the
                            // second, so each number gets its own span.
                            int submitCountIndex = work_description.lastIndexOf(submitCount);
                            int submitCountEnd = submitCountIndex + submitCount.length();
                            spannable_repeat_count.setSpan(new ForegroundColorSpan(Color.parseColor("#ff0000")),
                                    submitCountIndex, submitCountEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannable_repeat_count.setSpan(
                                    new AbsoluteSizeSpan(DensityUtil.dpToPx(activity, 16)), submitCountIndex,
                                    submitCountEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        holder.descriptionView.setText(spannable_repeat_count);
                    }else{
                        holder.descriptionView.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                // Shows whatever was built before the exception; an index past the array throws
                // before work_description is assigned, so the text becomes empty.
                holder.descriptionView.setText(work_description);
                CWLog.i("cwException",e.toString());
                e.getStackTrace();
            }
        } else {
            holder.descriptionView.setText("");
            holder.descriptionView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the score view, then shows the unfinished label when workTag is 2, or when the
     * package's main JSON file exists on disk and moduleId is neither 123 nor 126; otherwise the
     * label is hidden.
     */
    private void bindUndoStatus(ChildViewHolder holder,WorkContents workContents){
        holder.scoreView.setVisibility(View.GONE);
        // The path is built from the package id and cId, and the file's presence is checked on
        // every bind.
        String path = FilePaths.getMainJsonPath(workContents.getPackageId(), workContents.getcId());
        File file = new File(path);
        //!file.exists()也表示未下载
        if (workContents.workTag == 2 || (file.exists() && workContents.getModuleId()!=126 && workContents.getModuleId()!=123)) {
            holder.undoView.setText("未完成");
            holder.undoView.setVisibility(View.VISIBLE);
        } else {
            holder.undoView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the score view and hides the ring and the unfinished label. The leading actual score
     * is styled dark grey at 15dp.
     */
    private void bindScore(ChildViewHolder holder,WorkContents workContents){
        holder.progressView.setVisibility(View.GONE);
        holder.undoView.setVisibility(View.GONE);
        holder.scoreView.setVisibility(View.VISIBLE);
        //设置分数
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(DensityUtil.dpToPx(activity, 15));
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#41403e"));
        // For moduleId 10, workStatus 16 shows a dash; otherwise both scores are rounded to whole
        // numbers.
        if (workContents.moduleId == 10) {
            if (workContents.workStatus == 16) {
                holder.scoreView.setText("-");
            } else {
                String total = "" + Math.round(workContents.actualScore);
                String score = "" + Math.round(workContents.workScore);
                // A workScore that rounds to 0 is shown as 100; for example, actualScore 87.6 with
                // workScore 0 gives 88/100分, with 88 styled.
                String scoreStr = total + "/" + (score.equals("0") || score.equals("0.00") || score.equals("0.00") ? "100" : score) + "分";
                SpannableString spannableString = new SpannableString(scoreStr);
                spannableString.setSpan(colorSpan, 0, total.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(sizeSpan, 0, total.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.scoreView.setText(spannableString);
            }
        } else if (workContents.moduleId == 15) {

            String title = "";
            // workStatus 16 shows a fixed label, a slash and the rounded workScore, with no spans.
            if (workContents.workStatus == 16) {
                String score = "" + Math.round(workContents.workScore);
                title = "评分中/" + score;
                holder.scoreView.setText(title);
            } else {
                // Both scores go through trimTrailingZeros; for example, 8.5 and 10.0 give
                // 8.5/10分. A workScore that trims to 0 drops the slash part and leaves only the
                // actual score.
                title = trimTrailingZeros(""+workContents.actualScore) + "/" + trimTrailingZeros(""+workContents.workScore) + "分";
                SpannableString ss = null;
                if (trimTrailingZeros(""+workContents.workScore).equals("0")){
                    title = trimTrailingZeros(""+workContents.actualScore) + "分";
                    ss = new SpannableString(title);
                }else{
                    ss = new SpannableString(title);
                    ss.setSpan(colorSpan, 0, (""+ trimTrailingZeros(""+workContents.actualScore)).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                ss.setSpan(colorSpan, 0, (""+ trimTrailingZeros(""+workContents.actualScore)).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(sizeSpan, 0, (""+ trimTrailingZeros(""+workContents.actualScore)).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.scoreView.setText(ss);
            }
        } else if (workContents.moduleId == 124) {
            // Same format as moduleId 15 but without the status check; for example, 7.0 and 0.0
            // give 7分.
            String title = trimTrailingZeros("" + workContents.actualScore) + "/" + trimTrailingZeros("" + workContents.workScore) + "分";
            SpannableString ss = null;
            if (trimTrailingZeros("" + workContents.workScore).equals("0")) {
                title = trimTrailingZeros("" + workContents.actualScore) + "分";
                ss = new SpannableString(title);
            } else {
                ss = new SpannableString(title);
                ss.setSpan(colorSpan, 0, ("" + trimTrailingZeros("" + workContents.actualScore)).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            ss.setSpan(colorSpan, 0, ("" + trimTrailingZeros("" + workContents.actualScore)).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(sizeSpan, 0, ("" + trimTrailingZeros("" + workContents.actualScore)).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.scoreView.setText(ss);

            // The score line is shown only for workStatus 16 or 17; bindChildView hides it at the
            // start of every bind.
            if(workContents.workStatus==16||workContents.workStatus==17){
                holder.scoreLine.setVisibility(View.VISIBLE);
            }else{
                holder.scoreLine.setVisibility(View.GONE);
            }
        }else{
            // Any other module gets an empty score text.
            holder.scoreView.setText("");
        }

    }

    private class GroupViewHolder {
        private TextView timeView;
        private TextView deadLineView;
        private View parentView;
        private ImageView arrowView;
        private View spaceView;
        private View arrowTipsView;
        private View deadLineLayout;
        private TextView tipsView;
        private TextView nameView;
    }

    /**
     * Public and static because the public updateDownloadStatus takes it as a parameter, so code
     * outside this adapter must be able to name the type.
     */
    public static class ChildViewHolder {
        public TextView titleView, descriptionView,undoView,scoreView;
        public ProgressCircleDownLoadState progressView;
        public ImageView typeIconView;
        public View scoreLine;
        public LinearLayout moreLayout;
        public LinearLayout moreMenuLayout;
    }

    /**
     * Created on each child bind and holding that bind's data, so a tap opens the menu for the row
     * as it was when last bound.
     */
    class MenuClickListener implements View.OnClickListener{

        private MyWork work;
        private WorkContents workContent;
        private final int groupPosition;
        private final int childPosition;
        private ChildViewHolder holder;

        public MenuClickListener(MyWork work, WorkContents workContent, int groupPosition, int childPosition, ChildViewHolder holder) {
            this.work = work;
            this.workContent = workContent;
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            //根据点击事件的不同，响应不同的操作
            if(v.getId() == R.id.ll_more_menu){

                // An OutOfMemoryError while showing the menu is caught and dropped, so the tap
                // does nothing instead of ending the app.
                try{
                    callback.showMoreMenu(work, workContent, holder.moreLayout, groupPosition, childPosition);
                }catch (OutOfMemoryError error){

                }
            }
        }
    }

    /**
     * Removes trailing zeros after a decimal point, then a dangling point; for example, 87.50
     * becomes 87.5 and 90.0 becomes 90. Text with no point, or with the point first such as .5, is
     * returned unchanged. The lazy pattern is anchored to the end, so it still removes every
     * trailing zero.
     */
    public static String  trimTrailingZeros(String value){
        if (value.indexOf(".") > 0) {
            //去掉多余的0
            value = value.replaceAll("0+?$", "");
            //如最后一位是.则去掉
            value = value.replaceAll("[.]$", "");
        }
        return value;
    }
}
