package com.calberio.lpaysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorsatix.vertigoracing_iap.MainActivity;

import host.Fixture;
import host.TvDevice;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LPayCenterTest {

    /**
     * A cycle game with tryPlayTime 3, which the middleware receives as useableTime 3, counted in
     * minutes.
     */
    private static final String CYCLE_GAME = "{\"gameInfo\":{\"isCycleGame\":true,\"tryPlayTime\":3}}";

    private TvDevice tv;
    private final List<String> answers = new ArrayList<String>();

    @Before
    public void setUp() {
        Fixture.freshProcess();
        tv = TvDevice.withMiddleware();
    }

    private LPayCenter launch() {
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 6 s lets the delayed middleware start and init finish before use.
        tv.run(6000);
        return LPayCenter.getInstance(game);
    }

    private void record(int code, String message) {
        answers.add(code + " " + message);
    }

    /**
     * isGameMonthly is private, so it is read by reflection.
     */
    private boolean monthly(LPayCenter center) throws Exception {
        Field field = LPayCenter.class.getDeclaredField("isGameMonthly");
        field.setAccessible(true);
        return field.getBoolean(center);
    }

    @Test
    public void queryAnswersPaidOnlyForPaidOrders() {
        LPayCenter center = launch();
        tv.middleware().markPaid("paid1");
        // Code 0 for a paid order, 1 for unpaid. Both messages contain the order id.
        center.queryOrderStatus("paid1", this::record);
        tv.run(2000);
        center.queryOrderStatus("unpaid1", this::record);
        tv.run(2000);

        assertEquals(2, answers.size());
        assertTrue(answers.get(0).startsWith("0 ") && answers.get(0).contains("paid1"));
        assertTrue(answers.get(1).startsWith("1 ") && answers.get(1).contains("unpaid1"));
    }

    @Test
    public void middlewareTargetingNewerAndroidStillAnswers() throws Exception {
        // Middleware targeting SDK 24 must still answer queries.
        tv.installMiddleware(24);
        LPayCenter center = launch();
        tv.middleware().markPaid("paid1");
        center.queryOrderStatus("paid1", this::record);
        tv.run(2000);

        assertEquals(1, answers.size());
        assertTrue(answers.get(0).startsWith("0 "));
    }

    @Test
    public void queryBeforeInitOnlyAsksToWait() {
        LPayCenter center = LPayCenter.getInstance(RuntimeEnvironment.getApplication());
        tv.middleware().markPaid("paid1");
        center.queryOrderStatus("paid1", this::record);
        // Created from the Application, not an Activity: the query is never answered, and only a
        // toast asks to wait.
        tv.run(10000);

        assertTrue(answers.isEmpty());
        assertEquals("Please wait for initialization", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cycleGameTrialWarnsSavesTimeAndEndsTheGame() throws Exception {
        Fixture.apkConfig(CYCLE_GAME);
        launch();
        JSONObject init = tv.middleware().lastInit();
        assertTrue(init.getBoolean("isCycleGame"));
        assertEquals(3, init.getInt("useableTime"));

        // After one minute, 60000 ms used is saved and the try-play view is -1. After the second
        // minute it is 0.
        tv.run(60000);
        assertEquals(60000, SharePreferencesUtils.getLong(RuntimeEnvironment.getApplication(), "try_play_used_time", 0));
        assertEquals(-1, tv.middleware().lastTryPlayView());
        tv.run(60000);
        assertEquals(0, tv.middleware().lastTryPlayView());
        assertTrue(tv.middleware().notices().isEmpty());

        // Polls up to 700 × 100 ms = 70 s for the end-of-game notice.
        for (int step = 0; step < 700 && tv.middleware().notices().isEmpty(); step++) {
            tv.run(100);
        }
        // The notice names the game package with code 0.
        assertEquals("[com.lorsatix.vertigoracing_iap|0]", tv.middleware().notices().toString());
    }

    @Test
    public void usedTrialTimeIsSubtractedAtNextStart() throws Exception {
        Fixture.apkConfig(CYCLE_GAME);
        // 65000 ms used is one whole minute, so 3 minus 1 leaves useableTime 2.
        SharePreferencesUtils.putLong(RuntimeEnvironment.getApplication(), "try_play_used_time", 65000);
        launch();
        assertEquals(2, tv.middleware().lastInit().getInt("useableTime"));
    }

    @Test
    public void cyclePayMessageMakesTheGameMonthly() throws Exception {
        Fixture.apkConfig(CYCLE_GAME);
        LPayCenter center = launch();
        center.setCyclePayCallback(answers::add);
        tv.run(2000);
        // Not monthly until the middleware reports a cycle payment.
        assertFalse(monthly(center));

        tv.middleware().setMonthly("cycle1");
        tv.run(100);
        assertEquals(1, answers.size());
        // The cycle-pay callback gets JSON with iErrorCode 0.
        assertEquals(0, new JSONObject(answers.get(0)).getInt("iErrorCode"));
        assertTrue(monthly(center));
    }

    @Test
    public void loginAnswersTheMiddlewareUserOnlyWithoutPay() throws Exception {
        Fixture.apkConfig("{\"gameInfo\":{\"sdkType\":2}}");
        LPayCenter center = LPayCenter.getInstance(RuntimeEnvironment.getApplication());
        // sdkType 2: login before the middleware is ready answers code 1 with an empty message.
        center.login(this::record);
        assertEquals("1 ", answers.get(0));

        center = launch();
        center.login(this::record);
        assertEquals(2, answers.size());
        assertTrue(answers.get(1).startsWith("0 "));
        // The text after "0 " is the user JSON. Username comes from the middleware.
        assertEquals("tv_user", new JSONObject(answers.get(1).substring(2)).getString("Username"));
    }

    @Test
    public void loginDoesNothingInNormalMode() {
        LPayCenter center = launch();
        // Without sdkType 2, login neither answers nor shows a toast.
        center.login(this::record);
        tv.run(2000);
        assertTrue(answers.isEmpty());
        assertNull(ShadowToast.getLatestToast());
    }
}
