package com.lorsatix.vertigoracing_iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.calberio.lajoinadapter.HWCalberioAdapterService;
import com.calberio.lpaysdk.LPayCenter;
import com.calberio.lpaysdk.SharePreferencesUtils;
import com.calberio.lpaysdk.callback.LPayResultCallback;
import com.renmevex.tv.RenmevexService;
import com.renmevex.tv.aidl.IRenmevexBinder;

import host.Fixture;
import host.TvDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Prefixes of the payment results MainActivity sends to Unity, as Fixture.unity records them.
     */
    private static final String FAILURE = "RenmeVexIAP.fromJava_callbackIAPFailure(";
    private static final String SUCCESS = "RenmeVexIAP.fromJava_callbackIAPSuccess(";

    private TvDevice tv;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        // The SDK singletons would otherwise carry state from one test into the next.
        Fixture.freshProcess();
        tv = TvDevice.withMiddleware();
    }

    private MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Gives the bind and the pay init time to finish before a test starts paying.
        tv.run(6000);
        return controller.get();
    }

    /**
     * Throws if Unity has been sent nothing yet.
     */
    private String lastUnity() {
        List<String> sent = Fixture.unity();
        return sent.get(sent.size() - 1);
    }

    /**
     * Returns the order id the SDK saved under "orderId", or an empty string if none was saved.
     */
    private String pay(MainActivity game) {
        game.fromUnity_startPay("coins_100", 0.99f);
        return SharePreferencesUtils.getString(game, "orderId", "");
    }

    @Test
    public void launchSendsLocaleAndCompletesMiddlewareInit() throws Exception {
        MainActivity game = launch();

        assertEquals("RenmeVexIAP.fromJava_sendLocale(en_US)", Fixture.unity().get(0));
        assertTrue(tv.middleware().hasCallback());
        String published = game.createPackageContext(RenmevexService.PACKAGE, Context.CONTEXT_IGNORE_SECURITY)
                .getSharedPreferences(RenmevexService.SHARED_NAME, Context.MODE_WORLD_READABLE)
                .getString(RenmevexService.SHARED_KEY, "published");
        // The two lookups use different defaults, so the test fails if either preferences file is
        // missing the start time. The middleware publishes it, and the SDK must keep a copy of it.
        assertEquals(published, SharePreferencesUtils.getString(game, LPayCenter.SHARED_KEY, "saved"));
    }

    @Test
    public void paidOrderReachesUnityAsSuccess() {
        MainActivity game = launch();
        tv.middleware().markPaid(pay(game));
        tv.run(2000);

        assertTrue(lastUnity().startsWith(SUCCESS));
        assertTrue(lastUnity().contains("\"iErrorCode\":0"));
        assertEquals("Payment Success", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unpaidOrderReachesUnityAsFailureOnce() throws Exception {
        MainActivity game = launch();
        String orderId = pay(game);
        // No test call marks this order paid, so the middleware answers unpaid.
        tv.run(2000);

        assertTrue(lastUnity().startsWith(FAILURE));
        assertTrue(lastUnity().contains(orderId));
        assertEquals("Payment Failed", ShadowToast.getTextOfLatestToast());

        // A second server answer for the same order must not reach Unity again.
        int sent = Fixture.unity().size();
        IRenmevexBinder.Stub.asInterface(tv.middleware().onBind(null))
                .sendPolymerizationPayToServer("{\"CPOrderId\":\"" + orderId + "\"}");
        tv.run(2000);
        assertEquals(sent, Fixture.unity().size());
    }

    @Test
    public void payIsRefusedTooOftenDuringQueryAndOffline() {
        MainActivity game = launch();
        // Codes by case: -1 for a pay within a second of the last one, -2 shortly after a status
        // query, -3 with no network. Each case also shows its own toast.
        pay(game);
        tv.run(1000);
        pay(game);
        assertTrue(lastUnity().startsWith(FAILURE));
        assertTrue(lastUnity().contains("\"iErrorCode\":-1"));
        assertEquals("Too frequent, try again", ShadowToast.getTextOfLatestToast());

        tv.run(5000);
        LPayCenter.getInstance(game).queryOrderStatus("older", null);
        tv.run(1200);
        pay(game);
        assertTrue(lastUnity().contains("\"iErrorCode\":-2"));
        assertEquals("Try later", ShadowToast.getTextOfLatestToast());

        tv.run(6000);
        tv.setNetwork(false);
        pay(game);
        assertTrue(lastUnity().contains("\"iErrorCode\":-3"));
        assertEquals("Payment Failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void normalPaySwitchedOffByConfigIsRefused() throws Exception {
        // The config goes into the apk before launch, so the SDK already has it when it starts.
        Fixture.apkConfig("{\"gameInfo\":{\"isSupportNormalPay\":false}}");
        MainActivity game = launch();
        String orderId = pay(game);
        tv.run(2000);

        assertTrue(lastUnity().startsWith(FAILURE));
        assertTrue(lastUnity().contains("\"iErrorCode\":-4"));
        // A refused order must never reach the middleware, which records every order id it
        // receives.
        assertFalse(tv.middleware().knowsOrder(orderId));
    }

    @Test
    public void coinGiftsGoToUnityAndAreReported() throws Exception {
        launch();
        // Each new gift makes the middleware hand over all gifts still pending, so gift A arrives
        // twice. The count of 1 checks that it is queued only once; it is then reported, which
        // removes it. The non-coin gift B is not reported and stays.
        String coins = tv.middleware().giveGift("A", "50");
        tv.run(500);
        String other = tv.middleware().giveGift("B", "car");
        tv.run(500);

        assertEquals(1, Fixture.unity().stream().filter(m -> m.contains("fromJava_queueGift")).count());
        assertEquals("RenmeVexIAP.fromJava_queueGift(50)", lastUnity());
        assertFalse(tv.middleware().hasGift(coins));
        assertTrue(tv.middleware().hasGift(other));
    }

    @Test
    public void missedOrderIsQueriedOnceOnResume() {
        // An order was left unfinished (has_execute false). At start the SDK must query it, and a
        // later resume must not query it again.
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        SharePreferencesUtils.putString(app, "last_order", "missed1");
        SharePreferencesUtils.putBoolean(app, "has_execute", false);
        tv.middleware().markPaid("missed1");

        launch();
        tv.run(3000);
        assertTrue(lastUnity().startsWith(SUCCESS));
        assertTrue(lastUnity().contains("missed1"));

        int sent = Fixture.unity().size();
        controller.pause().resume();
        tv.run(3000);
        assertEquals(sent, Fixture.unity().size());
    }

    @Test
    public void exitDialogCancelKeepsGameAndOkEndsIt() {
        MainActivity game = launch();
        assertNotNull(tv.service(HWCalberioAdapterService.class));

        game.fromUnity_showExitDlg();
        tv.run(100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("Exit the game?", org.robolectric.Shadows.shadowOf(dialog).getMessage());
        // In this dialog the positive button cancels; the negative one exits.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tv.run(100);
        assertFalse(dialog.isShowing());
        assertTrue(tv.middleware().notices().isEmpty());

        game.fromUnity_showExitDlg();
        tv.run(100);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        tv.run(100);
        // Exiting sends one notice "package|0" and stops the adapter service; destroyEndsTheGame
        // expects the same.
        assertEquals("[com.lorsatix.vertigoracing_iap|0]", tv.middleware().notices().toString());
        assertNull(tv.service(HWCalberioAdapterService.class));
    }

    @Test
    public void destroyEndsTheGame() {
        launch();
        controller.pause().stop().destroy();
        tv.run(100);
        assertEquals("[com.lorsatix.vertigoracing_iap|0]", tv.middleware().notices().toString());
        assertNull(tv.service(HWCalberioAdapterService.class));
    }
}
