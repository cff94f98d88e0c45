package com.lorsatix.vertigoracing_iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calberio.lpaysdk.LPayCenter;
import com.calberio.lpaysdk.SharePreferencesUtils;
import com.unity3d.player.UnityPlayer;

import host.Fresh;
import host.TvDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private TvDevice tv;

    @Before
    public void setUp() {
        Fresh.process();
        tv = TvDevice.withMiddleware();
    }

    @Test
    public void launchSendsLocaleAndCompletesMiddlewareInit() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tv.run(6000);

        assertEquals("RenmeVexIAP.fromJava_sendLocale(en_US)",
                ShadowLog.getLogsForTag(UnityPlayer.TAG).get(0).msg);
        assertTrue(tv.middleware().hasCallback());
        String saved = SharePreferencesUtils.getString(activity, LPayCenter.SHARED_KEY, "");
        assertTrue(saved.matches("\\d+"));
    }
}
