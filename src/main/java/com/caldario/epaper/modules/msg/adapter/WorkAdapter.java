/*
 * Feeds an ExpandableListView with one group row per MyWork and one child row per entry in that
 * work's content list. Group rows show the publish date, name, message and deadline, turning the
 * stored second timestamps into milliseconds before formatting. Child rows show the resource name,
 * a done or not-done label chosen by submit count, and the score only when done. Rows are reused
 * through convertView, and all text goes through setText.
 */
package com.caldario.epaper.modules.msg.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.me.bean.MyWork;
import com.caldario.epaper.modules.me.bean.WorkContents;
import com.caldario.epaper.modules.msg.util.DateFormatUtil;

import java.util.List;

/**
 * A work (group: name, message, dates) with its contents (children: resource name, state).
 */
public class WorkAdapter extends BaseExpandableListAdapter {

    private final Activity activity;
    /**
     * Held by reference, so changes made by the caller show only after notifyDataSetChanged.
     */
    private final List<MyWork> works;

    public WorkAdapter(Activity activity, List<MyWork> works) {
        this.activity = activity;
        this.works = works;
    }

    @Override
    public int getGroupCount() {
        // A null list gives no groups.
        return works == null ? 0 : works.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<WorkContents> contents = works.get(groupPosition).getWorkContents();
        // A null content list gives a group with no children.
        return contents == null ? 0 : contents.size();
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
        // Ids are plain positions, which is why hasStableIds returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_home_work_group_layout, null);
        }
        MyWork work = works.get(groupPosition);
        // Multiplying by 1000L yields a long even if the stored seconds are an int, avoiding int
        // overflow.
        setText(convertView, R.id.item_my_group_time_tv, DateFormatUtil.formatDate(work.getPublishDate() * 1000L));
        setText(convertView, R.id.tv_teacher_homework_name, "作业名称：  " + work.getWorkName());
        setText(convertView, R.id.tv_teacher_homework_tips, "作业留言：  "
                + (work.getWorkMessage() == null ? "" : work.getWorkMessage()));
        setText(convertView, R.id.tv_homework_dead_line, "截止时间：  "
                + DateFormatUtil.formatDate(work.getEffectiveDate() * 1000L));
        View space = convertView.findViewById(R.id.item_my_group_space);
        if (space != null) {
            // The first group hides its spacer so there is no gap above the top of the list.
            space.setVisibility(groupPosition == 0 ? View.GONE : View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_home_work_child_layout, null);
        }
        WorkContents content = (WorkContents) getChild(groupPosition, childPosition);
        setText(convertView, R.id.tv_work_child_name, content.getResourceName());
        // Example: a submit count of 0 shows 未完成 with a blank score; any count above 0 shows 已完成
        // and the actual score.
        setText(convertView, R.id.tv_undo_work, content.getSubmitCount() > 0 ? "已完成" : "未完成");
        setText(convertView, R.id.tv_score, content.getSubmitCount() > 0
                ? String.valueOf(content.getActualScore()) : "");
        return convertView;
    }

    private static void setText(View parent, int id, String text) {
        View v = parent.findViewById(id);
        // Skips ids the layout lacks or that are not TextViews, and turns null text into an empty
        // string.
        if (v instanceof TextView) {
            ((TextView) v).setText(text == null ? "" : text);
        }
    }
}
