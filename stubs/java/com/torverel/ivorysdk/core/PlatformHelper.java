// Stand-in for the ad/consent SDK's platform helper (Ivory), which no registry serves.
// Written from the project's calls only: the consent process answers at once.
package com.torverel.ivorysdk.core;

public final class PlatformHelper {

    public interface ConsentCallback {
        void onFinished(boolean gdprApplies);
    }

    public static final PlatformHelper Instance = new PlatformHelper();

    public void StartConsentProcess(ConsentCallback callback) {
        callback.onFinished(false);
    }
}
