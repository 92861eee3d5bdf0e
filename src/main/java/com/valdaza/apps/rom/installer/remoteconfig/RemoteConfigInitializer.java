/*
 * Registers a one-time handler that downloads and applies remote configs once the SDK signals that
 * remote configs are initialized, then starts that initialization.
 */
package com.valdaza.apps.rom.installer.remoteconfig;

import com.torverel.ivorysdk.core.Ivory_Java;

public abstract class RemoteConfigInitializer {
    public static void initRemoteConfigs() {
        Ivory_Java.Instance.Events.AddOneTimeListener(Ivory_Java.SystemEvents.REMOTE_CONFIGS_Initialized, (sender, args) -> {
            Ivory_Java.Instance.RemoteConfigs.DownloadAndApplyRemoteConfig();
        });
        Ivory_Java.Instance.RemoteConfigs.Initialize();
    }
}
