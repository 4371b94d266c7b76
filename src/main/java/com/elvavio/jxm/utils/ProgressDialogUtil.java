/*
 * Shows and hides one app-wide waiting dialog through a static reference, so at most one dialog is
 * tracked at a time.
 */
package com.elvavio.jxm.utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.elvavio.jxm.R;

public class ProgressDialogUtil {
    private static ProgressDialog mProgressDialog;

    // 显示等待对话框 如果已存在先关闭
    public static void show(Context context, boolean cancelable) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setCancelable(cancelable);
        mProgressDialog.show();
        // The custom layout replaces the dialog's default content after it is first shown.
        mProgressDialog.setContentView(R.layout.common_progress_dialog);
        mProgressDialog.show();
    }

    // 关闭对话框
    public static void close() {
        // The reference is cleared also when the dialog was already dismissed or cancelled.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }
}
