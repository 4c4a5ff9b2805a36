/*
 * Popup menu with one text row per title, dropped below an anchor view. showAsDropDown rebuilds
 * the rows and the PopupWindow on every call. A row click dismisses the popup and then reports the
 * row's index and text to the listener.
 */
package com.caldario.mobilelib.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 标题下方弹出的菜单, 每项一行文字。
 */
public class RelationMenu2 {

    public interface OnMenuClickListener {
        /**
         * @param position 被点击的菜单项序号
         * @param title    菜单项文字
         */
        void onMenuClick(int position, String title);
    }

    private final Context context;

    /**
     * Never null; setTitles turns null into an empty array so showAsDropDown can rely on length.
     */
    private String[] titles = new String[0];

    private OnMenuClickListener listener;

    /**
     * Most recently created popup; null until the first showAsDropDown.
     */
    private PopupWindow popup;

    public RelationMenu2(Context context) {
        this.context = context;
    }

    public void setTitles(String[] titles) {
        this.titles = titles == null ? new String[0] : titles;
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        this.listener = listener;
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    /**
     * Does nothing if the menu was never shown or is already closed.
     */
    public void dismiss() {
        if (isShowing()) {
            popup.dismiss();
        }
    }

    public void showAsDropDown(View anchor) {
        // With no titles nothing is shown and any previous popup is left as it was.
        if (titles.length == 0) {
            return;
        }
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < titles.length; i++) {
            // Copied into a final local so each row's listener keeps its own index.
            final int position = i;
            final TextView item = new TextView(context);
            item.setText(titles[i]);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            item.setTextColor(Color.BLACK);
            item.setPadding(pad, pad, pad, pad);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissed first so the listener sees a closed menu; the title is read from
                    // the array at click time.
                    dismiss();
                    if (listener != null) {
                        listener.onMenuClick(position, titles[position]);
                    }
                }
            });
            list.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // A focusable popup, together with a background drawable and outside-touchable, lets a
        // touch outside close it.
        popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setOutsideTouchable(true);
        popup.showAsDropDown(anchor);
    }
}
