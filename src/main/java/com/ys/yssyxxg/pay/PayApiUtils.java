/*
 * Builds an Alipay order string from the order fields and runs the blocking payment on a new
 * thread. It then hands the result map's "resultStatus" entry to the callback on the UI thread
 * through TaskExecutor. encode makes every field URL-safe first.
 */
package com.ys.yssyxxg.pay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.ys.yssyxxg.ui.web.IWebCallback;
import com.ys.yssyxxg.util.TaskExecutor;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class PayApiUtils {

    /**
     * Pays the order through Alipay off the main thread and hands the result status to callback
     * on the main thread.
     */
    public static void payByAlipay(final Activity activity, String orderNo, String fee, String title, String desc, String notifyurl, final IWebCallback callback) {
        // Each value is URL-encoded as UTF-8 and joined as key=value pairs with '&'; a null field
        // becomes an empty value, so its key (e.g. "notify_url=") is still sent.
        final String orderInfo = "out_trade_no=" + encode(orderNo) + "&total_amount=" + encode(fee)
                + "&subject=" + encode(title) + "&body=" + encode(desc) + "&notify_url=" + encode(notifyurl);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the payment ends, which is why it runs on its own thread and
                // not the caller's.
                final Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                TaskExecutor.runTaskOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.callback(result.get("resultStatus"));
                    }
                });
            }
        }).start();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this is not expected; it is
            // rethrown unchecked so callers need no try.
            throw new IllegalStateException(e);
        }
    }
}
