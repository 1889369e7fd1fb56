/*
 * The login screen. The account is prefilled from the last successful login. Login runs only if
 * account and password are present and the agreement box is ticked, and LoginTask then posts the
 * form. On success the token and account are saved, MainUI opens with step 1, and this screen
 * closes. The agreement text holds two tappable links that each open a ChildUI on a policy URL.
 */
package com.ys.yssyxxg.ui;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ys.yssyxxg.R;
import com.ys.yssyxxg.net.HttpPostClient;
import com.ys.yssyxxg.net.MyAsyncTask;
import com.ys.yssyxxg.net.Net;
import com.ys.yssyxxg.ui.base.BaseUI;
import com.ys.yssyxxg.util.DeviceUtils;
import com.ys.yssyxxg.util.SharedPreferencesUtil;
import com.ys.yssyxxg.util.StringUtils;
import com.ys.yssyxxg.util.ToastUtil;

import java.io.IOException;
import java.util.Random;

import org.xmlpull.v1.XmlPullParserException;

public class LoginV2UI extends BaseUI {

    private EditText userEt, pwdEt, verifyEt;
    private CheckBox agreementRb;

    //<editor-fold desc="实例">
    public static LoginV2UI instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_v2);
        // Stored in a public static field so other code can reach this screen.
        instance = this;
        initViews();
        initText();
        initEvent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refills the account field from preferences whenever any launched activity returns.
        initText();
    }

    public void initEvent() {
        findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String userId = userEt.getText().toString();
                String password = pwdEt.getText().toString();

                // The checks run in order, and the first one to fail shows a toast and stops the
                // login.
                if (StringUtils.isBlank(userId)) {
                    showToastMsg("请输入账号!");
                    return;
                }
                if (StringUtils.isBlank(password)) {
                    showToastMsg("请输入密码!");
                    return;
                }
                if (!agreementRb.isChecked()) {
                    ToastUtil.show("请勾选协议!");
                    return;
                }

                // No verification code is entered on this screen, so an empty one is sent.
                new LoginTask(userId, password, "").execute();
            }
        });
        findViewById(R.id.forgetaccount_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(LoginV2UI.this, ChildUI.class);
                i.putExtra("url", Net.getForgetAccountUrl());
                startActivity(i);
            }
        });
    }

    /**
     * The span offsets are tied to the assembled text. "我已阅读并同意遵守" takes 9 characters and "《" is
     * index 9, so "用户协议" covers 10 to 14. Next come "》和《" at 14 to 16, so "隐私政策协议" covers 17 to
     * 23. Editing the text means recomputing these offsets.
     */
    public void initSpan() throws IOException, XmlPullParserException {
        TextView textView = findViewById(R.id.test_tv);
        textView.setClickable(true);
        final StringBuilder sb = new StringBuilder();
        sb.append("我已阅读并同意遵守");
        sb.append("《").append("用户协议").append("》");
        sb.append("和");
        sb.append("《").append("隐私政策协议").append("》");
        SpannableStringBuilder builder = new SpannableStringBuilder(sb.toString());
        ColorStateList linkColors = getResources().getColorStateList(R.color.red);// 创建不同颜色的字体

        ClickableSpan agreementClickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent i = new Intent(LoginV2UI.this, ChildUI.class);
                i.putExtra("url", Net.getUserAgreementUrl());
                startActivity(i);
            }
        };
        ClickableSpan privacyClickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent i = new Intent(LoginV2UI.this, ChildUI.class);
                i.putExtra("url", Net.getUserPrivacyUrl());
                startActivity(i);
            }
        };
        // ClickableSpan receives taps only when the view uses LinkMovementMethod.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        // getTextSize returns pixels, and the height below is eight times that value.
        int textSize = (int) textView.getTextSize();// 获取字体大小

        builder.setSpan(new TextAppearanceSpan("serif", 0, textSize, linkColors, null), 10, 10 + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new TextAppearanceSpan("serif", 0, textSize, linkColors, null), 17, 17 + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The click spans use the same ranges as the colour spans above them, so each coloured
        // word is the one that opens its page.
        builder.setSpan(agreementClickSpan, 10, 10 + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(privacyClickSpan, 17, 17 + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setLines(2);
        textView.setHeight(textSize * 8);
        textView.setText(builder);

    }

    //<editor-fold desc="初始化">
    public void initViews() {
        userEt = findViewById(R.id.user_et);
        pwdEt = findViewById(R.id.password_et);
        agreementRb = findViewById(R.id.agreement_rb);
        // Errors from building the agreement text are only printed, so the rest of the screen
        // still starts.
        try {
            initSpan();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until initViews has set userEt.
     */
    public void initText() {
        if (userEt != null) {
            String lastAccount = SharedPreferencesUtil.getString("LAST_LOGIN_ACCOUNT", "");
            userEt.setText(lastAccount);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    //<editor-fold desc="登录">
    class LoginTask extends MyAsyncTask<Void, Void, Void> {
        private String account, pwd, verifycode;

        public LoginTask(String account, String pwd, String verifycode) {
            this.account = account;
            this.pwd = pwd;
            this.verifycode = verifycode;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dismissCustomDialog();
            // A successful response without a "data" object only closes the dialog and shows no
            // message.
            if (isOk() && result != null) {
                JSONObject data = result.getJSONObject("data");
                if (data != null) {
                    String token = data.getString("token");// 保存token
                    // The token and the account are stored only after a successful login. initText
                    // reads the account to prefill the next login.
                    SharedPreferencesUtil.putString("USER_APP_TOKEN", token);
                    SharedPreferencesUtil.putString("LAST_LOGIN_ACCOUNT", account);
                    showToastMsg("登录成功");
                    Intent i = new Intent(LoginV2UI.this, MainUI.class);
                    i.putExtra("step",1);
                    LoginV2UI.this.startActivity(i);
                    LoginV2UI.this.finish();
                }
            } else {
                // getMsg supplies the text of the failure toast.
                showToastMsg(getMsg());
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showCustomDialog();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String deviceid = DeviceUtils.getDeviceId();
            // A random number from 0 to 9998 is sent as the "pubkey" field.
            String nonceStr = "" + new Random().nextInt(9999);
            // The host is chosen from the account, so different accounts can log in against
            // different servers.
            String requestUrl = Net.getHost(account) + "/app/login.do";
            // Values pair with the names by position: userid takes the account, origpassword the
            // typed password, deviceid the device id and os "1".
            JSONObject ret = HttpPostClient.sendReqJson(requestUrl, new String[]{
                            "userid", "origpassword", "password", "deviceid", "pubkey", "os", "verifycode"},
                    account, pwd,
                    "132123123123", deviceid, nonceStr, "1", verifycode
            );
            // Stores the response so that isOk, result and getMsg can read it in onPostExecute.
            setResult(ret);
            return null;
        }
    }

}
