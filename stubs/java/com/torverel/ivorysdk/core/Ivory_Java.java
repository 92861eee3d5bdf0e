// Stand-in for the ad/consent/analytics SDK facade (Ivory), which no registry serves.
// Written from the project's calls only: config is kept, ads and analytics do nothing,
// events are delivered in this process, the privacy policy opens in WebViewFragment.
package com.torverel.ivorysdk.core;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Ivory_Java {

    public interface EventListener {
        void invoke(String eventName, String data);
    }

    public static final class SystemEvents {
        public static final String REMOTE_CONFIGS_Initialized = "remote_configs_initialized";
        public static final String PLATFORM_WEBVIEW_Opened = "platform_webview_opened";
        public static final String PLATFORM_WEBVIEW_Closed = "platform_webview_closed";
    }

    public static final Ivory_Java Instance = new Ivory_Java();

    public final AdsModule Ads = new AdsModule();
    public final AnalyticsModule Analytics = new AnalyticsModule();
    public final EventsModule Events = new EventsModule();
    public final RemoteConfigsModule RemoteConfigs = new RemoteConfigsModule();
    public final UserProfileModule UserProfile = new UserProfileModule();

    private String config;

    public void LoadConfig(String json) {
        config = json;
        PlatformHelper.Instance.TrackActivities(android.app.ActivityThread.currentApplication());
    }

    public String GetConfig() {
        return config;
    }

    public static final class AdsModule {
        public void Initialize() {
        }

        public void Disable() {
        }
    }

    public static final class AnalyticsModule {
        public void Initialize() {
        }
    }

    public static final class EventsModule {
        private final Map<String, List<EventListener>> oneTime = new HashMap<>();

        /** Emits the event; with no SDK behind it, the callback is answered at once. */
        public void Emit(String eventName, EventListener callback) {
            List<EventListener> listeners = oneTime.remove(eventName);
            if (listeners != null) {
                for (EventListener l : listeners) l.invoke(eventName, "");
            }
            if (callback != null) callback.invoke(eventName, "");
        }

        /** A system event: delivered to the one-time listeners of its name. */
        public void SystemEmit(String eventName, String data) {
            List<EventListener> listeners = oneTime.remove(eventName);
            if (listeners != null) {
                for (EventListener l : listeners) l.invoke(eventName, data);
            }
        }

        public void AddOneTimeListener(String eventName, EventListener listener) {
            List<EventListener> list = oneTime.get(eventName);
            if (list == null) oneTime.put(eventName, list = new ArrayList<>());
            list.add(listener);
        }
    }

    public final class RemoteConfigsModule {
        public void Initialize() {
            Events.Emit(SystemEvents.REMOTE_CONFIGS_Initialized, null);
        }

        /** No remote config server here: the loaded config stays. */
        public void DownloadAndApplyRemoteConfig() {
        }
    }

    public static final class UserProfileModule {
        /** No SDK account here: the user has no id. */
        public String GetUserId() {
            return null;
        }
    }

    /** The consent screens the program opens: the privacy policy page and the privacy center. */
    public static final class ConsentHelper {
        static final String PRIVACY_POLICY_URL = "https://publisher.example/privacy-policy/";

        public static String GetPrivacyCenterText() {
            return "Privacy Center";
        }

        /** Shows the policy over the current screen; false when there is no screen to show it on. */
        public static boolean ShowPrivacyPolicyWebView() {
            Activity activity = PlatformHelper.Instance.GetActivity();
            return activity instanceof FragmentActivity
                    && WebViewFragment.show((FragmentActivity) activity, PRIVACY_POLICY_URL);
        }
    }
}
