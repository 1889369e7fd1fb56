/*
 * Shares a title, a text and a link through Android's system share chooser.
 */
package com.ys.yssyxxg.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ys.yssyxxg.ui.web.WsWebView;

public class ShareSdkUtil {

    /**
     * Shares title, content and link through the system share sheet.
     */
    public static void showShareV2(WsWebView webView, Context context, String title, String content, String linkUrl, String imgUrl, String outLinkUrl) {
        // A plain-text ACTION_SEND carries the subject and body; the chooser lets the user pick
        // the target app.
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, content + "\n" + linkUrl);
        Intent chooser = Intent.createChooser(send, title);
        // Starting an activity from a context that is not an Activity, such as the Application,
        // needs FLAG_ACTIVITY_NEW_TASK or Android refuses it.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
