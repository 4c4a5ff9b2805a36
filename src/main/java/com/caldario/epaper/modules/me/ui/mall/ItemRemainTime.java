/*
 * Counts down to a promotion's end. setService turns the end time into epoch milliseconds, and
 * showRemain computes the time left, writes it into the text, shows or hides the view and returns
 * whether any time remains. The ticker reposts itself every second only while showRemain returns
 * true, so the countdown stops by itself at expiry. setService cancels any pending tick before
 * starting, and release() cancels it when the owner is done.
 */
package com.caldario.epaper.modules.me.ui.mall;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.me.bean.Service;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 促销剩余时间：服务在促销中时，每秒刷新"剩余 X天X时X分X秒"，到期后隐藏；不在促销中时不显示。
 * release() 停止计时。
 */
public class ItemRemainTime extends LinearLayout {

    private TextView remainText;
    /**
     * Epoch milliseconds of the promotion end; 0 means no countdown.
     */
    private long endTimeMillis;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (showRemain()) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public ItemRemainTime(Context context) {
        this(context, null);
    }

    public ItemRemainTime(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.item_remain_time, this, true);
        remainText = (TextView) findViewById(R.id.tv_remain_time);
        // Hidden until a service with a future end time is bound.
        setVisibility(View.GONE);
    }

    public void setService(Service service) {
        handler.removeCallbacks(ticker);
        // Reset so that binding a non-promotion service after a promotion one hides the view.
        endTimeMillis = 0;
        if (service != null && service.ispromo() && service.getPromotion() != null) {
            // String.valueOf accepts whatever type the end time has; a null object becomes "null",
            // which parseTime rejects.
            endTimeMillis = parseTime(String.valueOf(service.getPromotion().getEndTime()));
        }
        if (showRemain()) {
            handler.postDelayed(ticker, 1000);
        }
    }

    /**
     * 结束时间：纯数字按毫秒（小于 10^11 时按秒），否则按 "yyyy-MM-dd HH:mm:ss" 或 "yyyy-MM-dd"。
     */
    static long parseTime(String text) {
        // Empty or "null" yields 0, which showRemain treats as no countdown.
        if (text == null || text.length() == 0 || "null".equals(text)) {
            return 0;
        }
        text = text.trim();
        if (text.matches("\\d+")) {
            long value = Long.parseLong(text);
            // Example: a 10-digit value such as 1700000000 is below 10^11 and is taken as seconds,
            // times 1000; 13-digit millisecond values are at least 10^11 and kept as they are.
            return value < 100000000000L ? value * 1000 : value;
        }
        // Tried in order. A value with hours and minutes but no seconds fails the first two and
        // matches the third, and parse need not consume the whole text, so characters after a
        // matched prefix are ignored.
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            try {
                return new SimpleDateFormat(pattern, Locale.CHINA).parse(text).getTime();
            } catch (ParseException e) {
                // try the next form
            }
        }
        // No form matched, so the countdown stays hidden.
        return 0;
    }

    private boolean showRemain() {
        long remain = endTimeMillis - System.currentTimeMillis();
        // A missing or past end hides the view and returns false, which stops the ticker.
        if (endTimeMillis <= 0 || remain <= 0) {
            setVisibility(View.GONE);
            return false;
        }
        // Example: 90061000 ms left is 90061 s, giving 1 day, 1 hour, 1 minute and 1 second; the
        // partial second is dropped.
        long seconds = remain / 1000;
        long days = seconds / 86400;
        long hours = seconds % 86400 / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        remainText.setText(getContext().getString(R.string.promotion_remain_time, days, hours, minutes, secs));
        setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * Stops ticking but leaves the view showing its last text.
     */
    public void release() {
        handler.removeCallbacks(ticker);
    }
}
