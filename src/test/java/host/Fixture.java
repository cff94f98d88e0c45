package host;

import android.app.Application;

import com.renmevex.config.utils.Secret;
import com.unity3d.player.UnityPlayer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/** What the tests share: a fresh process, the APK's config entry, what Unity was sent. */
public class Fixture {

    /** Static fields of the SDKs, each with the value a new process starts with. */
    private static final Object[][] STATICS = {
            {"com.calberio.lpaysdk.LPayCenter", "instance", null},
            {"com.calberio.lpaysdk.LPayCenter", "mContext", null},
            {"com.calberio.lpaysdk.LPayCenter", "mRenmevexManager", null},
            {"com.calberio.lpaysdk.LPayCenter", "mAppId", ""},
            {"com.calberio.lpaysdk.LPayCenter", "mAppKey", ""},
            {"com.calberio.lpaysdk.LPayCenter", "mGameInfo", ""},
            {"com.calberio.lpaysdk.LPayCenter", "mLPayResultCallback", null},
            {"com.calberio.lpaysdk.LPayCenter", "mLPayCyclePayCallback", null},
            {"com.calberio.lpaysdk.LPayCenter", "mGiftCallback", null},
            {"com.calberio.lpaysdk.LPayCenter", "mRebindCallback", null},
            {"com.calberio.lpaysdk.LPayCenter", "payBrand", ""},
            {"com.calberio.lpaysdk.LPayCenter", "currency", "RMB"},
            {"com.renmevex.sdk.aidl.impl.RenmevexManager", "instance", null},
            {"com.renmevex.sdk.aidl.impl.RenmevexManager", "sceneValue", 0},
            {"com.evrevio.sdk.LDataCenter", "mInstance", null},
            {"com.evrevio.sdk.LDataCenter", "pageEntity", null},
            {"com.evrevio.sdk.LDataCenter", "secondCount", 0},
            {"com.evrevio.sdk.utils.JsonFileUtils", "mInstance", null},
            {"com.evrevio.sdk.utils.JsonFileUtils", "runEntity", null},
            {"com.evrevio.sdk.utils.JsonFileUtils", "dirPath", ""},
            {"com.evrevio.sdk.utils.JsonFileUtils", "filePath", ""},
            {"com.evrevio.sdk.utils.JsonFileUtils", "oldFile", ""},
            {"com.evrevio.sdk.utils.JsonFileUtils", "result", ""},
            {"com.calberio.httplib.CalberioHttpCenter", "mInstance", null},
            {"com.calberio.httplib.CalberioHttpCenter", "brand", ""},
            {"com.renmevex.sdk.installer.PackageManagement", "instance", null},
            {"com.lorsatix.vertigoracing_iap.MainActivity", "mContext", null},
    };

    /**
     * Bytes of the apk as first read; later tests rewrite the file in place, so each freshProcess
     * writes these back.
     */
    private static byte[] apk;

    /**
     * Clears the SDKs' process-wide singletons, as a new process would have them, and gives the app
     * back its own apk.
     */
    public static void freshProcess() {
        try {
            Path path = Paths.get(RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir);
            // Read only once, on the first call, before any test has changed the file.
            if (apk == null) {
                apk = Files.readAllBytes(path);
            }
            Files.write(path, apk);
            for (Object[] value : STATICS) {
                // A renamed field throws here and fails the test at setup. Field.set with a null
                // target works only for static fields, and it unboxes 0 for int fields.
                Field field = Class.forName((String) value[0]).getDeclaredField((String) value[1]);
                field.setAccessible(true);
                field.set(null, value[2]);
            }
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Gives the app's apk the entry META-INF/config holding the encrypted json. */
    public static void apkConfig(String json) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The new apk is written to a copy, because the original is still being read while it is
        // built.
        File copy = new File(app.getCacheDir(), "config.apk");
        try (ZipFile original = new ZipFile(app.getApplicationInfo().sourceDir);
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(copy))) {
            Enumeration<? extends ZipEntry> entries = original.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // A fresh entry with only the name avoids carrying over the original's sizes,
                // which ZipOutputStream rejects once it recompresses the data.
                out.putNextEntry(new ZipEntry(entry.getName()));
                original.getInputStream(entry).transferTo(out);
            }
            // A second META-INF/config would throw on the duplicate name; freshProcess restores
            // the original apk first.
            out.putNextEntry(new ZipEntry("META-INF/config"));
            out.write(Secret.DESEncrypt(json, Secret.createKey()).getBytes("UTF-8"));
        }
        Files.copy(copy.toPath(), Paths.get(app.getApplicationInfo().sourceDir),
                StandardCopyOption.REPLACE_EXISTING);
    }

    /** The messages sent to Unity so far, as "GameObject.method(message)". */
    public static List<String> unity() {
        List<String> sent = new ArrayList<String>();
        // MainActivity's Unity messages are read back from the log under UnityPlayer.TAG, in the
        // order they were logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            sent.add(item.msg);
        }
        return sent;
    }

    /** Lets the TV run until the condition holds, for work on other threads; 20 s at the most. */
    public static void await(TvDevice tv, BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 100 ms of TV time give the 20 s. The real sleep lets the other threads
        // progress; the method returns even if the condition never holds.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            tv.run(100);
        }
    }
}
