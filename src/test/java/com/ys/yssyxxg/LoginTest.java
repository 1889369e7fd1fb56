/*
 * Tests both login screens against a local AppServer that knows one account: success stores the
 * account and token and opens MainUI, and each input or server error shows its toast. The server
 * starts once for the class and each test points the app at it again, because one test redirects
 * the app to an unreachable address. Network answers arrive asynchronously, so the tests poll with
 * waitFor until the expected toast or state appears.
 */
package com.ys.yssyxxg;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ys.yssyxxg.net.Net;
import com.ys.yssyxxg.ui.ChildUI;
import com.ys.yssyxxg.ui.LoginV2UI;
import com.ys.yssyxxg.ui.LoginV3UI;
import com.ys.yssyxxg.ui.MainUI;
import com.ys.yssyxxg.ui.base.CountDownButton;
import com.ys.yssyxxg.util.SharedPreferencesUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.Callable;

import standin.server.AppServer;

import static com.ys.yssyxxg.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The only account the server knows; a different number stands for an unknown account.
     */
    static final String USER = "13800000000";
    static AppServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        // The map gives the account its password, which the password tests type in.
        server = new AppServer(0, Collections.singletonMap(USER, "secret"), 0, null);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAtServer() {
        // Runs before each test, undoing the unreachable address that smsCodeLoginErrors sets.
        TestSupport.pointAt(server);
    }

    private static Callable<Boolean> toasted(final String text) {
        // A Callable lets waitFor poll the latest toast until the text matches.
        return () -> text.equals(ShadowToast.getTextOfLatestToast());
    }

    private static void assertOpensMain(android.app.Activity login) {
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainUI.class.getName(), next.getComponent().getClassName());
        // MainUI must be started with step 1, and the login screen must close.
        assertEquals(1, next.getIntExtra("step", 0));
        assertTrue(login.isFinishing());
        assertEquals(USER, SharedPreferencesUtil.getString("LAST_LOGIN_ACCOUNT", ""));
        // Success must store the account name and a non-empty token in the shared preferences.
        assertFalse(SharedPreferencesUtil.getString("USER_APP_TOKEN", "").isEmpty());
    }

    @Test
    public void smsCodeLogsIn() throws Exception {
        LoginV3UI ui = Robolectric.buildActivity(LoginV3UI.class).setup().get();
        final CountDownButton sendBtn = ui.findViewById(R.id.verify_btn);
        ((EditText) ui.findViewById(R.id.user_et3)).setText(USER);
        sendBtn.performClick();
        // The countdown starts only after the server accepts the send request, so the test waits
        // for it.
        waitFor(() -> !sendBtn.isFinish());
        assertEquals("60s", sendBtn.getText().toString());

        ((EditText) ui.findViewById(R.id.verify_et3)).setText(server.codes.get(USER));
        ui.findViewById(R.id.login_btn3).performClick();
        // A successful login shows a toast before MainUI is started.
        waitFor(toasted("登录成功"));
        assertOpensMain(ui);
    }

    @Test
    public void smsCodeLoginErrors() throws Exception {
        LoginV3UI ui = Robolectric.buildActivity(LoginV3UI.class).setup().get();
        EditText user = ui.findViewById(R.id.user_et3);
        EditText code = ui.findViewById(R.id.verify_et3);
        ui.findViewById(R.id.verify_btn).performClick();
        assertEquals("请输入账号!", ShadowToast.getTextOfLatestToast());
        ui.findViewById(R.id.login_btn3).performClick();
        // With an empty account both buttons stop at the same toast before any request is sent.
        assertEquals("请输入账号!", ShadowToast.getTextOfLatestToast());

        user.setText("13900000000");
        ui.findViewById(R.id.verify_btn).performClick();
        waitFor(toasted("账号不存在"));
        // After an unknown account is refused the countdown has not started or has ended.
        assertTrue(((CountDownButton) ui.findViewById(R.id.verify_btn)).isFinish());

        user.setText(USER);
        ui.findViewById(R.id.login_btn3).performClick();
        // An account without a code is refused locally.
        assertEquals("请输入验证码!", ShadowToast.getTextOfLatestToast());
        code.setText("000000");
        ui.findViewById(R.id.login_btn3).performClick();
        waitFor(toasted("验证码错误"));

        // Nothing listens on port 1, so the request fails with Net.ERROR_MSG and no screen opens.
        TestSupport.pointAt("http://127.0.0.1:1/zskPro");
        ui.findViewById(R.id.login_btn3).performClick();
        waitFor(toasted(Net.ERROR_MSG));
        assertEquals(null, shadowOf(ui).getNextStartedActivity());

        ui.findViewById(R.id.register_btn3).performClick();
        Intent register = shadowOf(ui).getNextStartedActivity();
        assertEquals(ChildUI.class.getName(), register.getComponent().getClassName());
        // Register opens ChildUI on the register URL; the other button switches to the password
        // screen.
        assertEquals(Net.getRegisterUrl(), register.getStringExtra("url"));
        ui.findViewById(R.id.topwdbtn).performClick();
        assertEquals(LoginV2UI.class.getName(), shadowOf(ui).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passwordLogsIn() throws Exception {
        LoginV2UI ui = Robolectric.buildActivity(LoginV2UI.class).setup().get();
        ((EditText) ui.findViewById(R.id.user_et)).setText(USER);
        ((EditText) ui.findViewById(R.id.password_et)).setText("secret");
        ((CheckBox) ui.findViewById(R.id.agreement_rb)).setChecked(true);
        ui.findViewById(R.id.login_btn).performClick();
        waitFor(toasted("登录成功"));
        assertOpensMain(ui);
    }

    @Test
    public void passwordLoginErrorsAndLinks() throws Exception {
        // A saved last account is filled into the account field when the screen opens.
        SharedPreferencesUtil.putString("LAST_LOGIN_ACCOUNT", USER);
        LoginV2UI ui = Robolectric.buildActivity(LoginV2UI.class).setup().get();
        EditText user = ui.findViewById(R.id.user_et);
        assertEquals(USER, user.getText().toString());

        user.setText("");
        ui.findViewById(R.id.login_btn).performClick();
        assertEquals("请输入账号!", ShadowToast.getTextOfLatestToast());
        user.setText(USER);
        ui.findViewById(R.id.login_btn).performClick();
        assertEquals("请输入密码!", ShadowToast.getTextOfLatestToast());
        ((EditText) ui.findViewById(R.id.password_et)).setText("wrong");
        ui.findViewById(R.id.login_btn).performClick();
        // Checks run in order: account, password, then agreement; each empty one stops the login
        // with its toast.
        assertEquals("请勾选协议!", ShadowToast.getTextOfLatestToast());
        ((CheckBox) ui.findViewById(R.id.agreement_rb)).setChecked(true);
        ui.findViewById(R.id.login_btn).performClick();
        waitFor(toasted("账号或密码错误"));
        // A refused password keeps the screen open.
        assertFalse(ui.isFinishing());

        TextView agreement = ui.findViewById(R.id.test_tv);
        ClickableSpan[] links = ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class);
        // The agreement text holds two clickable spans: the user agreement first, the privacy
        // policy second.
        assertEquals(2, links.length);
        links[0].onClick(agreement);
        assertEquals(Net.getUserAgreementUrl(), shadowOf(ui).getNextStartedActivity().getStringExtra("url"));
        links[1].onClick(agreement);
        assertEquals(Net.getUserPrivacyUrl(), shadowOf(ui).getNextStartedActivity().getStringExtra("url"));
        ui.findViewById(R.id.forgetaccount_btn).performClick();
        Intent forgot = shadowOf(ui).getNextStartedActivity();
        assertEquals(ChildUI.class.getName(), forgot.getComponent().getClassName());
        // The forgot button opens ChildUI on the forgot-account URL.
        assertEquals(Net.getForgetAccountUrl(), forgot.getStringExtra("url"));
    }
}
