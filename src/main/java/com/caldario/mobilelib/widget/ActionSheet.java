/*
 * A bottom-aligned dialog whose rows are rebuilt from scratch whenever the items, the listeners or
 * a color change, so the setters can run in any order, before or after show. Row i gets listener i
 * when one exists. Extra listeners are ignored, and a row without a listener does nothing when
 * clicked.
 */
package com.caldario.mobilelib.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的选项列表。最后一项视为“取消”, 用取消色显示, 其余用选项色。
 * 点击某项调用同位置的监听(传入该项的 TextView); 是否关闭由监听决定。
 */
public class ActionSheet extends Dialog {

    private final LinearLayout container;

    /**
     * Both lists are kept as passed, not copied. Later changes to them appear only after the next
     * rebuild.
     */
    private List<String> items = new ArrayList<String>();

    private List<? extends View.OnClickListener> listeners = new ArrayList<View.OnClickListener>();

    /**
     * Default color for ordinary rows; the cancel row defaults to gray.
     */
    private int itemTextColor = 0xFF2DB36B;

    private int cancelTextColor = Color.GRAY;

    public ActionSheet(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.WHITE);
        setContentView(container);
        Window window = getWindow();
        // The transparent window background and the full-width WRAP_CONTENT layout let the white
        // container sit along the bottom edge.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        setCanceledOnTouchOutside(true);
    }

    public void setItems(List<String> items) {
        this.items = items == null ? new ArrayList<String>() : items;
        rebuild();
    }

    /**
     * 各项的点击监听, 与 setItems 的顺序一一对应
     */
    public void setListeners(List<? extends View.OnClickListener> listeners) {
        this.listeners = listeners == null ? new ArrayList<View.OnClickListener>() : listeners;
        rebuild();
    }

    public void setItemClickListeners(List<? extends View.OnClickListener> listeners) {
        setListeners(listeners);
    }

    public void setItemListeners(List<? extends View.OnClickListener> listeners) {
        setListeners(listeners);
    }

    /**
     * 选项(除最后一项外)的文字颜色
     */
    public void setItemTextColor(int color) {
        itemTextColor = color;
        rebuild();
    }

    public void setPrimaryTextColor(int color) {
        setItemTextColor(color);
    }

    public void setHighlightColor(int color) {
        setItemTextColor(color);
    }

    /**
     * 最后一项(取消)的文字颜色
     */
    public void setCancelTextColor(int color) {
        cancelTextColor = color;
        rebuild();
    }

    public void setSecondaryTextColor(int color) {
        setCancelTextColor(color);
    }

    public void setNormalColor(int color) {
        setCancelTextColor(color);
    }

    private void rebuild() {
        container.removeAllViews();
        Context context = getContext();
        // The row height is 50 dp, truncated: at density 2.75 that is 137 px.
        int height = (int) (50 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < items.size(); i++) {
            TextView item = new android.widget.Button(context); // listeners read the item as a Button
            item.setText(items.get(i));
            item.setGravity(Gravity.CENTER);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            // A lone item is not treated as cancel. With one item it gets itemTextColor; with
            // three, only index 2 gets cancelTextColor.
            boolean last = i == items.size() - 1 && items.size() > 1;
            item.setTextColor(last ? cancelTextColor : itemTextColor);
            if (i < listeners.size() && listeners.get(i) != null) {
                item.setOnClickListener(listeners.get(i));
            }
            // A 1 px divider goes before every row except the first, so n rows get n-1 dividers.
            if (i > 0) {
                View line = new View(context);
                line.setBackgroundColor(0xFFE0E0E0);
                container.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            container.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
    }
}
