/*
 * Checks the app's screens under Robolectric: MainUI's three tabs, link handling and ad launch,
 * ChildUI's title bar, progress, download and back controls, and the page bridge's navigation,
 * logout and status-bar calls. setUp points the app at Net.getHost before each test. The fragment
 * and loaded helpers find a tab's fragment after idling the main looper and read the url its
 * WebView loaded last; assertTab checks the tab bar's colors and active icon. Bridge calls go
 * through TestSupport.call, and the outcomes are read from Robolectric shadows: started activities
 * and services, result codes, last loaded urls and window flags.
 */
package com.ys.yssyxxg;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ys.yssyxxg.net.Net;
import com.ys.yssyxxg.service.SplashTools;
import com.ys.yssyxxg.service.UpdateService;
import com.ys.yssyxxg.ui.ChildUI;
import com.ys.yssyxxg.ui.LoginV2UI;
import com.ys.yssyxxg.ui.MainUI;
import com.ys.yssyxxg.ui.base.BaseFragment;
import com.ys.yssyxxg.ui.fragment.HomeFragment;
import com.ys.yssyxxg.ui.fragment.Tab2Fragment;
import com.ys.yssyxxg.ui.fragment.Tab3Fragment;
import com.ys.yssyxxg.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The app resolves its resource host from this setting, so it must be set before any
        // screen is built.
        TestSupport.pointAt(Net.getHost());
    }

    static <T extends Fragment> T fragment(MainUI ui, Class<T> type) {
        // Idles first so that fragment transactions queued by setup or by a tab click are
        // committed before the search.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : ui.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        // No attached fragment of that type gives null.
        return null;
    }

    static String loaded(BaseFragment fragment) {
        return shadowOf(fragment.getWebView()).getLastLoadedUrl();
    }

    /**
     * active is 1-based: for active 2, the loop expects tab_menu_active on index 1 and black on
     * indexes 0 and 2, and only tab2_img's drawable resource is checked.
     */
    void assertTab(MainUI ui, int active, int activeIcon) {
        int[] texts = {R.id.tab1_tv, R.id.tab2_tv, R.id.tab3_tv};
        for (int i = 0; i < 3; i++) {
            int color = ((TextView) ui.findViewById(texts[i])).getCurrentTextColor();
            assertEquals(app.getResources().getColor(i + 1 == active ? R.color.tab_menu_active : R.color.black), color);
        }
        int[] icons = {R.id.tab1_img, R.id.tab2_img, R.id.tab3_img};
        ImageView icon = ui.findViewById(icons[active - 1]);
        assertEquals(activeIcon, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void mainTabsAndLinks() throws Exception {
        // Launching MainUI loads the home tab and starts UpdateService with checkversion "1".
        ActivityController<MainUI> controller = Robolectric.buildActivity(MainUI.class).setup();
        MainUI ui = controller.get();
        HomeFragment home = fragment(ui, HomeFragment.class);
        // Drops the starts made during launch, so later getNextStartedActivity calls on ui see
        // only what the test triggers.
        shadowOf(ui).clearNextStartedActivities();
        assertEquals(Net.getTab1Url(), loaded(home));
        // The service start is read from the application's shadow, where started services are
        // recorded.
        Intent update = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
        assertEquals("1", update.getStringExtra("checkversion"));

        ui.findViewById(R.id.tab2_panel).performClick();
        Tab2Fragment two = fragment(ui, Tab2Fragment.class);
        assertEquals(Net.getTab2Url(), loaded(two));
        assertTab(ui, 2, R.drawable.menu_classify_active);
        ui.findViewById(R.id.tab3_panel).performClick();
        assertEquals(Net.getTab3Url(), loaded(fragment(ui, Tab3Fragment.class)));
        assertTab(ui, 3, R.drawable.menu_user_active);
        // Tabs are hidden rather than replaced, so tab 2 stays attached while tab 3 is shown.
        assertTrue(two.isHidden());
        ui.findViewById(R.id.tab2_panel).performClick();
        // Going back to tab 2 reuses the same fragment instance and shows it again.
        assertSame(two, fragment(ui, Tab2Fragment.class));
        assertFalse(two.isHidden());

        String url = Net.getHost() + "/news/1.do";
        // A new intent with index 1 and a url selects the home tab and loads that url in its
        // WebView.
        controller.newIntent(new Intent(app, MainUI.class).putExtra("index", 1).putExtra("url", url));
        assertEquals(url, loaded(home));
        assertTab(ui, 1, R.drawable.menu_home_active);

        WebView page = home.getWebView();
        // Returning true means the tab keeps this url out of its own WebView and opens a ChildUI
        // on it instead.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url));
        Intent child = shadowOf(ui).getNextStartedActivity();
        assertEquals(ChildUI.class.getName(), child.getComponent().getClassName());
        assertEquals(url, child.getStringExtra("url"));
        // The settings page url stays in the tab's WebView and starts nothing, which the
        // assertNull below confirms.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, Net.getHost() + "/mobile/user/set.jsp"));
        assertNull(shadowOf(ui).getNextStartedActivity());

        // The first back press only shows the toast and leaves the activity running.
        ui.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次, 退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(ui.isFinishing());

        // Reads the launch mode declared in the manifest; singleTask lets a new intent reach the
        // running MainUI, as tested above.
        ActivityInfo info = app.getPackageManager().getActivityInfo(new android.content.ComponentName(app, MainUI.class), PackageManager.GET_META_DATA);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
    }

    @Test
    public void mainOpensTheAd() {
        // Each case pairs the stored click link with the expected url: a stored link opens as is,
        // and an empty one falls back to Net.getAdUrl.
        String[][] cases = {{"https://ad.example/sale", "https://ad.example/sale"}, {"", Net.getAdUrl()}};
        for (String[] adCase : cases) {
            SharedPreferencesUtil.putString(SplashTools.CLICK_LINK_URL, adCase[0]);
            // isLoadAd "1" asks MainUI to open the ad.
            MainUI ui = Robolectric.buildActivity(MainUI.class, new Intent().putExtra("isLoadAd", "1")).setup().get();
            // Advances the main looper by 500 ms, so tasks posted with a delay up to that time run
            // before the start is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent ad = shadowOf(ui).getNextStartedActivity();
            assertEquals(ChildUI.class.getName(), ad.getComponent().getClassName());
            assertEquals(adCase[1], ad.getStringExtra("url"));
        }
    }

    @Test
    public void pageScreenTitleAndControls() {
        String url = Net.getHost() + "/goods/1.do";
        ChildUI ui = TestSupport.openPage(url);
        assertEquals(url, shadowOf(ui.webView).getLastLoadedUrl());
        // The top bar shows for this url but not for the toSearch.htm page checked at the end.
        assertEquals(View.VISIBLE, ui.topPanel.getVisibility());

        // A title with an underscore is split: the part before it becomes the title and the part
        // after it becomes the right button's text.
        ui.webView.getWebChromeClient().onReceivedTitle(ui.webView, "商品_分享");
        assertEquals("商品", ui.titleTv.getText().toString());
        assertEquals("分享", ui.rightTv.getText().toString());
        assertEquals(View.VISIBLE, ui.rightTv.getVisibility());
        ui.rightTv.performClick();
        assertEquals("javascript:rightBtnClick()", shadowOf(ui.webView).getLastLoadedUrl());
        // A right part of "searchicon" shows the search icon instead of text and hides the text
        // button.
        ui.webView.getWebChromeClient().onReceivedTitle(ui.webView, "搜索_searchicon");
        assertEquals(View.VISIBLE, ui.rightImg.getVisibility());
        assertEquals(View.GONE, ui.rightTv.getVisibility());
        assertEquals(R.drawable.icon_header_search, shadowOf(ui.rightImg.getDrawable()).getCreatedFromResId());
        // Reloads the page so that the next change to the last loaded url can only come from the
        // icon click.
        ui.webView.loadUrl(url);
        ui.rightImg.performClick();
        assertEquals("javascript:rightBtnClick()", shadowOf(ui.webView).getLastLoadedUrl());
        // A title without an underscore clears the right text and hides the icon.
        ui.webView.getWebChromeClient().onReceivedTitle(ui.webView, "详情");
        assertEquals("详情", ui.titleTv.getText().toString());
        assertEquals("", ui.rightTv.getText().toString());
        assertEquals(View.GONE, ui.rightImg.getVisibility());

        // Below 100 the bar is shown with the given value; at 100 it is hidden.
        ui.webView.getWebChromeClient().onProgressChanged(ui.webView, 50);
        assertEquals(View.VISIBLE, ui.progressBar.getVisibility());
        assertEquals(50, ui.progressBar.getProgress());
        ui.webView.getWebChromeClient().onProgressChanged(ui.webView, 100);
        assertEquals(View.GONE, ui.progressBar.getVisibility());

        // A download is handed to the system as an ACTION_VIEW intent on the file's url.
        shadowOf(ui.webView).getDownloadListener().onDownloadStart("https://files.example/a.pdf", "", "", "application/pdf", 1);
        Intent view = shadowOf(ui).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://files.example/a.pdf", view.getDataString());

        ui.findViewById(R.id.return_btn).performClick();
        assertTrue(ui.isFinishing());
        // This page has no top bar, so it is closed through return_img instead of return_btn.
        ChildUI other = TestSupport.openPage(Net.getHost() + "/app/toSearch.htm");
        assertEquals(View.GONE, other.topPanel.getVisibility());
        other.findViewById(R.id.return_img).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void bridgeNavigation() {
        String url = Net.getHost() + "/order/list.do";
        // Kept as a controller so the first page can be paused and resumed after the second one
        // closes.
        ActivityController<ChildUI> stacked = Robolectric.buildActivity(ChildUI.class, new Intent().putExtra("url", url)).setup();
        ChildUI page = stacked.get();
        // An empty second arg still opens the url in a new ChildUI.
        TestSupport.call(page.webView, "startNewPage", "[\"string\",\"string\"]", "[\"" + url + "?p=2\",\"\"]");
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(ChildUI.class.getName(), next.getComponent().getClassName());
        assertEquals(url + "?p=2", next.getStringExtra("url"));
        ChildUI closed = Robolectric.buildActivity(ChildUI.class, next).setup().get();
        TestSupport.call(closed.webView, "close", "[]", "[]");
        assertTrue(closed.isFinishing());
        // Pauses and resumes the first page, as returning to it would, and then checks that its
        // scan callback still works.
        stacked.pause().resume();
        TestSupport.call(page.webView, "scanStr", "[\"string\"]", "[\"onScanA\"]");
        MediaTest.scanAnswers(page, 1004, "A1");
        assertEquals("javascript:onScanA(\"A1\")", shadowOf(page.webView).getLastLoadedUrl());

        // With history available, back calls goBack exactly once instead of closing the page.
        shadowOf(page.webView).setCanGoBack(true);
        TestSupport.call(page.webView, "back", "[]", "[]");
        assertEquals(1, shadowOf(page.webView).getGoBackInvocations());

        TestSupport.call(page.webView, "toMain", "[]", "[]");
        assertEquals(MainUI.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // closeAndRefresh finishes with RESULT_OK and refresh set to 1 for the screen that opened
        // the page.
        TestSupport.call(page.webView, "closeAndRefresh", "[]", "[]");
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(1, shadowOf(page).getResultIntent().getIntExtra("refresh", 0));
        ChildUI gone = TestSupport.openPage(url);
        // Without history (the shadow's default), goBack finishes the page.
        TestSupport.call(gone.webView, "goBack", "[]", "[]");
        assertTrue(gone.isFinishing());
        // With MainUI.instance cleared, logout from a page still opens LoginV2UI and finishes the
        // page.
        MainUI.instance = null;
        ChildUI register = TestSupport.openPage(url);
        TestSupport.call(register.webView, "logout", "[]", "[]");
        assertEquals(LoginV2UI.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(register.isFinishing());

        MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
        WebView tab = fragment(main, HomeFragment.class).getWebView();
        ChildUI open = TestSupport.openPage(url);
        // Runs the same status-bar calls on the home tab's WebView and on a page's WebView, each
        // against its own activity's window.
        for (Activity screen : new Activity[]{main, open}) {
            WebView webView = screen == main ? tab : open.webView;
            View decor = screen.getWindow().getDecorView();
            // getTitleColor sets the status bar color from the hex string, here #336699.
            TestSupport.call(webView, "getTitleColor", "[\"string\"]", "[\"#336699\"]");
            assertEquals(Color.parseColor("#336699"), screen.getWindow().getStatusBarColor());
            for (String light : new String[]{"setLightMode", "setLightMode2", "setWhiteStatusBar"}) {
                // setDarkMode clears the light-status-bar flag, so each of the three light calls
                // has to set it again on its own.
                TestSupport.call(webView, "setDarkMode", "[]", "[]");
                assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                TestSupport.call(webView, light, "[]", "[]");
                assertEquals(light, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
        // Although getTitleColor set #336699 on main, main's window ends transparent, so one of
        // the later calls in the loop reset it.
        assertEquals(Color.TRANSPARENT, main.getWindow().getStatusBarColor());

        SharedPreferencesUtil.putString("USER_APP_TOKEN", "t");
        // logout from the tab clears USER_APP_TOKEN, starts LoginV2UI and finishes both MainUI and
        // the open page.
        TestSupport.call(tab, "logout", "[]", "[]");
        assertEquals("", SharedPreferencesUtil.getString("USER_APP_TOKEN", ""));
        assertEquals(LoginV2UI.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertTrue(open.isFinishing());
    }
}
