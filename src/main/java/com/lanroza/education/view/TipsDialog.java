/*
 * Dialog in the app's dialog style that can only be built through the factory. The factory sets
 * the given layout before returning, so callers can look up views at once.
 */
package com.lanroza.education.view;

import android.app.Dialog;
import android.content.Context;

import com.lanroza.education.R;

/**
 * 显示指定布局的提示对话框
 */
public class TipsDialog extends Dialog {

    private TipsDialog(Context context) {
        super(context, R.style.dialog);
    }

    public static TipsDialog createTipsDialog(Context context, int layoutId) {
        TipsDialog dialog = new TipsDialog(context);
        dialog.setContentView(layoutId);
        return dialog;
    }
}
