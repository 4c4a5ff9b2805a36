package com.caldario.mobilelib.widget;

import android.content.Context;

/**
 * 带标题、消息与确定/取消按钮的提示框, 与 {@link AlertDialogBuilder} 相同。
 */
public class PromptDialog extends AlertDialogBuilder {

    public PromptDialog(Context context) {
        super(context);
    }
}
