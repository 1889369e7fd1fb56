/*
 * Links page file inputs to picture picking, camera capture and uploads. showSelectPictrueDialog
 * offers a gallery pick, and takePictureFromCamera starts a capture. doPhoto gets a result's
 * request code and does one of two things. It may upload the picture through ImgUploadTask to
 * WsApplication.uploadFileUrl and pass the server's answer to the page function named by
 * WsApplication.uploadCallback. Or it may hand the result to the waiting mUploadMsgs or
 * mUploadMsg. Each path that answers a callback field clears it, so a waiting callback is answered
 * at most once.
 */
package com.ys.yssyxxg.ui.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.Toast;

import com.ys.yssyxxg.WsApplication;
import com.ys.yssyxxg.net.HttpPostClient;
import com.ys.yssyxxg.ui.web.WsWebView;
import com.ys.yssyxxg.ui.widget.ActionSheet;
import com.ys.yssyxxg.util.FileAccessor;
import com.ys.yssyxxg.util.ImgUploadTask;
import com.ys.yssyxxg.util.PickImgUtils;
import com.ys.yssyxxg.util.StringUtils;
import com.ys.yssyxxg.util.TLog;

import java.io.File;

/**
 * Base of the web screens: the page's waiting file-chooser callbacks and the picture sources.
 */
public class BaseFragmentUI extends BaseUI {
    /** Waiting file chooser of the old WebView callback (request 101). */
    public ValueCallback<Uri> mUploadMsg;
    /** Waiting file chooser of onShowFileChooser (request 100). */
    public ValueCallback<Uri[]> mUploadMsgs;

    /**
     * "从相册选择" picks an image for result 100 (type 1) or 101 (type 0); a cancel hands null to
     * the waiting callback, so the page is never left waiting.
     */
    public void showSelectPictrueDialog(final int type, WebChromeClient.FileChooserParams params) {
        // The sheet is shown through this activity's fragment manager; the listener below handles
        // both a choice and a cancel.
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles("从相册选择")
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        // type 1 maps to request 100, which doPhoto answers through the Uri[]
                        // callback; anything else maps to 101, the single-Uri callback.
                        startActivityForResult(intent, type == 1 ? 100 : 101);
                    }

                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                        // After a choice, the callbacks stay waiting for the activity result; only
                        // a cancel answers them here.
                        if (!isCancel) {
                            return;
                        }
                        if (mUploadMsg != null) {
                            // A null answer tells the page that no file was chosen, so the page is
                            // not left waiting.
                            mUploadMsg.onReceiveValue(null);
                            mUploadMsg = null;
                        }
                        if (mUploadMsgs != null) {
                            mUploadMsgs.onReceiveValue(null);
                            mUploadMsgs = null;
                        }
                    }
                }).show();
    }

    /**
     * Camera capture into a new picture file, whose path is kept in WsApplication.camearPath
     * (request 1).
     */
    public void takePictureFromCamera() {
        // Without external storage there is nowhere to write the capture, so nothing starts and no
        // result comes back.
        if (!FileAccessor.isExistExternalStore()) {
            return;
        }
        File file = FileAccessor.getTackPicFilePath();
        // The path is kept in the application so doPhoto can find the captured file when request 1
        // returns.
        WsApplication.camearPath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The camera writes the full picture to this Uri; the read and write grant flags let the
        // camera app use it.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, HttpPostClient.toUri(this, file.getAbsolutePath()));
        startActivityForResult(intent, 1);
    }

    /**
     * 结果处理
     *
     * @param requestCode 请求码
     * @param data        数据
     * @param webView     上传结果回调的页面
     */
    public void doPhoto(int requestCode, Intent data, final WsWebView webView) {
        // Request 0: the picture arrives as a Uri in data; its bytes are read and uploaded.
        if (requestCode == 0) {  // 相册数据
            if (data == null) {
                Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
                return;
            }
            Uri uri = data.getData();
            if (uri != null) {
                try {
                    // The whole image is read into memory before the upload; a read failure lands
                    // in the catch below and nothing is uploaded.
                    byte[] bytes = PickImgUtils.getURIBytes(getContentResolver(), uri);
                    // Upload target, extra parameters and page function are copied into finals
                    // now, so the task uses these values even if the application fields change
                    // during the upload.
                    final String url = WsApplication.uploadFileUrl;
                    final String param = WsApplication.uploadParams;
                    final String fn = WsApplication.uploadCallback;
                    new ImgUploadTask(url, bytes, param) {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            // The loading dialog covers the upload; onPostExecute below closes it.
                            showCustomDialog();
                        }

                        @Override
                        protected void onPostExecute(Void o) {
                            super.onPostExecute(o);
                            dismissCustomDialog();
                        }

                        @Override
                        public void callback(String str) {
                            // The server's answer reaches the page function as one quoted string
                            // argument.
                            webView.callFunction(fn, str);
                        }
                    }.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                TLog.i("未找到图像!");
            }
            // requestCode==0
        } else if (requestCode == 1) {
            // Request 1: uploads the file at the path kept by takePictureFromCamera; a blank path
            // means there is no capture to send.
            String path = WsApplication.camearPath;
            if (StringUtils.isNotBlank(path)) {
                final String url = WsApplication.uploadFileUrl;
                final String param = WsApplication.uploadParams;
                final String fn = WsApplication.uploadCallback;
                new ImgUploadTask(url, new File(path), param) {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        showCustomDialog();
                    }

                    @Override
                    protected void onPostExecute(Void o) {
                        super.onPostExecute(o);
                        dismissCustomDialog();
                    }

                    @Override
                    public void callback(String str) {
                        webView.callFunction(fn, str);
                        // Clearing the path after the answer means a later request 1 without a new
                        // capture sends nothing.
                        WsApplication.camearPath = "";
                    }
                }.execute();
            }
        }

        // This switch runs for every request code, after the branches above; codes 0 and 1 match
        // no case here.
        switch (requestCode) {
            case 102:
                // Request 102 starts a camera capture, whose result comes back as request 1.
                takePictureFromCamera();
                break;
            case 100:
                // The Uri[] chooser callback and FileChooserParams exist only from Lollipop, so
                // older systems skip this case.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // With no waiting callback the result has nowhere to go and is dropped.
                    if (mUploadMsgs == null) {
                        return;
                    }
                    mUploadMsgs.onReceiveValue(WebChromeClient.FileChooserParams
                            .parseResult(requestCode, data));
                    // Cleared so the next chooser can set a new callback and this one is not
                    // answered twice.
                    mUploadMsgs = null;
                }
                break;
            case 101:
                if (mUploadMsg == null) {
                    return;
                }
                Uri result = (data == null || requestCode != RESULT_OK) ? null : data.getData();
                mUploadMsg.onReceiveValue(result);
                mUploadMsg = null;
                break;
            default:
                break;
        }
    }
}
