/*
 * Uploads one picture from a background thread as multipart form data and passes the server's
 * reply to callback. The picture comes either as bytes or as a file. The JSON text in param is
 * flattened into two parallel arrays of field names and values before both go to
 * HttpPostClient.sendReqFileV2.
 */
package com.ys.yssyxxg.util;

import android.os.AsyncTask;

import com.alibaba.fastjson.JSONObject;
import com.ys.yssyxxg.net.HttpPostClient;

import java.io.File;

/**
 * Posts a picture as the multipart part "file", with the fields of param (a JSON object) as form
 * fields, and hands the server's answer to callback on the main thread.
 */
public abstract class ImgUploadTask extends AsyncTask<Void, Void, Void> {
    private final String url;
    private final String param;
    /**
     * Each constructor sets only one of bytes or file; the other stays null.
     */
    private byte[] bytes;
    private File file;
    /**
     * Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
     * background work ends.
     */
    private String answer;

    public ImgUploadTask(String url, byte[] bytes, String param) {
        this.url = url;
        this.bytes = bytes;
        this.param = param;
    }

    public ImgUploadTask(String url, File file, String param) {
        this.url = url;
        this.file = file;
        this.param = param;
    }

    public abstract void callback(String str);

    @Override
    protected Void doInBackground(Void... params) {
        String[] keys = null;
        String[] values = null;
        // With a null, empty or all-space param, keys and values stay null and no form fields are
        // sent.
        if (StringUtils.isNotBlank(param)) {
            JSONObject fields = JSONObject.parseObject(param);
            // keys and values share their order: values[i] belongs to keys[i].
            keys = fields.keySet().toArray(new String[0]);
            values = new String[keys.length];
            for (int index = 0; index < keys.length; index++) {
                // getString turns non-string values into text, so {"userId":"u1","n":3} sends n as
                // "3".
                values[index] = fields.getString(keys[index]);
            }
        }
        // bytes wins whenever it is non-null; the File overload is used only when the byte
        // constructor was not called.
        answer = bytes != null
                ? HttpPostClient.sendReqFileV2(url, "file", bytes, keys, values)
                : HttpPostClient.sendReqFileV2(url, "file", file, keys, values);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        callback(answer);
    }
}
