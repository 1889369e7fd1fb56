/*
 * An activity that shows the page named by the "url" intent extra in a WsWebView under a native
 * title bar. Other code drives that bar through setTitle, setRightText, updateProcess and the
 * status-bar colour methods, and reaches the live screen through getInstance. onActivityResult
 * collects the results of several launches: web file choosers, QR scans started by scan or
 * scanStr, and UnionPay payments started by uppay. Each launch first stores its callback in a
 * field, and the result handler reads that field later. onCreate must read the url before
 * fillContent, and must find the views before initEvent, which checks them for null.
 */
package com.ys.yssyxxg.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.leaf.library.StatusBarUtil;
import com.unionpay.UPPayAssistEx;
import com.xys.libzxing.zxing.activity.CaptureActivity;
import com.ys.yssyxxg.R;
import com.ys.yssyxxg.WsApplication;
import com.ys.yssyxxg.net.Net;
import com.ys.yssyxxg.ui.base.BaseFragmentUI;
import com.ys.yssyxxg.ui.base.IPayCallback;
import com.ys.yssyxxg.ui.web.InjectedChromeClient;
import com.ys.yssyxxg.ui.web.JsCallback;
import com.ys.yssyxxg.ui.web.WsWebView;
import com.ys.yssyxxg.util.FileAccessor;
import com.ys.yssyxxg.util.StringUtils;

import java.io.File;
import java.util.Set;

public class ChildUI extends BaseFragmentUI {
    /**
     * Set from the intent by initParams and read by fillContent; onDestroy sets it back to null.
     */
    String url = "";
    public WsWebView webView;
    public TextView titleTv;
    public ProgressBar progressBar = null;
    public TextView rightTv;
    public ImageView rightImg;
    public View topPanel;

    //<editor-fold desc="实例">
    private static ChildUI instance;

    /**
     * Returns the most recently created or resumed ChildUI, or null once that one has been
     * destroyed.
     */
    public static ChildUI getInstance() {
        return instance;
    }

    //</editor-fold>

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimary));
        // Runs before fillContent, which calls contains on url.
        initParams();
        instance = this;
        // Runs before initEvent so that rightTv and rightImg are already looked up when their
        // listeners are attached.
        initViews();
        initEvent();
        // Loads the real page after initViews has loaded the login URL, so this later call
        // replaces it.
        fillContent();
    }

    /**
     * Color.parseColor throws IllegalArgumentException for text it cannot parse, such as a missing
     * leading '#'.
     */
    public void setTopColor(String colorStr) {
        StatusBarUtil.setColor(this, Color.parseColor(colorStr));
    }

    public void setLightMode() {
        //注意要在setColor(Activity activity, @ColorInt int color)方法执行之后再执行此方法
        StatusBarUtil.setLightMode(this);
    }

    public void setDarkMode() {
        //注意要在setColor(Activity activity, @ColorInt int color)方法执行之后再执行此方法
        StatusBarUtil.setDarkMode(this);
    }

    public void initParams() {
        url = getIntent().getStringExtra("url");
    }

    public String getUrl() {
        return url;
    }

    public void initEvent() {
        findViewById(R.id.return_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChildUI.this.finish();
            }
        });
        findViewById(R.id.return_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChildUI.this.finish();
            }
        });

        // The layout may leave out either right-hand control, so each listener is attached only if
        // findViewById found it.
        if (rightTv != null) {
            rightTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both right-hand controls call the same global rightBtnClick function of the
                    // loaded page, so the page must define it.
                    webView.loadUrl("javascript:rightBtnClick()");
                }
            });
        }
        if (rightImg != null) {
            rightImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.loadUrl("javascript:rightBtnClick()");
                }
            });
        }
    }

    /**
     * Hides the title bar when the url contains any key of Net.noTitleListMap as a substring. For
     * example, a key "pay" hides it for ".../pay/index.html". The map's values are not read.
     */
    public void fillContent() {
        boolean margin = false;
        Set<String> set = Net.noTitleListMap.keySet();
        for (String key : set) {
            if (url.contains(key)) {
                margin = true;
                break;
            }
        }
        if (margin) {
            topPanel.setVisibility(View.GONE);
        }
        webView.loadUrl(url);
    }

    public void setTitle(String title) {
        if (titleTv != null && title != null) {
            titleTv.setText(title);
        }
    }

    /**
     * Sentinel passed to setRightText that swaps the text button for the search icon.
     */
    public final static String searchicon = "searchicon";

    /**
     * With the searchicon sentinel and an image view present, the icon is shown and the text
     * hidden. Without an image view the sentinel falls through and is shown as plain text. A null
     * text hides and clears the text button.
     */
    public void setRightText(String text) {
        if (searchicon.equals(text)) {
            if (rightImg != null) {
                rightImg.setVisibility(View.VISIBLE);
                rightImg.setImageResource(R.drawable.icon_header_search);
                if (rightTv != null) {
                    rightTv.setVisibility(View.GONE);
                }
                return;
            }
        }
        // Any call that is not a successful icon switch hides the icon.
        if (rightImg != null) {
            rightImg.setVisibility(View.GONE);
        }
        if (rightTv != null) {
            if (text != null) {
                rightTv.setVisibility(View.VISIBLE);
                rightTv.setText(text);
            } else {
                rightTv.setVisibility(View.GONE);
                rightTv.setText("");
            }
        }
    }

    /**
     * Values from 2 to 89 show the bar and set it, and 100 or more hides it. Values of 1 or less
     * and from 90 to 99 only set the progress and leave the visibility as it was. For example, 50
     * shows the bar at half, 95 moves it without showing it, and 100 hides it.
     */
    public void updateProcess(int progress) {
        if (progressBar != null) {
            if ((progress > 1) && (progress < 90)) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
            } else if (progress > 99) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setProgress(progress);
            }
        }
    }

    public void initViews() {
        webView = findViewById(R.id.main_webview);
        // This first load is replaced when fillContent loads the url.
        webView.loadUrl(Net.getLoginUrl());
        topPanel = findViewById(R.id.top_panel);
        titleTv = findViewById(R.id.title_tv);
        progressBar = findViewById(R.id.progress_bar);
        rightTv = findViewById(R.id.right_tv);
        rightImg = findViewById(R.id.right_img);

        // Two chooser paths exist: the legacy single-Uri callback, opened with dialog mode 0, and
        // the Uri-array callback, opened with mode 1 and the WebView's chooser params.
        // onActivityResult completes each callback and clears it.
        webView.setOpenFileChooserCallBack(new InjectedChromeClient.OpenFileChooserCallBack() {
            public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg,
                                                String acceptType) {
                mUploadMsg = uploadMsg;
                showSelectPictrueDialog(0, null);
            }

            public void showFileChooserCallBack(ValueCallback<Uri[]> filePathCallback,
                                                WebChromeClient.FileChooserParams fileChooserParams) {
                // Completes any earlier array request with null before keeping the new one, so a
                // previous chooser is not left without an answer.
                if (mUploadMsgs != null) {
                    mUploadMsgs.onReceiveValue(null);
                }
                mUploadMsgs = filePathCallback;
                showSelectPictrueDialog(1, fileChooserParams);
            }

        });
        // Downloads are not saved in the app. The link goes to whichever external app handles
        // ACTION_VIEW for it, and the url parameter here hides the field of the same name.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Makes the screen that is currently in front the one getInstance returns when several
        // ChildUI screens are stacked.
        instance = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        url = null;
        // Clears the static reference only if it still points here, so destroying an older screen
        // leaves a newer one reachable.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Set by scan and used when request 1003 comes back.
     */
    JsCallback jsCallback = null;

    /**
     * The permission request does not wait for an answer, and the scanner starts at once. Its
     * result returns with request code 1003.
     */
    public void scan(JsCallback jsCallback) {
        this.jsCallback = jsCallback;
        requestPermissions();
        startActivityForResult(new Intent(this, CaptureActivity.class), 1003);
    }

    /**
     * Name of a page function that receives the scan text when request 1004 comes back.
     */
    String jsCallbackFn = null;

    public void scanStr(String jsCallbackFn) {
        this.jsCallbackFn = jsCallbackFn;
        requestPermissions();
        startActivityForResult(new Intent(this, CaptureActivity.class), 1004);
    }

    public void requestPermissions() {
        // The answer to this request goes to onRequestPermissionsResult, not onActivityResult. Its
        // code 100 is separate from the activity result code 100.
        ActivityCompat.requestPermissions(ChildUI.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.VIBRATE}, 100);
    }

    /**
     * Set by uppay and called from onActivityResult when the returned data carries a pay_result
     * extra.
     */
    private IPayCallback payCallback;

    public IPayCallback getPayCallback() {
        return payCallback;
    }

    private static final String TN_URL_01 = "http://101.231.204.84:8091/sim/getacptn";
    private final String mMode = "01";

    public void uppay(String tn, IPayCallback payCallback) {
        this.payCallback = payCallback;
        // The payment result arrives in onActivityResult as the "pay_result" string extra.
        UPPayAssistEx.startPay(this, null, null, tn, "00");
    }

    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 0 cancels a pending chooser with null and returns. Only the legacy callback is
        // cleared if both are set. If neither is set, the code continues on through the rest of
        // the method.
        if (requestCode == 0) {
            if (mUploadMsg != null) {
                mUploadMsg.onReceiveValue(null);
                mUploadMsg = null;
                return;
            }
            if (mUploadMsgs != null) {
                mUploadMsgs.onReceiveValue(null);
                mUploadMsgs = null;
                return;
            }
        }

        // Codes 100 and 101 answer the array chooser and the legacy chooser respectively.
        switch (requestCode) {
            case 102:
                takePictureFromCamera();
                break;
            case 100:
                // Array choosers exist only from Lollipop on, so older devices skip delivery here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (mUploadMsgs == null) {
                        return;
                    }
                    mUploadMsgs.onReceiveValue(WebChromeClient.FileChooserParams
                            .parseResult(resultCode, data));
                    mUploadMsgs = null;
                }
                break;
            case 101:
                if (mUploadMsg == null) {
                    return;
                }
                // A cancelled or empty pick is delivered as null so the page's file input is still
                // answered.
                Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
                mUploadMsg.onReceiveValue(result);
                mUploadMsg = null;
                break;
            default:
                break;
        }

        // Runs for every request code whose data is not null, so pay_result is checked even on
        // scan or photo results.
        if (data != null) {
            String payResult = data.getStringExtra("pay_result");
            String statusString = "";
            int statusCode = 0;
            // "success" maps to 1, "fail" to 0 and "cancel" to -1, ignoring case. Any other
            // non-empty value keeps code 0 with an empty message.
            if (StringUtils.isNotEmpty(payResult)) {
                if (payResult.equalsIgnoreCase("success")) {
                    statusString = "支付成功！";
                    statusCode = 1;
                } else if (payResult.equalsIgnoreCase("fail")) {
                    statusString = "支付失败！";
                    statusCode = 0;
                } else if (payResult.equalsIgnoreCase("cancel")) {
                    statusString = "用户取消了支付";
                    statusCode = -1;
                }
            }
            // Fires whenever the extra is present, even when it is empty.
            if (payCallback != null && payResult != null) {
                payCallback.result(statusCode, statusString);
            }
            // Request codes other than 1003 and 1004 reach doPhoto here, including 100 to 102 when
            // they have not returned earlier.
            if (resultCode == RESULT_OK) {
                if (requestCode == 1003) {
                    String resultStr = data.getExtras().getString("result");
                    if (jsCallback != null) {
                        try {
                            jsCallback.apply(resultStr);
                        } catch (JsCallback.JsCallbackException e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                }
                if (requestCode == 1004) {
                    String resultStr = data.getExtras().getString("result");
                    if (jsCallbackFn != null) {
                        if (webView != null) {
                            webView.callFunction(jsCallbackFn, resultStr);
                        }
                    }
                    return;
                }
                doPhoto(requestCode, data, webView);
            }
        }
    }


    /**
     * Absolute path of the file the camera was asked to write to, stored by handleTackPicture.
     */
    String mFilePath = "";

    /**
     * Opens the system camera and asks it to write to the file from FileAccessor. Nothing happens
     * when external storage is unavailable. The result comes back with request code 12.
     */
    private void handleTackPicture() {
        if (!FileAccessor.isExistExternalStore()) {
            return;
        }
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        File file = FileAccessor.getTackPicFilePath();
        Uri fileUri = null;
        if (file != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fileUri = FileProvider.getUriForFile(WsApplication.getInstance()
                        , WsApplication.getInstance().getPackageName() + ".fileprovider"
                        , file
                );
            } else {
                fileUri = Uri.fromFile(file);
            }
            if (fileUri != null) {
                i.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            }
            // Set even if no Uri was built, so it always names the file that was requested.
            mFilePath = file.getAbsolutePath();
        }
        i.putExtra("return-data", true);
        // 调用系统相机
        startActivityForResult(i, 12);
    }


}
