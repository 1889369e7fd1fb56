package com.ys.yssyxxg.net;

import com.alibaba.fastjson.JSONObject;
import com.ys.yssyxxg.util.StringUtils;
import com.ys.yssyxxg.util.ThreadBlockingTask;

/**
 * Holds a server reply as type, msg and the raw JSON. setResult copies these fields, and success
 * means type "1"; a null reply leaves the earlier values in place. getMsg falls back to
 * Net.ERROR_MSG when msg is blank.
 */
public abstract class MyAsyncTask<Params, Progress, Result> extends ThreadBlockingTask<Params, Progress, Result> {
    public String type;
    public String msg;
    public JSONObject result;

    @Override
    public boolean isOk() {
        return "1".equals(type);
    }

    public boolean setResult(JSONObject ret) {
        if (ret != null) {
            result = ret;
            type = result.getString("type");
            msg = result.getString("msg");
        }
        return isOk();
    }

    @Override
    public String getMsg() {
        if (StringUtils.isNotBlank(msg)) {
            return msg;
        }
        return Net.ERROR_MSG;
    }
}
