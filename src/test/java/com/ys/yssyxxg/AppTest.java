/*
 * Checks under Robolectric that the app starts from the manifest's launcher with the real
 * Application and its crash handler in place. The crash helper throws on a fresh thread, waits for
 * it to end and returns the ErrorUI intent the handler started. The crash test checks that open
 * screens finish, the process is killed, and ErrorUI shows the exception's message or a default
 * text when there is none.
 */
package com.ys.yssyxxg;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.ys.yssyxxg.ui.ErrorUI;
import com.ys.yssyxxg.ui.LoginV3UI;
import com.ys.yssyxxg.ui.MainUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void launcherStartsWithTheRealApplication() {
        WsApplication app = (WsApplication) RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        // The manifest's launcher must be LoginV3UI.
        assertEquals(LoginV3UI.class.getName(), launcher.activityInfo.name);
        LoginV3UI login = Robolectric.buildActivity(LoginV3UI.class).setup().get();
        // The activity's application is the same instance Robolectric created, not a second copy.
        assertSame(app, login.getApplication());
        // Starting the application must have installed CrashHandler's single instance as the
        // default handler for uncaught exceptions.
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        // The verify button's label comes from the inflated layout, which shows the screen's views
        // are in place.
        assertEquals("获取验证码", ((TextView) login.findViewById(R.id.verify_btn)).getText().toString());
    }

    /** A crash on any thread closes the open screens and shows its message on ErrorUI. */
    static Intent crash(Throwable ex) throws InterruptedException {
        final Throwable thrown = ex;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Only RuntimeExceptions can be passed; any other Throwable fails this cast inside
                // the thread.
                throw (RuntimeException) thrown;
            }
        });
        thread.start();
        // join waits until the thread has died, and so until the default handler has dealt with
        // the exception, before the started intent is read.
        thread.join();
        // The handler starts ErrorUI through the application, so the intent is read from the
        // application's shadow.
        Intent error = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ErrorUI.class.getName(), error.getComponent().getClassName());
        return error;
    }

    @Test
    public void crashShowsTheErrorScreen() throws Exception {
        Activity login = Robolectric.buildActivity(LoginV3UI.class).setup().get();
        Activity main = Robolectric.buildActivity(MainUI.class).setup().get();
        Intent error = crash(new IllegalStateException("磁盘已满"));
        // Both screens opened before the crash must be finishing afterwards.
        assertTrue(login.isFinishing());
        assertTrue(main.isFinishing());
        // ShadowProcess records the kill, so the test process itself keeps running.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        ErrorUI errorUI = Robolectric.buildActivity(ErrorUI.class, error).setup().get();
        // ErrorUI built from the handler's intent shows the exception's message.
        assertEquals("磁盘已满", ((TextView) errorUI.findViewById(R.id.error_tv)).getText().toString());

        // A NullPointerException created with no message makes ErrorUI fall back to its default
        // text.
        Intent silent = crash(new NullPointerException());
        ErrorUI plain = Robolectric.buildActivity(ErrorUI.class, silent).setup().get();
        assertEquals("程序出错了, 请重新打开", ((TextView) plain.findViewById(R.id.error_tv)).getText().toString());
    }
}
