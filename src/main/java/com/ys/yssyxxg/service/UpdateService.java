/*
 * Runs a one-shot update check when started with checkversion "1". A worker thread asks the server
 * for the newest version and compares its versionCode with the installed one. When the server's is
 * newer, it downloads the package and opens the system installer. Each path of a check ends in
 * stopSelf(startId), and any other start stops the service at once.
 */
package com.ys.yssyxxg.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.alibaba.fastjson.JSONObject;
import com.ys.yssyxxg.net.HttpPostClient;
import com.ys.yssyxxg.net.Net;
import com.ys.yssyxxg.util.TLog;

import java.io.File;

/**
 * With "checkversion" = "1": asks the server for the newest version; when it is newer than the
 * installed one, downloads it and opens the installer. Stops itself when done.
 */
public class UpdateService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service: binding gets no interface.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A null intent or any other extra value stops the service at once, without a network
        // request.
        if (intent != null && "1".equals(intent.getStringExtra("checkversion"))) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The request runs off the main thread, where onStartCommand is called.
                    checkVersion(startId);
                }
            }).start();
        } else {
            stopSelf(startId);
        }
        // START_NOT_STICKY: if the process is killed, the check is not restarted.
        return START_NOT_STICKY;
    }

    private void checkVersion(final int startId) {
        JSONObject ret = HttpPostClient.sendReqJson(Net.getCheckVersionUrl());
        // data is taken only from an answer whose type is "1"; a missing answer or another type
        // leaves it null, which ends the check.
        JSONObject data = ret != null && "1".equals(ret.getString("type")) ? ret.getJSONObject("data") : null;
        // A download starts only when the server's versionCode is strictly greater: server 12 with
        // installed 12 stops here. getIntValue gives 0 for a missing field, so such an answer
        // never downloads.
        if (data == null || data.getIntValue("versionCode") <= installedVersionCode()) {
            stopSelf(startId);
            return;
        }
        HttpPostClient.download(Net.checkAppendHost(data.getString("url")), new HttpPostClient.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(File file) {
                Intent install = new Intent(Intent.ACTION_VIEW);
                // The file is passed as the Uri from HttpPostClient.toUri with a read grant, so
                // the installer app can open it.
                install.setDataAndType(HttpPostClient.toUri(UpdateService.this, file.getAbsolutePath()),
                        "application/vnd.android.package-archive");
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(install);
                stopSelf(startId);
            }

            @Override
            public void onDownloading(int progress) {
                TLog.i("下载新版本: " + progress + "%");
            }

            @Override
            public void onDownloadFailed(Exception e) {
                TLog.i("下载新版本失败: " + e);
                stopSelf(startId);
            }
        });
    }

    private int installedVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package counts as the highest version, so no update is offered then.
            return Integer.MAX_VALUE;
        }
    }
}
