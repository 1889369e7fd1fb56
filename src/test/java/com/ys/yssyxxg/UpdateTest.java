/*
 * Runs UpdateService's version check against AppServer instances and checks that only one server
 * leads to a download and an install prompt. check points the app at the server, starts the
 * service with checkversion "1" as MainUI does, and waits until the service stops itself. Two
 * servers, built with 1 and the apk or with 0 and no file, must start nothing and save nothing.
 * The server built with 2 and the apk must make the service save the exact bytes and start an
 * install view through the app's file provider.
 */
package com.ys.yssyxxg;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.ys.yssyxxg.service.UpdateService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
public class UpdateTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Runs the update check as MainUI starts it, until the service stops itself. */
    static UpdateService check(AppServer server) throws Exception {
        TestSupport.pointAt(server);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateService.class).putExtra("checkversion", "1");
        // create then startCommand with flags 0 and start id 1; waitFor polls for stopSelf and
        // fails after 10 s.
        final UpdateService service = Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1).get();
        TestSupport.waitFor(() -> shadowOf(service).isStoppedBySelf());
        return service;
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        File apk = folder.newFile("app-2.apk");
        // 50000 zero bytes with only the last one set to 7, so a short or empty download fails the
        // byte comparison at the end.
        byte[] content = new byte[50000];
        content[49999] = 7;
        Files.write(apk.toPath(), content);
        Application app = RuntimeEnvironment.getApplication();
        // The download must be saved here, under the apk's own file name, in the app's external
        // downloads directory.
        File saved = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apk.getName());

        AppServer[] notNewer = {new AppServer(0, Collections.<String, String>emptyMap(), 1, apk),
                new AppServer(0, Collections.<String, String>emptyMap(), 0, null)};
        for (AppServer server : notNewer) {
            try {
                check(server);
                assertNull(shadowOf(app).getNextStartedActivity());
                assertFalse(saved.exists());
            } finally {
                server.stop();
            }
        }

        AppServer newer = new AppServer(0, Collections.<String, String>emptyMap(), 2, apk);
        try {
            check(newer);
            Intent install = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The apk is offered as a content uri from the app's file provider, not as a file
            // path, and the read grant lets the installer open it.
            assertEquals("content://com.ys.yssyxxg.fileprovider/download/app-2.apk", install.getDataString());
            assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            assertArrayEquals(content, Files.readAllBytes(saved.toPath()));
        } finally {
            newer.stop();
        }
    }
}
