package com.ys.yssyxxg;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ys.yssyxxg.ui.ErrorUI;
import com.ys.yssyxxg.util.TLog;

/**
 * The default uncaught-exception handler: logs the crash, closes the open screens, shows ErrorUI
 * with the exception's message and ends the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Context context;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        TLog.i("crash on " + thread.getName() + ": " + Log.getStackTraceString(ex));
        WsApplication.getInstance().finishAll();
        Intent intent = new Intent(context, ErrorUI.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("errormsg", ex.getMessage());
        context.startActivity(intent);
        // the crashed process cannot show ErrorUI: the system starts it in a new process
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
