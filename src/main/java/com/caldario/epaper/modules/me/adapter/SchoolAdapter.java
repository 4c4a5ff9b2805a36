/*
 * Lists schools with a check box in each row, checked only in the row equal to the selected
 * school. toggleSchool flips the selection for a school in the list and then refreshes.
 * setSelectedSchool changes the selection without a refresh, so the caller must call
 * notifyDataSetChanged afterwards for the boxes to update. The list passed in is shared and is
 * changed in place by addSchools and clearSchools.
 */
package com.caldario.epaper.modules.me.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.me.bean.SchoolDetail;
import com.caldario.mobilelib.utils.ViewHolder;

import java.util.List;

/**
 * 学校选择Adapter
 * 
 */
public class SchoolAdapter extends BaseAdapter {
    private Context context;
    private List<SchoolDetail> schools;
    /**
     * At most one school is selected; null means none, and rows are matched with equals.
     */
    private SchoolDetail selectedSchool;

    public SchoolAdapter(Context context, List<SchoolDetail> schools, SchoolDetail selectedSchool) {
        this.context = context;
        this.schools = schools;
        this.selectedSchool = selectedSchool;
    }

    public int getCount() {
        return schools != null ? schools.size() : 0;
    }

    public Object getItem(int position) {
        return schools.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View v, ViewGroup parent) {
        if (v == null)
            v = View.inflate(context, R.layout.adapter_choose_school, null);

        CheckBox cb = ViewHolder.get(v, R.id.chooseSchoolBox);
        TextView name = ViewHolder.get(v, R.id.chooseSchoolTV);
        SchoolDetail school = (SchoolDetail) getItem(position);
        // Each bind sets the box one way or the other, so a recycled row never keeps an old check.
        if (selectedSchool != null)
            if (selectedSchool.equals(school)) {
                cb.setChecked(true);
            } else {
                cb.setChecked(false);
            }
        else
            cb.setChecked(false);
        name.setText(school.getSchoolName());

        return v;
    }

    /**
     * 添加学校列表
     */
    public void addSchools(List<SchoolDetail> schools) {
        // A null list means the added schools are dropped.
        if (this.schools != null) {
            this.schools.addAll(schools);
            notifyDataSetChanged();
        }
    }

    public void clearSchools() {
        if (schools == null || schools.isEmpty())
            return;
        schools.clear();
        notifyDataSetChanged();
    }

    public void setSelectedSchool(SchoolDetail selectedSchool) {
        this.selectedSchool = selectedSchool;
    }

    public void toggleSchool(SchoolDetail school) {
        if (school != null && schools != null) {
            int position = schools.indexOf(school);
            // Example: with A selected, toggling A clears the selection and toggling B selects B;
            // a school not in the list leaves the selection as it is.
            if (position != -1) {
                if (selectedSchool != null && selectedSchool.equals(school))
                    selectedSchool = null;
                else
                    selectedSchool = school;

            }
            // The list is refreshed even when the school was not found.
            notifyDataSetChanged();
        }
    }

    public SchoolDetail getSelectedSchool() {
        return selectedSchool;
    }
}
