package com.evrevio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.calberio.lpaysdk.utils.LogUtil;
import com.evrevio.sdk.entity.EventDataEntity;
import com.evrevio.sdk.entity.PayConfigEntity;
import com.evrevio.sdk.entity.PayEventEntity;
import com.evrevio.sdk.utils.JsonFileUtils;

import host.Fixture;
import host.StatisticsServer;
import host.TvDevice;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class LDataCenterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private TvDevice tv;
    private StatisticsServer server;

    @Before
    public void setUp() throws Exception {
        Fixture.freshProcess();
        tv = TvDevice.withoutMiddleware();
        server = new StatisticsServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static JSONObject current() throws Exception {
        // The statistics file holds one root object under KEY_ROOT.
        return new JSONObject(JsonFileUtils.readJson(JsonFileUtils.filePath)).getJSONObject(JsonFileUtils.KEY_ROOT);
    }

    @Test
    public void eachStartWritesANewFileAndUploadsThePreviousOne() throws Exception {
        LDataCenter.getInstance(app).init();
        String firstFile = JsonFileUtils.filePath;
        JSONObject first = current();
        assertEquals(app.getPackageName(), first.getJSONObject("app").getString("appPkg"));
        assertEquals("android_tv", first.getJSONObject("device").getString("osType"));

        Fixture.freshProcess();
        LDataCenter.getInstance(app).init();
        // Every init writes a new file, and its pages start empty.
        assertNotEquals(firstFile, JsonFileUtils.filePath);
        assertEquals(0, current().getJSONArray("pages").length());
        // The previous file is uploaded under LDataCenter.uuid. Its run.sign matches the first
        // file's.
        Fixture.await(tv, () -> server.uploadOf(LDataCenter.uuid) != null);
        JSONObject uploaded = server.uploadOf(LDataCenter.uuid).getJSONObject(JsonFileUtils.KEY_ROOT);
        assertEquals(first.getJSONObject("run").getString("sign"), uploaded.getJSONObject("run").getString("sign"));
    }

    @Test
    public void refusedUploadIsLogged() throws Exception {
        // Debug logging is on so the failure message reaches ShadowLog.
        LogUtil.isDebug = true;
        LDataCenter.getInstance(app).init();
        // Replaces the first file with JSON lacking the root key, so its upload at the next start
        // is refused.
        try (FileWriter broken = new FileWriter(JsonFileUtils.filePath)) {
            broken.write("{\"other\":1}");
        }
        Fixture.freshProcess();
        LDataCenter.getInstance(app).init();
        Fixture.await(tv, () -> ShadowLog.getLogsForTag(LogUtil.TAG).stream()
                .anyMatch(item -> item.msg.equals("---数据上传失败---")));
        assertTrue(ShadowLog.getLogsForTag(LogUtil.TAG).stream().anyMatch(item -> item.msg.equals("---数据上传失败---")));
    }

    @Test
    public void visitsAreMergedPerClassAndShortOnesDropped() throws Exception {
        LDataCenter data = LDataCenter.getInstance(app);
        data.init();
        data.pageResume("Main", "game.Main");
        // Two visits to game.Main, 3 s and 2.5 s, merge into one entry with count 2.
        tv.run(3000);
        data.pagePause();
        data.pageResume("Main", "game.Main");
        tv.run(2500);
        data.pagePause();
        data.pageResume("Shop", "game.Shop");
        // The 0.9 s visit to game.Shop is dropped entirely.
        tv.run(900);
        data.pagePause();

        JSONArray pages = current().getJSONArray("pages");
        assertEquals(1, pages.length());
        assertEquals("game.Main", pages.getJSONObject(0).getString("className"));
        assertEquals(2, pages.getJSONObject(0).getInt("count"));
        // Stay time is in whole seconds: 5.5 s is stored as 5.
        assertEquals(5, pages.getJSONObject(0).getInt("stayTime"));
    }

    @Test
    public void payConfigPayEventsAndCustomEventsLandInTheCurrentFile() throws Exception {
        LDataCenter data = LDataCenter.getInstance(app);
        data.init();
        PayConfigEntity config = new PayConfigEntity();
        config.appId = "app1";
        config.currency = "RMB";
        data.addPayConfigData(config);
        PayEventEntity pay = new PayEventEntity(PayEventEntity.PAY_ACTION_NORMAL);
        pay.orderId = "order1";
        data.addPayEventData(pay);
        EventDataEntity event = new EventDataEntity("race_won");
        // Params are given as JSON text and stored as a nested object.
        event.setParams("{\"track\":\"alps\"}");
        data.addEventData(event);

        JSONObject file = current();
        assertEquals("app1", file.getJSONObject("payconfig").getString("appId"));
        JSONArray events = file.getJSONArray("events");
        // A normal pay event gets eventID normalPay. Events keep the order they were added in.
        assertEquals("normalPay", events.getJSONObject(0).getString("eventID"));
        assertEquals("order1", events.getJSONObject(0).getJSONObject("params").getString("orderId"));
        assertEquals("alps", events.getJSONObject(1).getJSONObject("params").getString("track"));
    }
}
