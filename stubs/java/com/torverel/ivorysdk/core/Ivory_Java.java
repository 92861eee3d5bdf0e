// Stand-in for the ad/consent/analytics SDK facade (Ivory), which no registry serves.
// Written from the project's calls only: config is kept, ads and analytics do nothing,
// events are delivered in this process.
package com.torverel.ivorysdk.core;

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
    }

    public static final Ivory_Java Instance = new Ivory_Java();

    public final AdsModule Ads = new AdsModule();
    public final AnalyticsModule Analytics = new AnalyticsModule();
    public final EventsModule Events = new EventsModule();
    public final RemoteConfigsModule RemoteConfigs = new RemoteConfigsModule();

    private String config;

    public void LoadConfig(String json) {
        config = json;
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
}
