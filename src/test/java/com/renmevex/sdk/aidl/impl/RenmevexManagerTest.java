package com.renmevex.sdk.aidl.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renmevex.sdk.aidl.IRenmevexPolymerizationPayCallbackListener;
import com.renmevex.tv.RenmevexService;

import host.Fixture;
import host.TvDevice;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RenmevexManagerTest {

    /**
     * Every listener call is recorded as text, so both order and content are checked by one
     * assert.
     */
    private final List<String> heard = new ArrayList<String>();
    private TvDevice tv;
    private RenmevexManager manager;

    @Before
    public void setUp() {
        Fixture.freshProcess();
    }

    /**
     * The bind listener must fire exactly once, with true, within 100 ms.
     */
    private RenmevexService bound() {
        tv = TvDevice.withMiddleware();
        manager = RenmevexManager.getInstance(RuntimeEnvironment.getApplication());
        manager.bindRenmevexService(state -> heard.add("bound " + state));
        tv.run(100);
        assertEquals("[bound true]", heard.toString());
        heard.clear();
        return tv.middleware();
    }

    @Test
    public void phoneAndServerMessagesReachTheirListeners() throws Exception {
        RenmevexService middleware = bound();
        manager.setControlCallbackListener((pkg, type, value) -> heard.add("control " + pkg + " " + type + " " + value));
        manager.setIRenmevexPhoneCallbackListener(message -> heard.add("phone " + message));
        manager.setIRenmevexCallbackListener(message -> heard.add("server " + message));

        // controlContent is a JSON array inside a string, and its three elements reach the control
        // listener as pkg, type and value. The phone listener hears every message first.
        String control = "{\"gameControl\":true,\"controlContent\":\"[\\\"pkg\\\",1,2]\"}";
        assertTrue(middleware.phoneSends(control));
        assertEquals("[phone " + control + ", control pkg 1 2]", heard.toString());

        heard.clear();
        // Non-control and invalid JSON still reach the phone listener, but the call returns false.
        assertFalse(middleware.phoneSends("{\"gameControl\":false}"));
        assertFalse(middleware.phoneSends("not json"));
        assertTrue(middleware.phoneSendsPay("paid 3"));
        assertTrue(middleware.serverSends("hello"));
        assertEquals("[phone {\"gameControl\":false}, phone not json, phone paid 3, server hello]", heard.toString());
    }

    @Test
    public void gameMessagesReachThePhoneAndServer() throws Exception {
        tv = TvDevice.withMiddleware();
        manager = RenmevexManager.getInstance(RuntimeEnvironment.getApplication());
        // Sending fails before binding, yet the scene value is kept locally; the middleware later
        // reads SCENE_PAY back from the game.
        assertFalse(manager.sendScenesValueToServer("chan", RenmevexManager.SCENE_MENU));
        assertEquals(RenmevexManager.SCENE_MENU, RenmevexManager.getSceneValue());
        RenmevexService middleware = bound();

        // Sends are recorded even with no phone connected, but return false. Plain messages go as
        // type 5057, and a scene event as "20|json|channel".
        assertFalse(manager.sendMessageToPhone("hi"));
        assertFalse(manager.sendPayMessageToPhone("pay", 7));
        middleware.setPhoneConnected(true);
        assertTrue(manager.sendScenesEventToServer("chan", 3, 7));
        assertTrue(manager.sendScenesValueToServer("chan", RenmevexManager.SCENE_PAY));
        assertEquals("[5057:hi, 7:pay, 5057:20|{\"scenarioKey\":3,\"eventKey\":7}|chan]",
                middleware.messagesToPhone().toString());
        assertEquals(RenmevexManager.SCENE_PAY, middleware.sceneValueSent());
        assertEquals(RenmevexManager.SCENE_PAY, middleware.readGameScene());
    }

    @Test
    public void informationComesFromTheMiddlewareUntilClean() throws Exception {
        RenmevexService middleware = bound();
        // A dynamic proxy records each pay callback as its name plus its first two arguments.
        manager.setIRenmevexPolymerizationPayCallbackListener((IRenmevexPolymerizationPayCallbackListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {IRenmevexPolymerizationPayCallbackListener.class},
                (proxy, method, args) -> {
                    heard.add(method.getName() + " " + args[0] + " " + args[1]);
                    return true;
                }));

        assertTrue(manager.hasRenmevexService());
        assertTrue(manager.getKey().startsWith("key_"));
        assertEquals("renmevex", manager.getChannelId());
        assertEquals("00:11:22:33:44:55", manager.getMacId());
        assertEquals("openid_tv_user", manager.getUserOpenId());
        assertFalse(manager.isConnected());
        middleware.setPhoneConnected(true);
        assertTrue(manager.isConnected());
        assertEquals("tv_user", new JSONObject(manager.getUserMessage()).getString("Username"));
        assertEquals(0, manager.gameIsCanPlay("app"));
        // Stores 30 in the middleware; getGoldStatus then reports it as (0, 30).
        assertTrue(manager.goldCompleteChange("30"));
        assertTrue(manager.getGoldStatus("app"));
        assertEquals("[getGoldStatusCallback 0 30]", heard.toString());
        assertTrue(manager.gameLogin("{}"));
        assertTrue(middleware.isLoggedIn());
        assertTrue(manager.showTryPlayView(1));
        assertEquals(1, middleware.lastTryPlayView());

        // After clean, calls give the no-service answers: null, and -1.
        manager.clean();
        assertNull(manager.getUserMessage());
        assertEquals(-1, manager.gameIsCanPlay("app"));
    }

    @Test
    public void failingBindIsRetriedTenTimes() {
        tv = TvDevice.withoutMiddleware();
        manager = RenmevexManager.getInstance(RuntimeEnvironment.getApplication());
        manager.bindRenmevexService(state -> heard.add("bound " + state));
        // 11 results are the first attempt plus ten retries, and none of them may succeed.
        tv.run(30000);

        assertEquals(11, heard.size());
        assertFalse(heard.contains("bound true"));
    }

    @Test
    public void unbindThenBindConnectsAgain() throws Exception {
        bound();
        manager.unbindRenmevexService();
        assertFalse(manager.hasRenmevexService());
        manager.bindRenmevexService(state -> heard.add("bound " + state));
        tv.run(100);

        // The key derives from the middleware's start time, so it must be readable again after a
        // rebind.
        assertEquals("bound true", heard.get(heard.size() - 1));
        assertTrue(manager.getKey().startsWith("key_"));
    }
}
