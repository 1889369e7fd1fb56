/*
 * Builds server URLs by joining a host with fixed path suffixes, and classifies page URLs. The
 * host is normally FHOST, but getHost(String) can swap it using a regex-to-host map kept in shared
 * preferences, so every getXxxUrl result follows that map. isNoJumpUrl combines the built-in
 * noJumpMap with a URL list also read from preferences. checkAppendHost prefixes relative paths
 * with the current host.
 */
package com.ys.yssyxxg.net;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.ys.yssyxxg.util.SharedPreferencesUtil;
import com.ys.yssyxxg.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Net {

    public static final String ERROR_MSG = "网络异常";


    private static final String FHOST = "https://api.example/zskPro";
    public static final Map<String, String> noTitleListMap;
    public static final Map<String, String> noJumpMap;

    public static final String LOGINSUFFIX = "app/tologin.do";
    public static final String LOGINSUFFIX2 = "/index.jsp";// V2版首页
    public static final String VERIFY_SUFFIX = "/app/sendMsgByUser.do";//获取手机验证码
    public static final String REGISTER_SUFFIX = "/mobile/app/appregister.jsp";//注册页面
    public static final String BIND_PHONE_SUFFIX = "/mobile/app/bindPhoneNew.jsp";//绑定手机页面
    public static final String CHECK_VERSION_SUFFIX = "/app/checkVersion.do";//最新版本
    public static final String FORGET_ACCOUNT_SUFFIX = "/mobile/app/reset_password.jsp";//忘记密码
    /**
     * Not final, so it can be reassigned at run time; getAdUrl reads it on every call.
     */
    public static  String AD_URL = "/index/index.do";


    public static final String TAB1SUFFIX = "/index/index.do";
    public static final String TAB2SUFFIX = "/car/list.do";
    public static final String TAB3SUFFIX = "/userCenter/userCenter.do";
    public static final String TAB4SUFFIX = "/userCenter/userCenter.do";
    public static final String TAB5SUFFIX = "/userCenter/userCenter.do";


    public static final String API_FHOST = "https://api.example/zskPro";

    /**
     * A null url skips the map and returns FHOST directly.
     */
    public static String getHost(String url) {
        if (url == null) {
            return FHOST;
        } else {// resourcePathMap

            // Each stored key is a regular expression matched against the whole upper-cased url.
            // OrderedField keeps the stored order, so the first match wins and its value is
            // returned as the host. Example: key ".*ZSKPRO" with value H maps FHOST to H. With no
            // stored map or no match, FHOST is returned.
            String upperUrl = url.toUpperCase();
            String json = SharedPreferencesUtil.getString("RESOURCE_APP_MAP", "");
            if (StringUtils.isNotBlank(json)) {
                JSONObject jsonObject = JSONObject.parseObject(json, Feature.OrderedField);
                Set<Map.Entry<String, Object>> entrySet = jsonObject.entrySet();
                for (Map.Entry<String, Object> entry : entrySet) {
                    if (upperUrl.matches(entry.getKey())) {
                        return (String) entry.getValue();
                    }
                }
            }
        }

        return FHOST;
    }

    public static String getLoginUrl() {
        // LOGINSUFFIX has no leading slash, so one is added here; the other suffixes already start
        // with one.
        return getHost() + "/" + LOGINSUFFIX;
    }

    public static String getSendVerifyUrl() {
        return getHost() + VERIFY_SUFFIX;
    }

    public static String getRegisterUrl() {
        return getHost() + REGISTER_SUFFIX;
    }

    public static String getBindPhoneUrl() {
        return getHost() + BIND_PHONE_SUFFIX;
    }

    public static String getUserAgreementUrl() {
        return getHost() + "/mobile/app/userAgreement.jsp";
    }

    public static String getUserPrivacyUrl() {
        return getHost() + "/mobile/app/privacyPolicy.jsp";
    }

    public static String getCheckVersionUrl() {
        return getHost() + CHECK_VERSION_SUFFIX;
    }

    public static String getForgetAccountUrl() {
        return getHost() + FORGET_ACCOUNT_SUFFIX;
    }

    public static String getTab1Url() {
        return getHost() + TAB1SUFFIX;
    }

    public static String getTab2Url() {
        return getHost() + TAB2SUFFIX;
    }

    public static String getTab3Url() {
        return getHost() + TAB3SUFFIX;
    }

    public static String getTab4Url() {
        return getHost() + TAB4SUFFIX;
    }

    public static String getTab5Url() {
        return getHost() + TAB5SUFFIX;
    }

    public static String getAdUrl() {
        return getHost() + AD_URL;
    }


    static {
        //无标题栏
        noTitleListMap = new HashMap<>();
        noTitleListMap.put("app/goodsActivity.htm", null);
        noTitleListMap.put("app/myMatrix.htm", null);
        noTitleListMap.put("account/forgetpwd.htm", null);
        noTitleListMap.put("app/toSearch.htm", null);
        noJumpMap = new HashMap<>();
        noJumpMap.put("address/addressListForSelect.do", null);
        noJumpMap.put("mobile/user/set.jsp", null);
        noJumpMap.put("addAddress.jsp", null);
        noJumpMap.put("addCard.jsp", null);
        noJumpMap.put("modifyPassword.jsp", null);
        noJumpMap.put("modifySecondPassword.jsp", null);
        noJumpMap.put("addPassword2.jsp", null);
        noJumpMap.put("resetPassword.jsp", null);
        noJumpMap.put("resetPassword2.jsp", null);
        noJumpMap.put("user-infor.jsp", null);

    }

    /**
     * Passes FHOST itself through the preference map, so a stored pattern that matches FHOST
     * redirects every URL built from getHost.
     */
    public static String getHost() {
        return getHost(FHOST);
    }

    /**
     * url must be non-null, since contains is called on it. A substring match against any
     * noJumpMap key counts as no-jump.
     */
    public static boolean isNoJumpUrl(String url) {
        boolean no_jump = false;
        for (String key : noJumpMap.keySet()) {
            if (url.contains(key)) {
                no_jump = true;
                break;
            }
        }

        // V2 特殊
        String DEPCT_NO_JUMP_URLS_JSON = SharedPreferencesUtil.getString("WHITEURL_LIST_JSON", "");
        // The stored list is checked whenever the static keys gave no match, and also after a
        // match if the list is non-blank; any contained entry returns true. Any exception while
        // parsing or scanning is printed, and the static result is returned.
        if(!no_jump || (no_jump && StringUtils.isNotBlank(DEPCT_NO_JUMP_URLS_JSON))){
            try {
                JSONArray array = JSONArray.parseArray(DEPCT_NO_JUMP_URLS_JSON);

                for(int index = 0;index <array.size();index++){
                    if(url.contains(array.getString(index))){
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return no_jump;
    }

    /**
     * Blank or null input comes back unchanged, as do absolute http and https URLs. Anything else
     * is treated as relative, so "a/b.do" becomes getHost() + "/a/b.do".
     */
    public static String checkAppendHost(String source) {
        String target = source;
        if (StringUtils.isNotBlank(source)) {
            if (source.startsWith("http://")) {
                return source;
            } else if (source.startsWith("https://")) {
                return source;
            } else {
                target = Net.getHost() + "/" + source;
            }
        }
        return target;
    }

}
