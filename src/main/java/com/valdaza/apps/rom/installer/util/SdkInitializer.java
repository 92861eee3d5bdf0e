/*
 * Loads the SDK's config from a raw resource and runs a consent process once per process. After
 * consent, it starts analytics, and ads when online, on the main thread. State is kept in static
 * fields. consentPending stops a second process while one is running, and consentGiven makes later
 * requests finish at once. completionListener holds the latest listener, which is the one
 * notified.
 */
package com.valdaza.apps.rom.installer.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdaza.apps.rom.installer.ads.NetworkUtils;
import com.jrummyapps.rominstaller.R;
import com.torverel.ivorysdk.core.Ivory_Java;
import com.torverel.ivorysdk.core.PlatformHelper;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public abstract class SdkInitializer
{
    @Nullable private static CompletionListener completionListener;
    private static boolean consentGiven;
    private static boolean consentPending;

    // Loads the SDK config from the raw resource
    public static void loadConfig(@NonNull Context context) {
        try {
            InputStream stream = context.getResources().openRawResource(R.raw.ivory_config);
            int size = stream.available();
            byte[] bytes = new byte[size];
            stream.read(bytes);
            stream.close();
            // The resource bytes are decoded as UTF-8 and the whole text is passed to the SDK in
            // one call.
            Ivory_Java.Instance.LoadConfig(new String(bytes, StandardCharsets.UTF_8));
        }
        catch (Exception ex) {
            // A missing or unreadable config is ignored
        }
    }

    // Whether the consent process has completed in this process
    public static boolean isConsentGiven() {
        return consentGiven;
    }

    public static void requestConsent(@Nullable CompletionListener listener) {
        // The field is replaced even while a process is pending. Only the last caller's listener
        // is notified; earlier ones are dropped.
        completionListener = listener;
        if (SdkInitializer.consentGiven) {
            if (listener != null)
                listener.onCompletion();
            return;
        }
        // While pending, the call returns without notifying anyone; the stored listener is called
        // when the process ends.
        if (consentPending)
            return;

        consentPending = true;
        PlatformHelper.Instance.StartConsentProcess(gdpr ->
            new Handler(Looper.getMainLooper()).post(() -> {
                consentPending = false;
                consentGiven = true;
                // Ads start only if the device is online at that moment, while analytics always
                // start.
                if (NetworkUtils.isOnline())
                    Ivory_Java.Instance.Ads.Initialize();

                Ivory_Java.Instance.Analytics.Initialize();

                if (completionListener != null)
                    completionListener.onCompletion();
            })
        );
    }

    public interface CompletionListener {
        void onCompletion();
    }
}
