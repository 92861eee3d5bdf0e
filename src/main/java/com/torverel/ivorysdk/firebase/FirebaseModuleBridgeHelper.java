/*
 * Java side of the Firebase bridge: analytics, crash reporting, messaging and remote-config
 * operations, with asynchronous results handed back through native callbacks. The analytics,
 * profilers and notifications modules each apply the current consent state once in their
 * initialize method. They then register a listener on the consent-changed system event, so
 * Firebase flags keep following later consent changes. The FirebaseAnalytics instance is stored by
 * Analytics_Initialize and used by the consent update and every logging method, so initialization
 * has to come first. Remote-config reads fall back to caller defaults when a key has no value
 * anywhere or fails to convert.
 */
package com.torverel.ivorysdk.firebase;

import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.CustomKeysAndValues;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.torverel.ivorysdk.core.Ivory_Java;
import com.torverel.ivorysdk.core.JSONHelper;
import com.torverel.ivorysdk.core.PlatformHelper;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class
FirebaseModuleBridgeHelper {
    /**
     * Receives the registration token fetched by Notifications_GetToken.
     */
    private native void OnGetTokenNative(String token);

//    ================ ================ ================ ================
//    Variables
//    ================ ================ ================ ================

    private static final Map<String, String> _IvoryToFirebaseEventMap = new HashMap<>();
    /**
     * Parameter renames for LogTrackedEvent: for mapped events, these ad keys are replaced with
     * Firebase's standard parameter names, and keys not listed pass through unchanged.
     */
    private static final Map<String, String> _IvoryToFirebaseParametersMap;
    static {
        // Only the ad-impression system event is translated, to Firebase's AD_IMPRESSION standard
        // event.
        _IvoryToFirebaseEventMap.put(Ivory_Java.SystemEvents.ADS_AD_ImpressionTracked, FirebaseAnalytics.Event.AD_IMPRESSION);

        _IvoryToFirebaseParametersMap = new HashMap<>();
        _IvoryToFirebaseParametersMap.put("ad_mediator", FirebaseAnalytics.Param.AD_PLATFORM);
        _IvoryToFirebaseParametersMap.put("adunit_id", FirebaseAnalytics.Param.AD_UNIT_NAME);
        _IvoryToFirebaseParametersMap.put("ad_format", FirebaseAnalytics.Param.AD_FORMAT);
        _IvoryToFirebaseParametersMap.put("ad_value", FirebaseAnalytics.Param.VALUE);
        _IvoryToFirebaseParametersMap.put("ad_currency", FirebaseAnalytics.Param.CURRENCY);
        _IvoryToFirebaseParametersMap.put("ad_source", FirebaseAnalytics.Param.AD_SOURCE);
    }


    /**
     * Null until Analytics_Initialize runs.
     */
    private FirebaseAnalytics _firebaseAnalytics;

    /**
     * Crashlytics debug panel; each button runs its test on the frame it is pressed.
     */
    private void AnalyticsRenderDebug() {
        Ivory_Java Ivory = Ivory_Java.Instance;

        Ivory.Debug.ImGuiText("Crashlytics");
        if(Ivory.Debug.ImGuiButton("Test Crash"))
        {
            // Thrown uncaught, so the app ends through the normal crash path.
            throw new RuntimeException("Test Crash");
        }
        if(Ivory.Debug.ImGuiButton("Test Custom Keys"))
        {
            CustomKeysAndValues customKeysAndValues = new CustomKeysAndValues.Builder()//
                    .putString("string key", "string value")//
                    .putString("string key 2", "string  value 2")//
                    .putBoolean("boolean key", true)//
                    .putBoolean("boolean key 2", false)//
                    .putFloat("float key", 1.01f)//
                    .putFloat("float key 2", 2.02f).build();
            FirebaseCrashlytics.getInstance().setCustomKeys(customKeysAndValues);
        }
        if(Ivory.Debug.ImGuiButton("Test Custom Log Message"))
        {
            FirebaseCrashlytics.getInstance().log("Horton Custom Log Message");
        }
        if(Ivory.Debug.ImGuiButton("Report non-fatal exception"))
        {
            FirebaseCrashlytics.getInstance().recordException(new Exception("non-fatal exception"));
        }
    }

//    ================ ================ ================ ================
//    Analytics module
//    ================ ================ ================ ================
    private boolean Analytics_Initialize() {

        // Assigned first because Analytics_UpdateCMPFlags, called just below, uses it.
        _firebaseAnalytics = FirebaseAnalytics.getInstance(PlatformHelper.Instance.GetApplication());

        Ivory_Java Ivory = Ivory_Java.Instance;
        // Only a warning: initialization continues, and the flags are applied with whatever status
        // the consents module reports at this point.
        if (!Ivory.Consents.IsReady()) {
            Ivory.Debug.AddWarning("Firebase Analytics_Initialize is called but Consents modules is not initialized.", false);
        }

        // Initial state update, in case something is already granted/revoked
        Analytics_UpdateCMPFlags();
        
        // Listen for consent change
        Ivory.Events.SystemAddRemovableListener(Ivory_Java.SystemEvents.CONSENTS_SdkConsentChanged, (eventName, eventData) -> {
            Analytics_UpdateCMPFlags();
            return false;
        });

        return true;
    }

    /**
     * With config true nothing is changed. Otherwise, any Performance status other than
     * ConsentNotGiven grants analytics storage and turns on analytics and crash collection. Both
     * paths return true.
     */
    private boolean Analytics_LoadConfig(boolean config) {
        if (config) {
            return true;
        }

        Ivory_Java Ivory = Ivory_Java.Instance;
        if (Ivory.Consents.GetUserConsentStatus(Ivory_Java.ConsentCategory.Performance) != Ivory_Java.ConsentStatus.ConsentNotGiven) {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(PlatformHelper.Instance.GetApplication());

            // Note: The ConsentStatus->GRANTED/DENIED binding doesn't really matter since
            // we're enabling analytics and crashes collection right after, effectively ignoring that the
            // ConsentStatus is any of the two above.
            // We'll only keep this here to explicitly set the ANALYTICS_STORAGE.
            Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentMap = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
            consentMap.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
            firebaseAnalytics.setConsent(consentMap);
            // Enable analytics collection
            firebaseAnalytics.setAnalyticsCollectionEnabled(true);

            // Enable crashes collection
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        }

        return true;
    }

    private void Analytics_Disable() {

    }

    /**
     * Only ConsentGiven grants; every other status denies. Performance drives analytics storage,
     * analytics collection and crash collection. Targeting drives ad storage, ad user data, ad
     * personalization and the allow_personalized_ads property. For example, Performance given with
     * Targeting not given grants ANALYTICS_STORAGE, denies the three ad types and sets the
     * property to "false".
     */
    private void Analytics_UpdateCMPFlags() {

        Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentMap = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
        
        // ANALYTICS_STORAGE is granted only if the user has given performance consent
        consentMap.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE,
                Ivory_Java.Instance.Consents.GetUserConsentStatus(Ivory_Java.ConsentCategory.Performance) == Ivory_Java.ConsentStatus.ConsentGiven ?
                        FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);

        consentMap.put(FirebaseAnalytics.ConsentType.AD_STORAGE,
                Ivory_Java.Instance.Consents.GetUserConsentStatus(Ivory_Java.ConsentCategory.Targeting) == Ivory_Java.ConsentStatus.ConsentGiven ?
                        FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
        consentMap.put(FirebaseAnalytics.ConsentType.AD_USER_DATA,
                Ivory_Java.Instance.Consents.GetUserConsentStatus(Ivory_Java.ConsentCategory.Targeting) == Ivory_Java.ConsentStatus.ConsentGiven ?
                        FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
        consentMap.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION,
                Ivory_Java.Instance.Consents.GetUserConsentStatus(Ivory_Java.ConsentCategory.Targeting) == Ivory_Java.ConsentStatus.ConsentGiven ?
                        FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
        _firebaseAnalytics.setConsent(consentMap);

        _firebaseAnalytics.setUserProperty("allow_personalized_ads",
                Ivory_Java.Instance.Consents.GetUserConsentStatus(Ivory_Java.ConsentCategory.Targeting) == Ivory_Java.ConsentStatus.ConsentGiven ?
                        "true" : "false");
        
        // Analytics collection
        _firebaseAnalytics.setAnalyticsCollectionEnabled(
                Ivory_Java.Instance.Consents.GetUserConsentStatus(Ivory_Java.ConsentCategory.Performance) == Ivory_Java.ConsentStatus.ConsentGiven);

        // Crashlytics collection
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(Ivory_Java.Instance.Consents.GetUserConsentStatus(Ivory_Java.ConsentCategory.Performance) == Ivory_Java.ConsentStatus.ConsentGiven);

        // Runs asynchronously, after the flags are set. The app instance id is recorded as a
        // consent id: "null" when the result is null, "error" when the task fails.
        _firebaseAnalytics.getAppInstanceId().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (task.isSuccessful()) {
                    String id = task.getResult();
                    if (id == null) {
                        id = "null";
                    }
                    Ivory_Java.Instance.Consents.SetConsentId("firebase_app_instance_id", id);
                } else {
                    Ivory_Java.Instance.Consents.SetConsentId("firebase_app_instance_id", "error");
                }
            }
        });
    }

//    ================ ================ ================ ================
//    Crash Reporters
//    ================ ================ ================ ================
    private void Profilers_Disable() {
    }

    /**
     * Applies the flags once, then re-applies them on each consent change.
     */
    private boolean Profilers_Initialize() {
        // Initial state update, in case something is already granted/revoked
        Profilers_UpdateCMPFlags();
        
        // Listen for consent change
        Ivory_Java Ivory = Ivory_Java.Instance;
        Ivory.Events.SystemAddRemovableListener(Ivory_Java.SystemEvents.CONSENTS_SdkConsentChanged, (eventName, eventData) -> {
            Profilers_UpdateCMPFlags();
            return false;
        });

        return true;
    }

    private void Profilers_UpdateCMPFlags() {
    }

//    ================ ================ ================ ================
//    Notifications
//    ================ ================ ================ ================
    private void Notifications_Disable() {
    }

    private boolean Notifications_Initialize() {
        Ivory_Java Ivory = Ivory_Java.Instance;

        // Only a warning; the Functional status is read and applied regardless.
        if (!Ivory.Consents.IsReady()) {
            Ivory.Debug.AddWarning("Firebase Notifications_Initialize is called but Consents modules is not initialized.", false);
        }

        // Initial state update, in case something is already granted/revoked
        Notifications_UpdateCMPFlags();

        // Listen for consent change
        Ivory.Events.SystemAddRemovableListener(Ivory_Java.SystemEvents.CONSENTS_SdkConsentChanged, (eventName, eventData) -> {
            Notifications_UpdateCMPFlags();
            return false;
        });

        return true;
    }

    /**
     * Auto-init is on only when Functional consent is ConsentGiven; any other status turns it off.
     */
    private void Notifications_UpdateCMPFlags() {
        // Auto-init follows the user's "functional" consent
        FirebaseMessaging.getInstance().setAutoInitEnabled(Ivory_Java.Instance.Consents.GetUserConsentStatus(Ivory_Java.ConsentCategory.Functional) == Ivory_Java.ConsentStatus.ConsentGiven);
    }

    /**
     * On success the token goes to OnGetTokenNative; on failure only a warning is logged and
     * native code receives nothing.
     */
    public void Notifications_GetToken() {
        FirebaseMessaging.getInstance().getToken()
            .addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    if (!task.isSuccessful()) {
                        PlatformHelper.Instance.LogWarningNative("Getting FCM registration token failed");
                        return;
                    }
                    OnGetTokenNative(task.getResult());
                }
            });
    }

//    ================ ================ ================ ================
//    Remote Configs
//    ================ ================ ================ ================
    private void RemoteConfigs_Disable() {
    }

    private boolean RemoteConfigs_Initialize(String resourceFileName) {
        Application application = PlatformHelper.Instance.GetApplication();

        // With the debug flag set, a minimum fetch interval of 0 makes every fetch go to the
        // server instead of reusing cached values.
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        
		// Debug.
		if(Ivory_Java.Instance.UserProfile.IsDebugFlagActive("firebase_rc_debug_disable_cache", false))
		{
			//This will disable the cache
			remoteConfig.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(0L).build());
		}

        // getIdentifier returns 0 when the app package has no XML resource of that name, so
        // defaults are installed only for a positive id. The method returns true either way.
        int remoteConfigsDefaultValuesXmlId = application.getResources().getIdentifier(resourceFileName, "xml", application.getPackageName());
        if (remoteConfigsDefaultValuesXmlId > 0) {
            remoteConfig.setDefaultsAsync(remoteConfigsDefaultValuesXmlId);
        }

        return true;
    }

    private void RemoteConfigs_RenderDebug() {
        Ivory_Java Ivory = Ivory_Java.Instance;
        if (Ivory.Debug.ImGuiButton(("Force fetch and activate"))) {
            // Fetches with a zero minimum interval, then activates through
            // ApplyCachedRemoteConfig, which reports to native code like a normal apply.
            FirebaseRemoteConfig.getInstance().fetch(0L).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    ApplyCachedRemoteConfig();
                }
            });
        }
        
        if (Ivory.Debug.ImGuiCollapsingHeader("Key-Value Pairs")) {
            Set<Map.Entry<String, FirebaseRemoteConfigValue>> kvs = FirebaseRemoteConfig.getInstance().getAll().entrySet();
            for (Map.Entry<String, FirebaseRemoteConfigValue> kv : kvs) {
                Ivory_Java.Instance.Debug.ImGuiText("Key:" + kv.getKey());
                String value = kv.getValue().asString();
                Ivory_Java.Instance.Debug.ImGuiText("Value:" + value);
            }
        }

		// Debug option to disable Remote Config cache
		boolean value = Ivory_Java.Instance.UserProfile.IsDebugFlagActive("firebase_rc_debug_disable_cache", false);
		// The flag is written only when the checkbox changes. It is read in
		// RemoteConfigs_Initialize, so the cache setting takes effect there.
		boolean valueNew = Ivory_Java.Instance.Debug.ImGuiCheckbox("Do not cache", value);
		if(valueNew != value)
		{
			Ivory_Java.Instance.UserProfile.SetDebugFlagActive("firebase_rc_debug_disable_cache", !value);
		}
    }

    /**
     * Fetches and activates in one request. On success it reports the download and then the apply
     * with the task's flag; on failure it reports both failures, so native code gets a pair of
     * callbacks in either case.
     */
    private void DownloadAndApplyRemoteConfig() {
        FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                OnRemoteConfigDownloaded();
                OnRemoteConfigApplied(task.getResult());
            } else {
                OnRemoteConfigDownloadFailed();
                OnRemoteConfigApplyFailed();
            }
        });
    }

    /**
     * Fetch only, subject to the minimum fetch interval; the fetched values stay inactive until
     * ApplyCachedRemoteConfig activates them.
     */
    private void DownloadAndCacheRemoteConfig() {
        FirebaseRemoteConfig.getInstance().fetch().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                OnRemoteConfigDownloaded();
            } else {
                OnRemoteConfigDownloadFailed();
            }
        });
    }

    private void ApplyCachedRemoteConfig() {
        FirebaseRemoteConfig.getInstance().activate().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                OnRemoteConfigApplied(task.getResult());
            } else {
                OnRemoteConfigApplyFailed();
            }
        });
    }

    /**
     * The static source means the key has neither a fetched nor a default value, so the caller's
     * default wins. A value that can't be read as a boolean also yields the default. The double
     * and long getters below follow both rules, e.g. "abc" read as a long returns defaultValue.
     */
    private boolean GetBooleanValue(@NonNull final String key, final boolean defaultValue) {
        FirebaseRemoteConfigValue value = FirebaseRemoteConfig.getInstance().getValue(key);
        if (value.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) {
            return defaultValue;
        }

        try {
            return value.asBoolean();
        } catch (IllegalArgumentException ex) {
            return defaultValue;
        }
    }
    private double GetDoubleValue(@NonNull final String key, final double defaultValue) {
        FirebaseRemoteConfigValue value = FirebaseRemoteConfig.getInstance().getValue(key);
        if (value.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) {
            return defaultValue;
        }

        try {
            return value.asDouble();
        } catch (IllegalArgumentException ex) {
            return defaultValue;
        }
    }
    private long GetLongValue(@NonNull final String key, final long defaultValue) {
        FirebaseRemoteConfigValue value = FirebaseRemoteConfig.getInstance().getValue(key);
        if (value.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) {
            return defaultValue;
        }

        try {
            return value.asLong();
        } catch (IllegalArgumentException ex) {
            return defaultValue;
        }
    }
    /**
     * Unlike the typed getters, takes no default and returns whatever the library gives for the
     * key.
     */
    private @NonNull
    String GetStringValue(@NonNull final String key) {
        return FirebaseRemoteConfig.getInstance().getString(key);
    }

    /**
     * Remote-config callbacks into native code, invoked from the task listeners of the download
     * and apply methods.
     */
    private native void OnRemoteConfigDownloaded();
    private native void OnRemoteConfigDownloadFailed();
    private native void OnRemoteConfigApplied(boolean wereParamsUpdated);
    private native void OnRemoteConfigApplyFailed();

    //    ================ ================ ================ ================
//    Common Analytics Metrics
//    ================ ================ ================ ================
    private void LogEvent(@NonNull final String eventName) {
        _firebaseAnalytics.logEvent(eventName, null);
    }

    /**
     * Names longer than 40 characters are cut to their first 40, so a 45-character name is logged
     * under its first 40 characters. Unparseable JSON logs nothing and only prints the stack
     * trace.
     */
    private void LogEvent(@NonNull final String eventName, @NonNull final String parametersJson) {
        try {
            if (eventName.length() > 40) {
                _firebaseAnalytics.logEvent(eventName.substring(0,40), JSONHelper.JsonStringToBundle(parametersJson, true));
            } else {
                _firebaseAnalytics.logEvent(eventName, JSONHelper.JsonStringToBundle(parametersJson, true));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mapped events get a Firebase name and renamed parameters. For example,
     * ADS_AD_ImpressionTracked with {"ad_value":0.5,"ad_currency":"USD","level":3} becomes
     * AD_IMPRESSION with VALUE 0.5, CURRENCY "USD" and level unchanged. Other events keep their
     * name and parameters. Unlike LogEvent, names are not truncated.
     */
    private void LogTrackedEvent(@NonNull final String eventName, @NonNull final String parametersJson) {
        String firebaseEventName;
        Bundle firebaseParametersBundle = null;
        try {
            if (_IvoryToFirebaseEventMap.containsKey(eventName)) {
                firebaseEventName = _IvoryToFirebaseEventMap.get(eventName);

                JSONObject parameterJsonObject = JSONHelper.JsonStringToJson(parametersJson, true);
                JSONObject firebaseParametersJsonObject = new JSONObject();
                String parameterKey;
                Iterator<String> iterator = parameterJsonObject.keys();
                while(iterator.hasNext()){
                    parameterKey = iterator.next();
                    if (_IvoryToFirebaseParametersMap.containsKey(parameterKey)) {
                        firebaseParametersJsonObject.put(_IvoryToFirebaseParametersMap.get(parameterKey), parameterJsonObject.get(parameterKey));
                    } else {
                        firebaseParametersJsonObject.put(parameterKey, parameterJsonObject.get(parameterKey));
                    }
                }

                firebaseParametersBundle = JSONHelper.JsonToBundle(firebaseParametersJsonObject, true);
            } else{
                firebaseEventName = eventName;
                firebaseParametersBundle = JSONHelper.JsonStringToBundle(parametersJson, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse failure drops the event entirely.
            return;
        }

        // Hyphens become underscores for both mapped and unmapped names, e.g. "level-up" becomes
        // "level_up".
        firebaseEventName = firebaseEventName.replace('-', '_');
        _firebaseAnalytics.logEvent(firebaseEventName, firebaseParametersBundle);
    }

    /**
     * The same id is also registered with the consents module under "firebase_user_id".
     */
    private void SetUserId(@NonNull final String userId) {
        _firebaseAnalytics.setUserId(userId);
        Ivory_Java.Instance.Consents.SetConsentId("firebase_user_id", userId);
    }

    private void SetUserProperty(@NonNull final String propertyKey, @NonNull final String propertyValue) {
        _firebaseAnalytics.setUserProperty(propertyKey, propertyValue);
    }
    
    private void SetTag(@NonNull final String tag) {
        // Each tag becomes an FCM topic subscription.
        FirebaseMessaging.getInstance().subscribeToTopic(tag);
    }

    //    ================ ================ ================ ================
//    Performance Traces
//    ================ ================ ================ ================
    private void StartTrace(@NonNull final String traceId) {
        // The trace methods only log a warning through the native logger; GetTraceAttribute always
        // returns null.
        PlatformHelper.Instance.LogWarningNative("Firebase performance has been removed in 4.10.3");
    }
    private void StopTrace(@NonNull final String traceId) {
        PlatformHelper.Instance.LogWarningNative("Firebase performance has been removed in 4.10.3");
    }
    private void SetTraceAttribute(@NonNull final String traceId, @NonNull final String attributeName, @NonNull final String attributeValue) {
        PlatformHelper.Instance.LogWarningNative("Firebase performance has been removed in 4.10.3");
    }
    private @Nullable
    String GetTraceAttribute(@NonNull final String traceId, @NonNull final String attributeName) {
        PlatformHelper.Instance.LogWarningNative("Firebase performance has been removed in 4.10.3");
        return null;
    }

    private void IncrementTraceMetric(@NonNull final String traceId, @NonNull final String counterName, final long value) {
        PlatformHelper.Instance.LogWarningNative("Firebase performance has been removed in 4.10.3");
    }
}
