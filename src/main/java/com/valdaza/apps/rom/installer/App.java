/*
 * Application subclass that installs MultiDex when the base context is attached. onCreate logs,
 * calls a DexBridge hook, and then runs safedkAppOnCreate. That method runs the framework
 * onCreate, loads SDK config, initializes remote configs and finally passes the context to
 * NetworkUtils. NetworkUtils methods that read its context work only after that last step.
 */
package com.valdaza.apps.rom.installer;

import android.content.Context;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.valdaza.apps.rom.installer.ads.NetworkUtils;
import com.valdaza.apps.rom.installer.remoteconfig.RemoteConfigInitializer;
import com.valdaza.apps.rom.installer.util.SdkInitializer;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class App extends MultiDexApplication {

    // Actual application start-up, invoked through the SafeDK wrapper in onCreate()
    public static void safedkAppOnCreate(App app) {
        app.superOnCreate();
        SdkInitializer.loadConfig(app);

        RemoteConfigInitializer.initRemoteConfigs();

        NetworkUtils.init(app);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/valdaza/apps/rom/installer/App;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        safedkAppOnCreate(this);
    }

    private void superOnCreate() {
        // Exposes super.onCreate to the static safedkAppOnCreate, which cannot call super itself.
        super.onCreate();
    }
}
