package com.calberio.lajoinadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import host.DriverServer;
import host.Fixture;
import host.TvDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdapterTest {

    /**
     * Served by the test DriverServer. getDriverUrlSuccess must pass it on unchanged.
     */
    private static final String DRIVER_URL = "http://127.0.0.1:18081/apk/com.renmevex.tv.apk";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<String>();
    private DriverServer server;

    @Before
    public void setUp() {
        Fixture.freshProcess();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private CalberioDriverUtil.CalberioDriverListener listener() {
        return new CalberioDriverUtil.CalberioDriverListener() {
            @Override
            public void getDriverUrlSuccess(String driverUrl) {
                heard.add("url " + driverUrl);
            }

            @Override
            public void getDriverUrlFailed() {
                heard.add("failed");
            }
        };
    }

    private static boolean middlewareStarted(TvDevice tv) {
        for (Intent intent : tv.startedServices()) {
            if (TvDevice.ACTION_MIDDLEWARE.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void driverUrlComesFromTheDriverServerWithoutMiddleware() throws Exception {
        TvDevice tv = TvDevice.withoutMiddleware();
        server = new DriverServer();
        new CalberioDriverUtil(app).getCalberioVersion(listener());
        // Waits for the first callback. The assertion below then shows there was exactly one.
        Fixture.await(tv, () -> !heard.isEmpty());

        assertEquals("[url " + DRIVER_URL + "]", heard.toString());
        // The device report carries this app's package name under PKG_Name.
        assertEquals(app.getPackageName(), server.deviceReports().get(0).getString("PKG_Name"));
    }

    @Test
    public void driverServerDownIsAFailure() throws Exception {
        TvDevice tv = TvDevice.withoutMiddleware();
        // No DriverServer is started here, so only getDriverUrlFailed is heard.
        new CalberioDriverUtil(app).getCalberioVersion(listener());
        Fixture.await(tv, () -> !heard.isEmpty());

        assertEquals("[failed]", heard.toString());
    }

    @Test
    public void presentMiddlewareIsStartedWithoutAsking() throws Exception {
        TvDevice tv = TvDevice.withMiddleware();
        server = new DriverServer();
        new CalberioDriverUtil(app).getCalberioVersion(listener());
        // Not started at 4.9 s but started by 10.9 s, so the middleware start is delayed by
        // roughly five seconds.
        tv.run(4900);
        assertFalse(middlewareStarted(tv));
        tv.run(6000);

        assertTrue(middlewareStarted(tv));
        // With middleware present, the listener is never called and no device report is sent.
        assertTrue(heard.isEmpty());
        assertTrue(server.deviceReports().isEmpty());
    }

    @Test
    public void adapterServiceReportsDeviceThenInstalledMiddleware() throws Exception {
        TvDevice tv = TvDevice.withoutMiddleware();
        server = new DriverServer();
        CalberioAdapter.init(app);
        tv.runServices();
        HWCalberioAdapterService service = tv.service(HWCalberioAdapterService.class);
        // sessionId is set once the server has answered the device report.
        Fixture.await(tv, () -> service.sessionId != null);
        assertEquals(DRIVER_URL, service.APKUrl);
        // The status stays empty until the installed-middleware report arrives.
        assertEquals("", server.statusOf(service.sessionId));

        tv.installMiddleware();
        // PACKAGE_ADDED for com.renmevex.tv triggers the status report of "1".
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.renmevex.tv")));
        Fixture.await(tv, () -> "1".equals(server.statusOf(service.sessionId)));
        assertEquals("1", server.statusOf(service.sessionId));
        // About five seconds after install, the middleware is started.
        tv.run(5000);
        assertTrue(middlewareStarted(tv));

        CalberioAdapter.release(app);
        tv.runServices();
        // release stops the service and sets the static cancelUpdate flag.
        assertNull(tv.service(HWCalberioAdapterService.class));
        assertTrue(HWCalberioAdapterService.cancelUpdate);
    }

    @Test
    public void adapterServiceStartsPresentMiddlewareWithoutAsking() throws Exception {
        TvDevice tv = TvDevice.withMiddleware();
        server = new DriverServer();
        CalberioAdapter.init(app);
        // 11 s covers the roughly five-second start delay.
        tv.run(11000);
        assertNotNull(tv.service(HWCalberioAdapterService.class));
        assertTrue(middlewareStarted(tv));
        assertTrue(server.deviceReports().isEmpty());
    }

    @Test
    public void adapterServiceAsksAgainWhenTheNetworkComesBack() throws Exception {
        TvDevice tv = TvDevice.withoutMiddleware();
        tv.setNetwork(false);
        CalberioAdapter.init(app);
        tv.runServices();
        HWCalberioAdapterService service = tv.service(HWCalberioAdapterService.class);

        tv.setNetwork(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The first connectivity change comes while no server is up, so the request fails and
        // sessionId stays null.
        tv.run(100);
        // Gives the background request real time to finish, outside the scheduler driven by
        // tv.run.
        Thread.sleep(1000);
        assertNull(service.sessionId);

        server = new DriverServer();
        // A later connectivity change asks again, and exactly one device report reaches the
        // server.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Fixture.await(tv, () -> service.sessionId != null);
        assertEquals(DRIVER_URL, service.APKUrl);
        assertEquals(1, server.deviceReports().size());
    }

    @Test
    public void refusedMiddlewareStartDoesNotStopTheGame() throws Exception {
        TvDevice tv = TvDevice.withMiddleware();
        // Target API 21 makes the middleware start get refused. The adapter service must still be
        // running afterwards.
        app.getApplicationInfo().targetSdkVersion = 21;
        new CalberioDriverUtil(app).getCalberioVersion(listener());
        CalberioAdapter.init(app);
        tv.run(11000);

        assertFalse(middlewareStarted(tv));
        assertNotNull(tv.service(HWCalberioAdapterService.class));
    }

    @Test
    public void answerCutShortIsAnError() throws Exception {
        HttpServer cut = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cut.createContext("/", exchange -> {
            // Announces 100 bytes but sends fewer and closes, so the body falls short of its
            // Content-Length.
            exchange.sendResponseHeaders(200, 100);
            exchange.getResponseBody().write("{\"Status\":1}\n".getBytes("UTF-8"));
            exchange.close();
        });
        cut.start();
        try {
            String url = "http://127.0.0.1:" + cut.getAddress().getPort() + "/";
            // requestByHttpPost must throw IOException rather than return the partial text.
            fail("cut answer came back as " + HttpHelper.requestByHttpPost(app, url, new HashMap<String, String>()));
        } catch (IOException expected) {
        } finally {
            cut.stop(0);
        }
    }
}
