/*
 * Tests the page's media features under Robolectric: scanning a code, uploading an album picture,
 * the web file chooser and sharing. Helpers play the part of the scanner, album and file chooser
 * by building each started screen or sending its result back to the screen that asked. The checks
 * run both in a ChildUI page and in MainUI's home tab, with an AppServer receiving the uploads.
 */
package com.ys.yssyxxg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.xys.libzxing.zxing.activity.CaptureActivity;
import com.ys.yssyxxg.net.Net;
import com.ys.yssyxxg.ui.ChildUI;
import com.ys.yssyxxg.ui.MainUI;
import com.ys.yssyxxg.ui.fragment.HomeFragment;
import com.ys.yssyxxg.ui.web.InjectedChromeClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import standin.server.AppServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaTest.ShadowFileChooserParams.class)
public class MediaTest {
    /** The host's WebView provider, which Robolectric lacks, parses a chooser's result so. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            // Gives null unless the result is RESULT_OK and the intent carries a data uri;
            // otherwise gives an array holding just that uri.
            return data == null || resultCode != Activity.RESULT_OK || data.getData() == null ? null : new Uri[]{data.getData()};
        }
    }

    /**
     * The uri the fake album returns; tests register a stream for it before a picture is read.
     */
    static final Uri PICKED = Uri.parse("content://media/external/images/media/7");
    Application app;
    ChildUI page;

    @Before
    public void openPage() {
        app = RuntimeEnvironment.getApplication();
        // Each test gets a new ChildUI showing the tab 1 URL.
        page = TestSupport.openPage(Net.getTab1Url());
    }

    /** The code typed into the scanner screen comes back as its result. */
    static void scanAnswers(Activity activity, int requestCode, String code) {
        // The screen must have started the scanner for result under the given request code.
        Intent scanner = TestSupport.startedForResult(activity, requestCode);
        assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scanner).setup().get();
        capture.codeEt.setText(code);
        ((android.view.ViewGroup) capture.codeEt.getParent()).getChildAt(1).performClick();
        // The scanner's result code and intent are delivered back to the screen that asked.
        shadowOf(activity).receiveResult(scanner, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        TestSupport.idle();
    }

    /** The album answers as ACTION_PICK does: RESULT_OK and the picked uri. */
    static void pickFromAlbum(Activity activity, int requestCode) {
        AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
        // The first item of the choice dialog must be the album entry.
        assertEquals("从相册选择", sheet.getListView().getAdapter().getItem(0));
        shadowOf(sheet).clickOnItem(0);
        TestSupport.idle();
        Intent pick = TestSupport.startedForResult(activity, requestCode);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers with RESULT_OK and the picked uri as the intent's data.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PICKED));
    }

    @Test
    public void scanBothWays() {
        TestSupport.call(page.webView, "scanStr", "[\"string\"]", "[\"scanned\"]");
        // scanStr asks with request 1004 and calls the page function it was given with the scanned
        // text.
        scanAnswers(page, 1004, "it's 42");
        assertEquals("javascript:scanned(\"it's 42\")", shadowOf(page.webView).getLastLoadedUrl());

        MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
        WebView tab = ScreensTest.fragment(main, HomeFragment.class).getWebView();
        TestSupport.call(tab, "scan", "[\"function\"]", "[\"cb0\"]");
        // scan asks with request 1003 and answers through a JSBrideScope callback.
        scanAnswers(main, 1003, "ABC");
        assertEquals("javascript:JSBrideScope.callback(\"cb0\",[\"ABC\"])", shadowOf(tab).getLastLoadedUrl());
        TestSupport.call(tab, "scanStr", "[\"string\"]", "[\"scanned\"]");
        // MainUI's home tab handles the 1004 request just as ChildUI does.
        scanAnswers(main, 1004, "DEF");
        assertEquals("javascript:scanned(\"DEF\")", shadowOf(tab).getLastLoadedUrl());
    }

    @Test
    public void uploadFromAlbum() throws Exception {
        AppServer server = new AppServer(0, Collections.<String, String>emptyMap(), 0, null);
        MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
        try {
            // The stored file must match these bytes exactly.
            byte[] image = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, (byte) 0xff};
            for (WebView web : new WebView[]{page.webView, ScreensTest.fragment(main, HomeFragment.class).getWebView()}) {
                // Registered again on each loop, as the first upload reads the stream to its end.
                shadowOf(app.getContentResolver()).registerInputStream(PICKED, new ByteArrayInputStream(image));
                // Arguments: the upload URL, the form fields as JSON text, and the page function
                // that receives the answer.
                TestSupport.call(web, "pickPhoto", "[\"string\",\"string\",\"string\"]",
                        "[\"" + server.getUrl() + "/app/upload.do\",\"{\\\"userId\\\":\\\"u1\\\"}\",\"uploaded\"]");
                // Request code 0 is PhotoUtils.REQUEST_ALBUM.
                pickFromAlbum((Activity) web.getContext(), 0);
                // A progress dialog shows while the upload runs and closes once the answer
                // arrives.
                assertTrue(ShadowDialog.getLatestDialog().isShowing());
                TestSupport.waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:uploaded("));
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
                String script = shadowOf(web).getLastLoadedUrl();
                // Strips the call around the argument and wraps it in brackets so fastjson reads
                // the JavaScript string literal as text.
                String answer = JSON.parseArray("[" + script.substring("javascript:uploaded(".length(), script.length() - 1) + "]").getString(0);
                JSONObject data = JSON.parseObject(answer).getJSONObject("data");
                // The server saves the upload under the name it returns; the bytes must survive
                // unchanged.
                assertArrayEquals(image, Files.readAllBytes(new File(server.getUploadDir(), data.getString("name")).toPath()));
                // The userId field sent in the form must come back among the fields the server
                // saw.
                assertEquals("u1", data.getJSONObject("fields").getString("userId"));
            }
        } finally {
            server.stop();
        }
    }

    @Test
    public void pageFileChooserPickAndCancel() {
        // Starts as a non-null value, so a later null shows that cancelling delivered null.
        final Object[] chosen = {"waiting"};
        InjectedChromeClient client = (InjectedChromeClient) page.webView.getWebChromeClient();
        client.onShowFileChooser(page.webView, value -> chosen[0] = value, null);
        TestSupport.idle();
        // The file chooser uses request code 100; the picked uri reaches the page's callback.
        pickFromAlbum(page, 100);
        assertArrayEquals(new Uri[]{PICKED}, (Uri[]) chosen[0]);

        // The older single-callback chooser, cancelled through the dialog's negative button.
        client.openFileChooser(value -> chosen[0] = value);
        TestSupport.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertNull(chosen[0]);
    }

    @Test
    public void share() {
        // Arguments: title, content, link, then two empty strings.
        TestSupport.call(page.webView, "shareSdk", "[\"string\",\"string\",\"string\",\"string\",\"string\"]",
                "[\"标题\",\"内容\",\"https://s.example/1\",\"\",\"\"]");
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("标题", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body joins content and link with a newline.
        assertEquals("内容\nhttps://s.example/1", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
