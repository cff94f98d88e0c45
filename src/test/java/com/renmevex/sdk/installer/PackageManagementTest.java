package com.renmevex.sdk.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import host.Fixture;
import host.TvDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PackageManagementTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Synchronized because the command-line callbacks arrive on other threads.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
    private PackageManagement installer;
    private TvDevice tv;

    @Before
    public void setUp() {
        Fixture.freshProcess();
        tv = TvDevice.withoutMiddleware();
        // freshProcess cleared the singleton, so this test's listener is the one getInstance
        // keeps.
        installer = PackageManagement.getInstance(new IPackageCallbackListener() {
            public void onInstallSuccess(String packageName) { heard.add("installed " + packageName); }
            public void onInstalling(String packageName) { heard.add("installing " + packageName); }
            public void onInstallFailure(int flag, String packageName) { heard.add("install failed " + flag + " " + packageName); }
            public void onUninstallSucces(String packageName) { heard.add("uninstalled " + packageName); }
            public void onUninstalling(String packageName) { heard.add("uninstalling " + packageName); }
            public void onUninstallFailure(int flag, String packageName) { heard.add("uninstall failed " + flag + " " + packageName); }
        });
    }

    /**
     * Returns silently on timeout; the assert that follows reports the failure.
     */
    private void awaitHeard(int count) throws InterruptedException {
        Fixture.await(tv, () -> heard.size() >= count);
    }

    @Test
    public void commandLineInstallsAndUninstallsThroughPm() throws Exception {
        assertTrue(installer.pmIsAvailable());
        String apk = app.getApplicationInfo().sourceDir;
        installer.installSilentByCMD(app, apk, "com.lorsatix.vertigoracing_iap");
        // /etc/hostname is no apk, so pm fails. Failure callbacks carry an empty package name,
        // hence "-1 " with a trailing space.
        installer.installSilentByCMD(app, "/etc/hostname", "not.an.apk");
        installer.uninstallSilentByCMD(app, "com.lorsatix.vertigoracing_iap");
        installer.uninstallSilentByCMD(app, "no.such.pkg");
        // Four calls with two callbacks each make 8.
        awaitHeard(8);

        assertEquals("[installing com.lorsatix.vertigoracing_iap, installed com.lorsatix.vertigoracing_iap, "
                + "installing not.an.apk, install failed -1 , "
                + "uninstalling com.lorsatix.vertigoracing_iap, uninstalled com.lorsatix.vertigoracing_iap, "
                + "uninstalling no.such.pkg, uninstall failed -1 ]", heard.toString());
    }

    @Test
    public void systemScreensAreOpenedAndPackageBroadcastsReported() {
        installer.installApplication(app, "/sdcard/game.apk", "com.example.game");
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(new File("/sdcard/game.apk")), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        installer.uninstallApplication(app, "com.example.game");
        Intent delete = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.game", delete.getDataString());

        assertTrue(installer.registerPackageReceiver(app));
        // Opening the system screens reports installing and uninstalling. The broadcasts report
        // installed and uninstalled, but only while the receiver is registered, so
        // com.example.other is never heard.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.game")));
        tv.run(100);
        assertTrue(installer.unregisterPackageReceiver(app));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        tv.run(100);

        assertEquals("[installing com.example.game, uninstalling com.example.game, "
                + "installed com.example.game, uninstalled com.example.game]", heard.toString());
    }
}
