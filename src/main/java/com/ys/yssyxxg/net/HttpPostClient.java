/*
 * Static HTTP helpers built on one shared OkHttp client with 45-second connect and write timeouts.
 * Apart from sendReqGet, the send methods build a POST from form fields, multipart parts or a raw
 * JSON body. They run it synchronously with execute and return the body text, or null when an
 * IOException occurs, so they must be called off the main thread. The sendReqJson variants wrap
 * these calls and parse the text with fastjson, returning null on blank or unparsable replies.
 * download is the one asynchronous call: it enqueues the request, streams the body to a file and
 * reports through OnDownloadListener.
 */
package com.ys.yssyxxg.net;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.alibaba.fastjson.JSONObject;
import com.ys.yssyxxg.WsApplication;
import com.ys.yssyxxg.util.FileUtils;
import com.ys.yssyxxg.util.StringUtils;
import com.ys.yssyxxg.util.TLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpPostClient {

    public final static MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    public static final int TIMEOUTS = 45;
    /**
     * Shared by all calls so that connections are pooled. The read timeout is left at the builder
     * default.
     */
    public static OkHttpClient client;

    static {
        client = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUTS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUTS, TimeUnit.SECONDS)
                .build();
    }

    public static Uri toUri(Context context, String path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getApplicationInfo().packageName + ".fileprovider", new File(path));
        } else {
            return Uri.fromFile(new File(path));
        }
    }

    public static void download(final String url, final OnDownloadListener listener) {
        Request request = new Request.Builder().url(url).build();
        // The callback runs on an OkHttp worker thread, so every listener method is called off the
        // main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    long total = response.body().contentLength();
                    FileUtils.getPath(FileUtils.FolderType.DOWNLOAD);
                    ContextWrapper wrapper = new ContextWrapper(WsApplication.getInstance().getApplicationContext());
                    // Saved under the app's external Downloads directory, named after the last URL
                    // path segment. An existing file with that name is overwritten.
                    File file = new File(wrapper.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), getNameFromUrl(url));
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Percent of contentLength. Example: sum 1024 of total 4096 gives 25.
                        // A response without a length (-1) reports no progress.
                        int progress = (int) (sum * 1.0f / total * 100);
                        if (total > 0) {
                            listener.onDownloading(progress);
                        }
                    }
                    fos.flush();
                    // Success is reported after flush but before the streams are closed in
                    // finally. Any exception, including a failure to open the file, goes to
                    // onDownloadFailed instead.
                    listener.onDownloadSuccess(file);
                } catch (Exception e) {
                    listener.onDownloadFailed(e);
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        });
    }

    public static String getNameFromUrl(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * A plain GET run synchronously. It returns null only if the call throws an IOException, so
     * non-2xx replies still return their body.
     */
    public static String sendReqGet(String url) {
        Request request = new Request.Builder().url(url).build();
        String json = null;
        try {
            Response response = client.newCall(request).execute();
            json = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static JSONObject sendReqJson(String url, Map<String, Object> data) {
        String ret = sendReq(url, data);
        if (StringUtils.isNotBlank(ret)) {
            try {
                return JSONObject.parseObject(ret);
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Every map value goes through String.valueOf, so a null value is sent as the text "null". A
     * null or empty map posts an empty form.
     */
    private static String sendReq(String url, Map<String, Object> data) {
        FormBody.Builder formBody = new FormBody.Builder();
        if (data != null && !data.isEmpty()) {
            Iterator<Map.Entry<String, Object>> it = data.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Object> me = it.next();
                formBody.add(me.getKey(), String.valueOf(me.getValue()));
            }
        }
        Request request = new Request.Builder()
                .url(url)
                .post(formBody.build())
                .build();
        String json = null;
        try {
            Response response = client.newCall(request).execute();
            json = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Keys and values are copied into parallel arrays in the HashMap's iteration order, so field
     * order is not predictable. A null map leaves both arrays null, and the request then posts an
     * empty form.
     */
    public static String sendReq(String url, HashMap<String, String> data) {
        String[] keys = null;
        String[] values = null;
        if (data != null) {
            Iterator<Map.Entry<String, String>> it = data.entrySet().iterator();
            keys = new String[data.size()];
            values = new String[data.size()];
            int index = 0;
            while (it.hasNext()) {
                Map.Entry<String, String> me = it.next();
                keys[index] = me.getKey();
                values[index] = me.getValue();
                index++;
            }
        }
        return sendReq(url, keys, values);
    }

    public static JSONObject sendReqJson(String url) {
        // Zero keys against one empty value fails the equal-length check in sendReq, so this posts
        // an empty form.
        String ret = sendReq(url, new String[0], "");
        if (StringUtils.isNotBlank(ret)) {
            try {
                return JSONObject.parseObject(ret);
            } catch (Exception e) {
            }
        }
        return null;
    }

    public static JSONObject sendReqJson(String url, String[] keys, String... values) {
        String ret = sendReq(url, keys, values);
        if (StringUtils.isNotBlank(ret)) {
            try {
                return JSONObject.parseObject(ret);
            } catch (Exception e) {
            }
        }
        return null;
    }

    public static void filter(String ret) {
    }

    /**
     * 单个字符参数请求
     *
     * @param url
     * @param keys
     * @param values
     * @return
     */
    public static String sendReq(String url, String[] keys, String... values) {
        FormBody.Builder formBody = new FormBody.Builder();
        // Fields are added only when both arrays exist and have the same length. Otherwise the
        // request still goes out with an empty form, and nothing is logged.
        if (keys != null && values != null && values.length == keys.length) {
            TLog.i("url:" + url + ", keys:" + Arrays.toString(keys) + ", values:" + Arrays.toString(values));
            for (int index = 0; index < keys.length; index++) {
                formBody.add(keys[index], values[index]);
            }
        }
        Request request = new Request.Builder()
                .url(url)
                .post(formBody.build())
                .build();
        String json = null;
        try {
            Response response = client.newCall(request).execute();
            json = response.body().string();
            TLog.i("ret:" + json);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 文件请求
     *
     * @param url    请求地址
     * @param names  Body Part Name数组
     * @param file   文件数组
     * @param keys   参数数组
     * @param values 参数数组
     */
    public static String sendReqFile(String url, String[] names, File[] file, String[] keys, String[] values) {
        // Each non-null file becomes a part named by names[i], with a fixed file name and the JSON
        // media type. The file parts are skipped entirely unless names and file have equal length.
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        if (names != null && file != null && file.length == names.length) {
            for (int index = 0; index < file.length; index++) {
                if (file[index] != null)
                    multipartBuilder.addPart(MultipartBody.Part.createFormData(names[index], "ddd.ong", RequestBody.create(JSON, file[index])));
            }
        }
        // Non-blank values become form fields, wrapped together as a single nested part after the
        // file parts. A blank value drops its key as well.
        if (keys != null && values != null && values.length == values.length) {
            FormBody.Builder formBody = new FormBody.Builder();
            for (int index = 0; index < values.length; index++) {
                if (StringUtils.isNotBlank(values[index]))
                    formBody.add(keys[index], values[index]);
            }
            multipartBuilder.addPart(formBody.build());
        }

        Request request = new Request.Builder()
                .url(url)
                .post(multipartBuilder.build())
                .build();
        String json = null;
        try {
            Response response = client.newCall(request).execute();
            json = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Posts jsonBody as-is with the JSON media type; nothing is validated here.
     */
    public static String sendReqBodyDepct(String url, String jsonBody) {
        RequestBody body = RequestBody.create(JSON, jsonBody);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        String json = null;
        try {
            Response response = client.newCall(request).execute();
            json = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Same as the File overload, but the part's content is the given bytes. The file part is
     * always added, under the fixed name "ddd.png".
     */
    public static String sendReqFileV2(String url, String key, byte[] file, String[] keys, String[] values) {
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        multipartBuilder.addPart(MultipartBody.Part.createFormData(key, "ddd.png", RequestBody.create(MEDIA_TYPE, file)));
        if (keys != null && values != null && values.length == values.length) {
            FormBody.Builder formBody = new FormBody.Builder();
            for (int index = 0; index < values.length; index++) {
                if (StringUtils.isNotBlank(values[index]))
                    formBody.add(keys[index], values[index]);
            }
            multipartBuilder.addPart(formBody.build());
        }
        Request request = new Request.Builder()
                .url(url)
                .post(multipartBuilder.build())
                .build();
        String json = null;
        try {
            Response response = client.newCall(request).execute();
            json = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static String sendReqFileV2(String url, String key, File file, String[] keys, String[] values) {
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        multipartBuilder.addPart(MultipartBody.Part.createFormData(key, "ddd.png", RequestBody.create(MEDIA_TYPE, file)));
        if (keys != null && values != null && values.length == values.length) {
            FormBody.Builder formBody = new FormBody.Builder();
            for (int index = 0; index < values.length; index++) {
                if (StringUtils.isNotBlank(values[index]))
                    formBody.add(keys[index], values[index]);
            }
            multipartBuilder.addPart(formBody.build());
        }
        Request request = new Request.Builder()
                .url(url)
                .post(multipartBuilder.build())
                .build();
        String json = null;
        try {
            Response response = client.newCall(request).execute();
            json = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Called from OkHttp's background thread. Progress is reported only when the response declares
     * a length.
     */
    public interface OnDownloadListener {

        public void onDownloadSuccess(File file);

        public void onDownloading(int progress);

        public void onDownloadFailed(Exception e);
    }
}
