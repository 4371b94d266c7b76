/*
 * Shows a bottom share dialog with three share buttons and a cancel button. The three click
 * listeners are stored statically through the instance setters and attached when showDialog
 * inflates the layout. They must therefore be set before showDialog: changing them later does not
 * affect a dialog already shown, and one not yet set is attached as null. isQRCode false hides the
 * QR-code button, and cancel and dismiss() both close the last dialog shown.
 */
package com.elvavio.jxm.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.elvavio.jxm.R;

public class ShareUtil {

    private static Dialog dialog;
    private static ShareUtil instance;
    private static View.OnClickListener wx;
    private static View.OnClickListener wxCircle;
    private static View.OnClickListener wxQRCode;

    private ShareUtil() {
    }

    public static ShareUtil getInstance() {
        if (instance == null) {
            instance = new ShareUtil();
        }
        return instance;
    }

    public void setWx(View.OnClickListener listener) {
        wx = listener;
    }

    public void setWxCircle(View.OnClickListener listener) {
        wxCircle = listener;
    }

    public void setWxQRCode(View.OnClickListener listener) {
        wxQRCode = listener;
    }

    public static void showDialog(Activity context, boolean isQRCode) {

        View view = context.getLayoutInflater().inflate(R.layout.pop_share, null);
        initPopShare(view);
        if (!isQRCode) {
            view.findViewById(R.id.pop_share_btn_qrCode).setVisibility(View.GONE);
        }
        dialog = new Dialog(context, R.style.TransparentFrameWindowStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // 设置显示动画
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.Main_Menu_AnimStyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // The window sits at x 0 and y equal to the display height, spans the full width with
        // wrapped height, and is dismissed by a touch outside it.
        wl.y = context.getWindowManager().getDefaultDisplay().getHeight();
        // 满屏
        wl.width = ViewGroup.LayoutParams.FILL_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // 设置显示位置
        dialog.onWindowAttributesChanged(wl);
        // 设置点击外围解散
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private static void initPopShare(View view) {
        //Cancel
        view.findViewById(R.id.pop_share_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        //WX Send Message
        view.findViewById(R.id.pop_share_btn_wx).setOnClickListener(wx);

        //WX Circle
        view.findViewById(R.id.pop_share_btn_wxCode).setOnClickListener(wxCircle);

        //WX QRCode
        view.findViewById(R.id.pop_share_btn_qrCode).setOnClickListener(wxQRCode);
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
