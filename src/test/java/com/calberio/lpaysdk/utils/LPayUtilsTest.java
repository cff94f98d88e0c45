package com.calberio.lpaysdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import host.TvDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LPayUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void anyOfTheThreeMiddlewarePackagesCounts() {
        TvDevice.withoutMiddleware();
        assertFalse(LPayUtils.isLPayExist(app));
        // Besides com.renmevex.tv, each of these packages on its own makes isLPayExist true.
        for (String pkg : new String[] {"com.renmevex.green", "com.renmevex.tv.Haier2995"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
            assertTrue(LPayUtils.isLPayExist(app));
            shadowOf(app.getPackageManager()).removePackage(pkg);
        }
        TvDevice.withMiddleware();
        assertTrue(LPayUtils.isLPayExist(app));
    }

    @Test
    public void startServiceOpensTheMiddlewareOrSaysItIsMissing() {
        TvDevice.withoutMiddleware();
        LPayUtils.startService(app);
        // Without the middleware no activity starts, and a toast is shown instead.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("辣椒驱动未安装", ShadowToast.getTextOfLatestToast());

        TvDevice.withMiddleware();
        LPayUtils.startService(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        // Opens com.renmevex.tv through its launcher entry.
        assertEquals("com.renmevex.tv", started.getComponent().getPackageName());
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void runningMiddlewareServiceIsSeen() {
        TvDevice.withoutMiddleware();
        assertFalse(LPayUtils.isServiceStarted(app, "com.renmevex.tv"));
        TvDevice.withMiddleware();
        assertTrue(LPayUtils.isServiceStarted(app, "com.renmevex.tv"));
        // Only a running service of the named package counts.
        assertFalse(LPayUtils.isServiceStarted(app, "com.renmevex.green"));
    }

    @Test
    public void cycleOrderIdIsUserAndMinute() {
        // The order id is the user id followed by the current time to the minute, i.e. "u1" plus
        // twelve yyyyMMddHHmm digits.
        String now = new SimpleDateFormat("yyyyMMddHHmm").format(new Date(System.currentTimeMillis()));
        assertEquals("u1" + now, LPayUtils.createCycleOrderId("u1"));
    }

    @Test
    public void startCalberioServerStartsTheMiddlewareService() {
        CalberioServerUtil.startCalberioServer(app);
        // Starts the middleware service by the action com.renmevex.tv.aidl.
        assertEquals("com.renmevex.tv.aidl", shadowOf(app).getNextStartedService().getAction());
    }
}
