/*
 * Base activity for the app's screens. Each screen registers with WsApplication on create and is
 * removed on destroy, so the application can finish every open screen. It also owns one loading
 * dialog, reused across calls, and shows toasts through ToastUtil.
 */
package com.ys.yssyxxg.ui.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ProgressBar;

import com.ys.yssyxxg.WsApplication;
import com.ys.yssyxxg.util.ToastUtil;

/**
 * Base screen: registers with the application (so a crash can close it), a loading dialog and
 * toasts.
 */
public class BaseUI extends FragmentActivity {
    private Dialog customDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WsApplication.getInstance().registerActivity(this);
    }

    @Override
    protected void onDestroy() {
        // The dialog is closed before the activity goes, since a dialog left showing on a
        // destroyed activity leaks its window.
        dismissCustomDialog();
        WsApplication.getInstance().finishActivity(this);
        super.onDestroy();
    }

    public void showCustomDialog() {
        if (customDialog == null) {
            // Built once, on first use; later calls reuse it.
            customDialog = new AlertDialog.Builder(this)
                    .setMessage("加载中...")
                    .setView(new ProgressBar(this))
                    .setCancelable(false)
                    .create();
        }
        // Showing a dialog on a finishing activity can fail, so it is skipped then.
        if (!isFinishing()) {
            customDialog.show();
        }
    }

    public void dismissCustomDialog() {
        if (customDialog != null && customDialog.isShowing()) {
            customDialog.dismiss();
        }
    }

    public void showToastMsg(String msg) {
        ToastUtil.show(msg);
    }
}
