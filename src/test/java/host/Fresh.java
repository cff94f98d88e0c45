package host;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** Clears the SDKs' process-wide singletons, as a new process would have them. */
public class Fresh {

    private static final String[][] SINGLETONS = {
            {"com.calberio.lpaysdk.LPayCenter", "instance"},
            {"com.calberio.lpaysdk.LPayCenter", "mRenmevexManager"},
            {"com.calberio.lpaysdk.LPayCenter", "mLPayResultCallback"},
            {"com.calberio.lpaysdk.LPayCenter", "mLPayCyclePayCallback"},
            {"com.calberio.lpaysdk.LPayCenter", "mGiftCallback"},
            {"com.calberio.lpaysdk.LPayCenter", "mRebindCallback"},
            {"com.renmevex.sdk.aidl.impl.RenmevexManager", "instance"},
            {"com.evrevio.sdk.LDataCenter", "mInstance"},
            {"com.evrevio.sdk.utils.JsonFileUtils", "mInstance"},
            {"com.calberio.httplib.CalberioHttpCenter", "mInstance"},
            {"com.renmevex.sdk.installer.PackageManagement", "instance"},
    };

    public static void process() {
        try {
            for (String[] singleton : SINGLETONS) {
                Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
            Field filePath = Class.forName("com.evrevio.sdk.utils.JsonFileUtils").getDeclaredField("filePath");
            filePath.set(null, "");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
