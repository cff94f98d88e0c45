package com.calberio.httplib;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.calberio.lpaysdk.SharePreferencesUtils;

import host.Fixture;
import host.RecordingProxy;

import org.apache.http.client.methods.HttpGet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalberioHttpCenterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private RecordingProxy hubeiProxy;
    private RecordingProxy site;

    @Before
    public void setUp() throws Exception {
        Fixture.freshProcess();
        // The hubei proxy must listen on the port from the hubei.proxy.port system property. The
        // site takes any free port.
        hubeiProxy = new RecordingProxy(Integer.getInteger("hubei.proxy.port"));
        site = new RecordingProxy(0);
    }

    @After
    public void tearDown() {
        hubeiProxy.stop();
        site.stop();
    }

    private void get(CalberioHttpCenter center, String path) throws Exception {
        String url = "http://127.0.0.1:" + site.port() + path;
        assertEquals(200, center.getProxyHttpConnection(url).getResponseCode());
        // The client request appends "c" to the path, so both request paths show up separately in
        // the recorded targets.
        center.getProxyHttpClient().execute(new HttpGet(url + "c"));
    }

    @Test
    public void hubeiBrandPreferenceGoesThroughTheHubeiProxyUntilChanged() throws Exception {
        SharePreferencesUtils.putString(app, "brand", "hubei");
        CalberioHttpCenter center = CalberioHttpCenter.getInstance(app);
        get(center, "/a");
        // setBrand takes effect for later requests on the same instance.
        center.setBrand("skyworth");
        get(center, "/b");

        String direct = "http://127.0.0.1:" + site.port();
        // A proxy records the full absolute URL. A direct request records only the path.
        assertEquals("[" + direct + "/a, " + direct + "/ac]", hubeiProxy.targets.toString());
        assertEquals("[/b, /bc]", site.targets.toString());
    }

    @Test
    public void configBrandCountsOnlyWithoutAPreference() throws Exception {
        Fixture.apkConfig("{\"brand\":\"hubei\"}");
        get(CalberioHttpCenter.getInstance(app), "/a");
        // Two targets: the connection and the client request for /a.
        assertEquals(2, hubeiProxy.targets.size());

        Fixture.freshProcess();
        // A stored brand preference outranks the config brand, so /b goes direct and the proxy
        // count stays at 2.
        SharePreferencesUtils.putString(app, "brand", "other");
        get(CalberioHttpCenter.getInstance(app), "/b");
        assertEquals(2, hubeiProxy.targets.size());
        assertEquals("[/b, /bc]", site.targets.toString());
    }
}
