package com.ys.yssyxxg.ui.base;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.ys.yssyxxg.WsApplication;
import com.ys.yssyxxg.net.HttpPostClient;
import com.ys.yssyxxg.ui.widget.ActionSheet;
import com.ys.yssyxxg.util.FileAccessor;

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
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles("从相册选择")
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        startActivityForResult(intent, type == 1 ? 100 : 101);
                    }

                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                        if (!isCancel) {
                            return;
                        }
                        if (mUploadMsg != null) {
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
        if (!FileAccessor.isExistExternalStore()) {
            return;
        }
        File file = FileAccessor.getTackPicFilePath();
        WsApplication.camearPath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, HttpPostClient.toUri(this, file.getAbsolutePath()));
        startActivityForResult(intent, 1);
    }
}
