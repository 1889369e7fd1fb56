/*
 * Logs a user in with an account and a one-time verification code that the server sends, with no
 * password. The countdown button runs SendVerifyTask. On success it saves the account and starts
 * the countdown. The login button runs LoginTask, which posts the account, the code and the device
 * data. On success it stores the returned token and the account in shared preferences, then opens
 * MainUI and closes this screen. The last saved account is filled into the account field on create
 * and again whenever any activity result comes back.
 */
package com.ys.yssyxxg.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.ys.yssyxxg.R;
import com.ys.yssyxxg.net.HttpPostClient;
import com.ys.yssyxxg.net.MyAsyncTask;
import com.ys.yssyxxg.net.Net;
import com.ys.yssyxxg.ui.base.BaseUI;
import com.ys.yssyxxg.ui.base.CountDownButton;
import com.ys.yssyxxg.util.DeviceUtils;
import com.ys.yssyxxg.util.SharedPreferencesUtil;
import com.ys.yssyxxg.util.StringUtils;

import java.util.Random;

/**
 * 登录界面v3, 只支持验证码
 */
public class LoginV3UI extends BaseUI{

    /**
     * Blocks repeated code requests while its countdown runs; it is started only after a send
     * succeeds.
     */
    CountDownButton countDownButton;
    private EditText userEt;
    private EditText verifyEt;

    /**
     * Assigned in onCreate so the most recently created login screen can be reached statically.
     */
    public static LoginV3UI instance;

    /**
     * initViews must run before initText and initEvent, because both read the EditText fields it
     * assigns.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_v3);
        instance = this;
        initViews();
        initText();
        initEvent();
    }

    /**
     * Runs for any request code, so an account saved while another screen was open appears here on
     * return.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        initText();
    }

    public void initEvent() {

        findViewById(R.id.login_btn3).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 取值
                String account = userEt.getText().toString();
                // The account is checked before the code, so an empty account is reported first;
                // LoginTask gets an empty password because this screen logs in by code only.
                String verifyCode = verifyEt.getText().toString();
                // 空处理
                if (StringUtils.isBlank(account)) {
                    showToastMsg("请输入账号!");
                    return;
                }
                if (StringUtils.isBlank(verifyCode)) {
                    showToastMsg("请输入验证码!");
                    return;
                }
                // 登录
                new LoginTask(account, "", verifyCode).execute();
            }
        });


        findViewById(R.id.register_btn3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The register page is a web page loaded by ChildUI from the "url" extra.
                Intent intent = new Intent(LoginV3UI.this, ChildUI.class);
                intent.putExtra("url", Net.getRegisterUrl());
                startActivity(intent);
            }
        });

        findViewById(R.id.topwdbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to LoginV2UI and finishes this screen, so Back does not return here.
                Intent intent = new Intent(LoginV3UI.this, LoginV2UI.class);
                LoginV3UI.this.startActivity(intent);
                finish();
            }
        });

        // 倒计时按钮
        countDownButton = findViewById(R.id.verify_btn);
        // Taps while the countdown is still running are ignored.
        countDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(countDownButton.isFinish()) {
                    String account = userEt.getText().toString();
                    // 空处理
                    if (StringUtils.isBlank(account)) {
                        showToastMsg("请输入账号!");
                        return;
                    }
                    // The verifycode and type values are fixed for this request; only the account
                    // comes from the user.
                    new SendVerifyTask(account, "8888", 1).execute();
                }
            }
        });
    }

    public void initViews() {
        userEt = findViewById(R.id.user_et3);
        verifyEt = findViewById(R.id.verify_et3);
    }

    /**
     * The empty default leaves the field blank when no account has been saved yet.
     */
    public void initText() {
        if(userEt != null) {
            // 查询上次登陆账号
            String lastAccount = SharedPreferencesUtil.getString("LAST_LOGIN_ACCOUNT", "");
            userEt.setText(lastAccount);
        }
    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * Stops a running countdown so it does not keep ticking after the screen is gone.
     */
    protected void onDestroy() {
        super.onDestroy();
        // 如果没结束, 就主动停掉
        if(!countDownButton.isFinish()) {
            countDownButton.cancel();
        }
    }

    // 发送验证码
    class SendVerifyTask extends MyAsyncTask<Void, Void, Void> {
        /**
         * Values posted, in this order, to the send-verify URL.
         */
        private String userid;
        private String verifycode;
        private int type;

        public SendVerifyTask(String userid, String verifycode, int type) {
            this.userid = userid;
            this.verifycode = verifycode;
            this.type = type;
        }
        /** 结束后处理, 更新dialog进度 */
        protected void onPostExecute(final Void unused) {
            super.onPostExecute(unused);
            dismissCustomDialog();
            // Success needs both isOk() and a parsed result; the account is saved so the field is
            // prefilled on the next visit.
            if (isOk() && result != null) {
                SharedPreferencesUtil.putString("LAST_LOGIN_ACCOUNT", userid);
                countDownButton.start();
            } else {
                showToastMsg(getMsg());
            }
        }

        /** 开始走菊花 */
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog opened here is closed in onPostExecute on both success and failure.
            showCustomDialog();
        }

        /** 服务端处理 */
        @Override
        protected Void doInBackground(Void... params) {
            // The key array pairs with the trailing values by position; the response is kept
            // through setResult for onPostExecute.
            setResult(HttpPostClient.sendReqJson(Net.getSendVerifyUrl(),
                    new String[]{ "userid", "verifycode", "type"}, userid, verifycode, String.valueOf(type)));
            return null;
        }
    }

    // 验证码登录
    class LoginTask extends MyAsyncTask<Void, Void, Void> {
        /**
         * Values for the code login request; pwd is empty when started from this screen.
         */
        private String account;
        private String pwd;
        private String verifycode;

        public LoginTask(String account, String pwd, String verifycode) {
            this.account = account;
            this.pwd = pwd;
            this.verifycode = verifycode;
        }

        /** 结束后处理, 更新dialog进度 */
        protected void onPostExecute(final Void unused) {
            super.onPostExecute(unused);
            dismissCustomDialog();
            // If the response has no "data" object, the task ends with only the dialog closed: no
            // toast and no navigation.
            if (isOk() && result != null) {
                // 解析参数
                JSONObject data = result.getJSONObject("data");
                if(data != null) {
                    // Web 的 Token
                    SharedPreferencesUtil.putString("USER_APP_TOKEN", data.getString("token"));
                    // 存储上次登录账号
                    SharedPreferencesUtil.putString("LAST_LOGIN_ACCOUNT", account);
                    // 跳转主视图
                    showToastMsg("登录成功");
                    Intent intent = new Intent(LoginV3UI.this, MainUI.class);
                    // MainUI is opened with an extra "step" of 1.
                    intent.putExtra("step", 1);
                    startActivity(intent);
                    // Finishing removes the login screen, so Back from the main view does not
                    // return to it.
                    finish();
                }
            } else {
                showToastMsg(getMsg());
            }
        }

        /** 开始走菊花 */
        protected void onPreExecute() {
            super.onPreExecute();
            showCustomDialog();
        }

        /** 服务端处理 */
        @Override
        protected Void doInBackground(Void... params) {
            // 基础参数
            String deviceId = DeviceUtils.getDeviceId();
            // nextInt(9999) yields 0 to 9998, so pubkey is a decimal string such as "4217".
            String publickey = "" + new Random().nextInt(9999);
            // The host is chosen from the account. The seven keys match the seven values by
            // position, and the password field is a constant string.
            String os = "1";
            // 提交（统一用Post提交）
            setResult(HttpPostClient.sendReqJson(Net.getHost(account)+"/app/loginNew.do",
                    new String[]{"userid", "origpassword", "password", "deviceid", "pubkey", "os", "verifycode"},
                    account, pwd, "132123123123", deviceId, publickey, os, verifycode));
            return null;
        }
    }

}
