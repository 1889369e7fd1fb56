/*
 * Starts the app's launcher screen under Robolectric the way the system would and prints the
 * visible text views of its layout as a flat list. Before the start, the server property, when
 * given, is stored as a preference so Net reports that host. print walks the view tree depth-first
 * and skips any view that is not visible, together with everything inside it.
 */
package com.ys.yssyxxg;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ys.yssyxxg.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: resolves the launcher from the manifest, starts it with the real Application and
 * prints what the screen shows. With -Dserver=URL (the stand-in server's host) the app's server
 * is pointed there first (the RESOURCE_APP_MAP preference).
 * mvn -q test -Dtest=AppStart [-Dserver=http://127.0.0.1:8080/zskPro]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Robolectric creates the application class named in the manifest, so the cast checks that
        // it is WsApplication.
        WsApplication app = (WsApplication) RuntimeEnvironment.getApplication();
        String server = System.getProperty("server");
        // Without -Dserver the stored preferences are left as they are.
        if (server != null) {
            SharedPreferencesUtil.putString("RESOURCE_APP_MAP", "{\".*\":\"" + server + "\"}");
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Resolving MAIN plus LAUNCHER, limited to this package, finds the activity the manifest
        // marks as the launcher instead of a hard-coded class.
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        Class<? extends Activity> screen = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // setup runs create, start and resume, so the layout is inflated before printing; the
        // intent carries the launcher's component as the system's launch intent does.
        Activity activity = Robolectric.buildActivity(screen, main.setClassName(app, launcher.activityInfo.name)).setup().get();
        System.out.println("app " + app.getClass().getName() + ", server " + com.ys.yssyxxg.net.Net.getHost());
        System.out.println("screen " + screen.getName());
        // Starts at the decor view, so the window's views are printed along with the activity's
        // layout.
        print(activity.getWindow().getDecorView(), "  ");
    }

    static void print(View view, String indent) {
        // Views that are INVISIBLE or GONE are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // EditText is a TextView, so it is tested first; any other clickable TextView, such as
            // a Button, prints as button.
            String kind = view instanceof EditText ? "field" : view.isClickable() ? "button" : "text";
            // The hint is printed only when one is set.
            System.out.println(indent + kind + " [" + text.getText() + "]" + (text.getHint() != null ? " hint " + text.getHint() : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children get the same indent, so nesting depth does not show in the output.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
