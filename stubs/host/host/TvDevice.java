package host;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.renmevex.tv.RenmevexService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the TV device, on Robolectric's Android: phone type NONE, not in touch mode, a
 * connected wired network, the middleware package com.renmevex.tv installed with its service
 * (the RenmevexService stand-in) bound for the intent the game binds. Services that the game
 * starts in its own package run as Android would run them. Shared by the start program and the
 * tests.
 */
public class TvDevice {

    public static final String ACTION_MIDDLEWARE = "com.renmevex.tv.aidl";

    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<? extends Service>> services =
            new HashMap<String, ServiceController<? extends Service>>();
    private final List<Intent> startedServices = new ArrayList<Intent>();
    private RenmevexService middleware;
    private int startId;

    /** The TV without the middleware installed. */
    public static TvDevice withoutMiddleware() {
        TvDevice tv = new TvDevice();
        shadowOf(tv.app.getSystemService(TelephonyManager.class))
                .setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        tv.setNetwork(true);
        return tv;
    }

    /** The TV with the middleware installed and its service running. */
    public static TvDevice withMiddleware() {
        TvDevice tv = withoutMiddleware();
        tv.installMiddleware();
        return tv;
    }

    public void installMiddleware() {
        installMiddleware(22);
    }

    /** Installs the middleware built for that target SDK, in place of any installed before. */
    public void installMiddleware(int targetSdk) {
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = RenmevexService.PACKAGE;
        info.dataDir = new File(app.getDataDir().getParentFile(), RenmevexService.PACKAGE).getPath();
        info.targetSdkVersion = targetSdk;
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = RenmevexService.PACKAGE;
        pkg.applicationInfo = info;
        shadowOf(app.getPackageManager()).installPackage(pkg);
        try {
            // Android hands the running game the updated package; Robolectric keeps the one it cached.
            app.createPackageContext(RenmevexService.PACKAGE, 0).getApplicationInfo().targetSdkVersion = targetSdk;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ComponentName home = new ComponentName(RenmevexService.PACKAGE, RenmevexService.PACKAGE + ".HomeActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, launcher);
        middleware = Robolectric.buildService(RenmevexService.class).create().get();
        // The middleware runs in its own process, so the game's process has not yet read its
        // preferences.
        try {
            Map<String, ?> prefs = ReflectionHelpers.getStaticField(Class.forName(ShadowContextImpl.CLASS_NAME), "sSharedPrefsCache");
            if (prefs != null) {
                prefs.remove(RenmevexService.PACKAGE);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(RenmevexService.PACKAGE, RenmevexService.class.getName());
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        Intent bind = new Intent(ACTION_MIDDLEWARE).setPackage(RenmevexService.PACKAGE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(RenmevexService.PACKAGE, RenmevexService.class.getName()),
                middleware.onBind(bind));
    }

    public RenmevexService middleware() {
        return middleware;
    }

    public void setNetwork(boolean connected) {
        NetworkInfo info = connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED)
                : null;
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    /**
     * Lets the given time pass on the main looper, running the game's own services that were
     * started or stopped on the way.
     */
    public void run(long millis) {
        long step = 100;
        for (long passed = 0; passed < millis; passed += step) {
            runServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(step, millis - passed)));
        }
        runServices();
    }

    @SuppressWarnings("unchecked")
    public void runServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            startedServices.add(intent);
            ComponentName component = intent.getComponent();
            // A start with no component, or one for another package, is only recorded and never
            // run here. On Android an allowed implicit intent is resolved to a matching service,
            // and an exported service of another package is started.
            if (component == null || !app.getPackageName().equals(component.getPackageName())) {
                continue;
            }
            ServiceController<? extends Service> controller = services.get(component.getClassName());
            if (controller == null) {
                try {
                    Class<? extends Service> type = (Class<? extends Service>) Class.forName(component.getClassName());
                    controller = Robolectric.buildService(type, intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(component.getClassName(), controller);
            }
            controller.withIntent(intent).startCommand(0, ++startId);
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller =
                    intent.getComponent() == null ? null : services.remove(intent.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
            }
        }
    }

    /** Every service start the TV has run, the middleware's included. */
    public List<Intent> startedServices() {
        return startedServices;
    }

    /** The game's running service of that class, or null. */
    public <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = services.get(type.getName());
        return controller == null ? null : type.cast(controller.get());
    }

    /**
     * The TV runs an Android that, like Android before 5.0, lets an app whose target SDK is below
     * 21 start a service by an implicit intent (with a warning); Robolectric always refuses it.
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class ImplicitServiceIntents extends ShadowContextImpl {
        @Override
        protected void validateServiceIntent(Intent service) {
            if (service.getComponent() == null && service.getPackage() == null) {
                if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21) {
                    super.validateServiceIntent(service);
                }
                Log.w("ContextImpl", "Implicit intents with startService are not safe: " + service);
            }
        }
    }

    /** On a TV a view that is not attached is not in touch mode. */
    @Implements(Resources.class)
    public static class NotInTouchMode extends ShadowResources {
        @RealObject
        Resources real;

        @Implementation
        protected boolean getBoolean(int id) {
            if (id == Resources.getSystem().getIdentifier("config_defaultInTouchMode", "bool", "android")) {
                return false;
            }
            return reflector(ResourcesReflector.class, real).getBoolean(id);
        }

        @ForType(Resources.class)
        interface ResourcesReflector {
            @Direct
            boolean getBoolean(int id);
        }
    }
}
