/*
 * Connects the OneTrust headless consent SDK to native engine code. Native-facing entry points
 * configure, start and query the SDK, and the OTEventListener overrides forward consent UI events
 * to analytics and to native callbacks. LoadConfig must run before Initialize, because Initialize
 * and InitializeOneTrust read the storage location, domain identifiers, language, offline asset
 * paths and sync key that LoadConfig stores. Initialize picks the start parameters, optionally
 * loads offline data on a background thread, then starts the SDK; the start callback ends in
 * OnInitializedNative or OnInitializeFailedNative. ShowConsentUI, TryShowConsentUI,
 * ShowDetailedConsentUI and GetConsentJSForWebView use _sdk directly, so they need Initialize to
 * have run first.
 */
package com.torverel.ivorysdk.onetrust;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.torverel.ivorysdk.core.Ivory_Java;
import com.torverel.ivorysdk.core.PlatformHelper;
import com.onetrust.otpublishers.headless.Public.DataModel.OTProfileSyncParams;
import com.onetrust.otpublishers.headless.Public.DataModel.OTSdkParams;
import com.onetrust.otpublishers.headless.Public.OTCallback;
import com.onetrust.otpublishers.headless.Public.OTEventListener;
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK;
import com.onetrust.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason;
import com.onetrust.otpublishers.headless.Public.Response.OTResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import l.b.a.c.a;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final public class OneTrustModuleBridgeHelper extends OTEventListener
{
	/**
	 * Implemented on the native side. Java calls them to report the start result, consent changes,
	 * consent UI visibility, and the country and region codes read from the SDK's domain info.
	 */
	private native void OnInitializedNative();
	private native void OnInitializeFailedNative(@NonNull String Message);
	private native void OnSdkConsentChanged();
	private native void OnConsentUIShown();
	private native void OnConsentUIHidden();
	private native void SetUserProfileCountryCode(@NonNull String CountryCode);
	private native void SetUserProfileRegionCode(@NonNull String RegionCode);

	/**
	 * Maps each engine consent category to the OneTrust group id passed to
	 * getConsentStatusForGroupId. A category without an entry makes GetUserConsentStatus return
	 * ValueUnavailable.
	 */
	final private static Map<Ivory_Java.ConsentCategory, String> _IvoryToOneTrustConsentCategoryMap = new HashMap<>();
	static
	{
		_IvoryToOneTrustConsentCategoryMap.put(Ivory_Java.ConsentCategory.StrictlyNecessary, "C0001");
		_IvoryToOneTrustConsentCategoryMap.put(Ivory_Java.ConsentCategory.Performance, "C0002");
		_IvoryToOneTrustConsentCategoryMap.put(Ivory_Java.ConsentCategory.Functional, "C0003");
		_IvoryToOneTrustConsentCategoryMap.put(Ivory_Java.ConsentCategory.Targeting, "C0004");
		_IvoryToOneTrustConsentCategoryMap.put(Ivory_Java.ConsentCategory.SocialMedia, "C0005");
	}

	/**
	 * Keys are rule names read from the domain info's ruleDetails.name. A rule name outside these
	 * four keys leaves _consentUIType unchanged.
	 */
	final private static Map<String, Ivory_Java.ConsentUIType> _IvoryToOneTrustConsentUITypeMap = new HashMap<>();
	static
	{
		_IvoryToOneTrustConsentUITypeMap.put("Global", Ivory_Java.ConsentUIType.Global);
		_IvoryToOneTrustConsentUITypeMap.put("GDPR", Ivory_Java.ConsentUIType.GDPR);
		_IvoryToOneTrustConsentUITypeMap.put("CPRA", Ivory_Java.ConsentUIType.CPRA);
		_IvoryToOneTrustConsentUITypeMap.put("ValueUnavailable", Ivory_Java.ConsentUIType.ValueUnavailable);
	}

	/**
	 * Created in Initialize and null until then, which RenderDebug and GetUserConsentStatus check
	 * before use.
	 */
	private OTPublishersHeadlessSDK _sdk = null;
	/**
	 * Stays null unless Initialize chose simulated geo or profile sync, and is passed to startSDK
	 * as it is.
	 */
	private OTSdkParams _sdkParams = null;
	private String _storageLocation;
	private String _prodDomainIdentifier;
	private String _devDomainIdentifier;
	private String _languageCode;
	private String _offlineDomainDataPath;
	private String _offlineGoogleVendorsPath;
	private String _offlineIABVendorsPath;
	private String _syncProfileAuthPublicKey;
	private JSONArray _debugLocations = null;
	/**
	 * Holds the raw success data or the failure message plus its code, for the debug view's
	 * display and Copy button.
	 */
	private String _initResponse = "";

	/**
	 * UI type for this session. It stays ValueUnavailable until a successful start reads a known
	 * rule name, so GetConsentUIType falls back to the persisted value meanwhile.
	 */
	private Ivory_Java.ConsentUIType _consentUIType = Ivory_Java.ConsentUIType.ValueUnavailable;

	@SuppressWarnings({"UnusedDeclaration"})
	private void Disable()
	{

	}

	@SuppressWarnings({"UnusedDeclaration"})
	final private boolean Initialize()
	{
		_sdk = new OTPublishersHeadlessSDK(PlatformHelper.Instance.GetApplication());
		final PlatformHelper.LogLevel logLevel = PlatformHelper.Instance.GetLogLevel();
		// Maps the engine log level onto android.util.Log priorities for the SDK. None passes -1,
		// as given.
		switch (logLevel)
		{
			case None:
				OTPublishersHeadlessSDK.enableOTSDKLog(-1);
				break;
			case Error:
				OTPublishersHeadlessSDK.enableOTSDKLog(Log.ERROR);
				break;
			case Warning:
				OTPublishersHeadlessSDK.enableOTSDKLog(Log.WARN);
				break;
			case All:
				OTPublishersHeadlessSDK.enableOTSDKLog(Log.VERBOSE);
				break;
		}

		final Ivory_Java.UserProfileBinding userProfile = Ivory_Java.Instance.UserProfile;
		final String userId = userProfile.GetUserId();
		// A simulated country code saved from RenderDebug's Geo Simulation takes priority over
		// profile sync. The region code may be an empty string.
		final String debugCountryCode = PlatformHelper.Instance.GetPersistentData("debug_ot_country_code", "");
		if (!debugCountryCode.isEmpty())
		{
			final String debugRegionCode = PlatformHelper.Instance.GetPersistentData("debug_ot_region_code", "");

			_sdkParams = OTSdkParams.SdkParamsBuilder.newInstance()
					.setOTCountryCode(debugCountryCode)
					.setOTRegionCode(debugRegionCode)
					.build();
		}
		else if (!userId.isEmpty() && _syncProfileAuthPublicKey != null)
		{
			// Profile sync is tried only when the user id is non-empty and a public key was
			// configured. A null token leaves _sdkParams null, so the SDK starts without sync.
			final String token = generateToken(userId, _syncProfileAuthPublicKey);
			if (token != null)
			{
				final OTProfileSyncParams profileSyncParams = OTProfileSyncParams.OTProfileSyncParamsBuilder.newInstance()
						.setSyncProfile("true")
						.setSyncProfileAuth(token)
						.setIdentifier(userId)
						.build();

				_sdkParams = OTSdkParams.SdkParamsBuilder.newInstance()
						.setProfileSyncParams(profileSyncParams)
						.build();
			}
		}

		// With no offline domain data path, the SDK starts at once. Otherwise it starts only after
		// the offline data attempt reports back on the UI thread, and it still starts when that
		// attempt failed; only a warning is added.
		if (TextUtils.isEmpty(_offlineDomainDataPath))
		{
			InitializeOneTrust();
		}
		else
		{
			SetOfflineData(PlatformHelper.Instance.GetApplication(), success -> {
				if (!success)
				{
					Ivory_Java.Instance.Debug.AddWarning("OneTrust : Error setting offline data", false);
				}
				InitializeOneTrust();
			});
		}

		// Always returns true. The real outcome arrives later through OnInitializedNative or
		// OnInitializeFailedNative.
		return true;
	}

	private void InitializeOneTrust()
	{
		// Registers this instance so the listener overrides below receive the SDK's UI and consent
		// events.
		_sdk.addEventListener(this);

		final Ivory_Java.UserProfileBinding userProfile = Ivory_Java.Instance.UserProfile;
		// The debug flag selects the dev domain identifier; otherwise the prod identifier is used.
		final boolean developmentEnvironment = userProfile.IsDebugFlagActive("user_consent_dev_environment", false);
		final String identifier = developmentEnvironment ? _devDomainIdentifier : _prodDomainIdentifier;
		_sdk.startSDK(_storageLocation, identifier, _languageCode, _sdkParams, new OTCallback() {
			@Override
			public void onSuccess(@NonNull OTResponse otResponse)
			{
				_initResponse = otResponse.getResponseData();
				String uiType = "ValueUnavailable";
				try
				{
					// A JSONException at any step skips the remaining steps. With no ruleDetails,
					// uiType stays "ValueUnavailable". If only countryCode is missing, the rule
					// name already read is kept but no country or region code is sent.
					uiType = _sdk.getDomainInfo().getJSONObject("ruleDetails").getString("name");
					SetUserProfileCountryCode(_sdk.getDomainInfo().getString("countryCode"));
					if (_sdk.getDomainInfo().has("regionCode"))
					{
						SetUserProfileRegionCode(_sdk.getDomainInfo().getString("regionCode"));
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}

				// Example: rule name "GDPR" sets GDPR and persists its ordinal under
				// last_consent_ui_type. The default "ValueUnavailable" also matches a key, so that
				// ordinal is persisted as well.
				if (_IvoryToOneTrustConsentUITypeMap.containsKey(uiType))
				{
					_consentUIType = _IvoryToOneTrustConsentUITypeMap.get(uiType);
					PlatformHelper.Instance.SetPersistentData("last_consent_ui_type", _consentUIType.ordinal());
				}

				final PlatformHelper platformHelper = PlatformHelper.Instance;
				// Transfers a legacy GDPR consent once, only if no earlier transfer is recorded
				// and a legacy value exists. A granted legacy consent saves both allow-all
				// interactions and then sets the flag. A denied one reports init without setting
				// the flag, so this check runs again on the next start.
				boolean checkedTransfer = platformHelper.GetPersistentData("ivory_ot_check_consent_transfer", false);
				if (!checkedTransfer && platformHelper.Legacy_IsGDPRConsentSet())
				{
					if (platformHelper.Legacy_HasGDPRConsent())
					{
						_sdk.saveConsent("Banner - Allow All");
						_sdk.saveConsent("Preference Center - Allow All");
						// A zero-delay post on the main looper runs the flag write and
						// OnInitializedNative in a later main-thread message, not inline after the
						// saveConsent calls.
						new Handler(Looper.getMainLooper()).postDelayed(() -> {
							PlatformHelper.Instance.SetPersistentData("ivory_ot_check_consent_transfer", true);
							OnInitializedNative();
						}, 0);
					}
					else
					{
						OnInitializedNative();
					}
				}
				else
				{
					OnInitializedNative();
				}
			}

			@Override
			public void onFailure(@NonNull OTResponse otResponse)
			{
				// The message and the code go on separate lines; the same string is logged, stored
				// for the debug view and passed to native.
				_initResponse = otResponse.getResponseMessage() + "\nresponseCode:" + otResponse.getResponseCode();
				Ivory_Java.Instance.Debug.AddError("OneTrust Error:\n" + _initResponse, false);
				OnInitializeFailedNative(_initResponse);
			}
		});
	}

	/**
	 * Every getString and getJSONArray key here is required. A missing key or invalid JSON logs a
	 * stack trace and returns false, and any fields assigned before the failure keep their new
	 * values. Only sync_profile_auth_public_key and language_code are optional; without the key,
	 * profile sync is never attempted.
	 */
	@SuppressWarnings({"UnusedDeclaration"})
	final private boolean LoadConfig(@NonNull String AppConfigJSON)
	{
		try
		{
			final JSONObject json = new JSONObject(AppConfigJSON);

			_storageLocation = json.getString("storage_location");
			_prodDomainIdentifier = json.getString("prod_domain_identifier");
			_devDomainIdentifier = json.getString("dev_domain_identifier");
			_offlineDomainDataPath = json.getString("offline_domain_data_path");
			_offlineIABVendorsPath = json.getString("offline_iab_vendors_path");
			_offlineGoogleVendorsPath = json.getString("offline_google_vendors_path");
			if(json.has("sync_profile_auth_public_key"))
			{
				_syncProfileAuthPublicKey = json.getString("sync_profile_auth_public_key");
			}

			if (json.has("language_code"))
			{
				_languageCode = json.getString("language_code");
			}
			else
			{
				// The device language is used when the config names none.
				_languageCode = PlatformHelper.Instance.GetDeviceLanguageCode();
			}

			_debugLocations = json.getJSONArray("debug_locations");

			return true;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return false;
	}

	///
	/// @brief
	///		Extremely unfriendly (but necessary) way of reading a file from assets as a string.
	/// @param context
	///		Context to open file from.
	/// @param path
	///		Path to the file under assets.
	/// @return
	///		Returns the file as a string or null if opening it failed.
	///
	@Nullable
	private String ReadAssetFile(@NonNull Context context, @NonNull String path)
	{
		String result = null;
		InputStream input = null;
		try
		{
			input = context.getAssets().open(path);
			final int size = input.available();
			final byte[] buffer = new byte[size];
			input.read(buffer);
			input.close();
			// The bytes are decoded with the platform default charset.
			result = new String(buffer);
		}
		catch (IOException exception)
		{
			PlatformHelper.Instance.LogErrorNative("Error reading file: " + path + ", " + exception.getMessage());
			result = null;
		}
		finally
		{
			if (input != null)
			{
				try
				{
					input.close();
				}
				catch (IOException ignored) { }
			}
		}

		return result;
	}

	/**
	 * Draws the debug panel: the persisted UI type, geo simulation buttons, the start response,
	 * stored IAB values and buttons that open the consent screens.
	 */
	@SuppressWarnings({"UnusedDeclaration"})
	final private void RenderDebug()
	{
		// The persisted ordinal indexes back into ConsentUIType.values(), with ValueUnavailable's
		// ordinal as the default when nothing has been saved.
		Ivory_Java.Instance.Debug.ImGuiText("last_consent_ui_type:" + Ivory_Java.ConsentUIType.values()[PlatformHelper.Instance.GetPersistentData("last_consent_ui_type", Ivory_Java.ConsentUIType.ValueUnavailable.ordinal())].toString());

		if (Ivory_Java.Instance.Debug.ImGuiCollapsingHeader("Geo Simulation"))
		{
			final String cc = PlatformHelper.Instance.GetPersistentData("debug_ot_country_code", "");
			final String rc = PlatformHelper.Instance.GetPersistentData("debug_ot_region_code", "");

			Ivory_Java.Instance.Debug.ImGuiText("Country Code:" + cc);
			Ivory_Java.Instance.Debug.ImGuiText("Region Code:" + rc);

			// Each debug location needs name, country_code and region_code. A malformed entry
			// shows its exception message instead of a button, and the other entries still render.
			// Choosing one only saves the codes; Initialize reads them on the next launch, hence
			// the restart warning.
			for (int i = 0; i < _debugLocations.length(); i++)
			{
				try
				{
					final JSONObject json = _debugLocations.getJSONObject(i);
					if (Ivory_Java.Instance.Debug.ImGuiButton(json.getString("name")))
					{
						PlatformHelper.Instance.SetPersistentData("debug_ot_country_code", json.getString("country_code"));
						PlatformHelper.Instance.SetPersistentData("debug_ot_region_code", json.getString("region_code"));
						Ivory_Java.Instance.Debug.AddWarning("Please restart app.", true);
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					if (e.getMessage() != null)
					{
						Ivory_Java.Instance.Debug.ImGuiText(e.getMessage());
					}
				}
			}

			// Clearing saves empty strings, which Initialize treats as no simulation.
			if (Ivory_Java.Instance.Debug.ImGuiButton("Clear"))
			{
				PlatformHelper.Instance.SetPersistentData("debug_ot_country_code", "");
				PlatformHelper.Instance.SetPersistentData("debug_ot_region_code", "");
				Ivory_Java.Instance.Debug.AddWarning("Please restart app.", true);
			}
		}

		if (null != _sdk)
		{
			if (Ivory_Java.Instance.Debug.ImGuiCollapsingHeader("Init Response"))
			{
				if (Ivory_Java.Instance.Debug.ImGuiButton("Copy"))
				{
					// Clipboard access is posted to the UI thread.
					PlatformHelper.Instance.RunOnUiThread(() -> {
						PlatformHelper.Instance.CopyToClipboard(_initResponse);
					});
				}

				Ivory_Java.Instance.Debug.ImGuiRenderJSON(_initResponse);
			}

			// The cast needs the current activity to be an AppCompatActivity. A null activity
			// hides every remaining section.
			final AppCompatActivity activity = (AppCompatActivity)PlatformHelper.Instance.GetActivity();
			if(null != activity)
			{
				if (Ivory_Java.Instance.Debug.ImGuiCollapsingHeader("IABUSPrivacy_String"))
				{
					// These values are read from persistent data, with "MISSING" or 0 shown when
					// absent.
					Ivory_Java.Instance.Debug.ImGuiTextWrapped(PlatformHelper.Instance.GetPersistentData("IABUSPrivacy_String", "MISSING"));
				}
				if (Ivory_Java.Instance.Debug.ImGuiCollapsingHeader("IABTCF_TCString"))
				{
					Ivory_Java.Instance.Debug.ImGuiTextWrapped(PlatformHelper.Instance.GetPersistentData("IABTCF_TCString", "MISSING"));
				}
				if (Ivory_Java.Instance.Debug.ImGuiCollapsingHeader("IABTCF_gdprApplies"))
				{
					Ivory_Java.Instance.Debug.ImGuiTextWrapped(String.valueOf(PlatformHelper.Instance.GetPersistentData("IABTCF_gdprApplies", 0)));
				}
				if (Ivory_Java.Instance.Debug.ImGuiCollapsingHeader("Consent UI Info"))
				{
					Ivory_Java.Instance.Debug.ImGuiText("Is Consent UI Shown:" + _sdk.isBannerShown(activity));
					Ivory_Java.Instance.Debug.ImGuiText("Should Show Consent UI:" + _sdk.shouldShowBanner());
					Ivory_Java.Instance.Debug.ImGuiText("Show Consent UI Reason:" + _sdk.showBannerReason());
				}

				if (Ivory_Java.Instance.Debug.ImGuiButton("Show Consent UI"))
				{
					// These debug buttons post the show calls to the UI thread and, unlike
					// ShowConsentUI, do not call OnConsentUIShown.
					PlatformHelper.Instance.RunOnUiThread(() -> { _sdk.showBannerUI(activity); });
				}

				if (Ivory_Java.Instance.Debug.ImGuiButton("Show Detailed Consent UI"))
				{
					PlatformHelper.Instance.RunOnUiThread(() -> { _sdk.showPreferenceCenterUI(activity); });
				}
			}
		}
	}

	/**
	 * Shows the banner without checking shouldShowBanner and reports it shown at once. Returns
	 * false and notifies nothing when there is no activity.
	 */
	@SuppressWarnings({"UnusedDeclaration"})
	private boolean ShowConsentUI()
	{
		final AppCompatActivity activity = (AppCompatActivity)PlatformHelper.Instance.GetActivity();
		if(null != activity )
		{
			_sdk.showBannerUI(activity);
			OnConsentUIShown();

			return true;
		}

		return false;
	}

	// Try show banner and calls OnConsentUIShown if show succeeded
	@SuppressWarnings({"UnusedDeclaration"})
	private boolean TryShowConsentUI()
	{
		// The SDK's shouldShowBanner decides here. A false answer or a null activity returns false
		// with no native callback.
		if(_sdk.shouldShowBanner())
		{
			final AppCompatActivity activity = (AppCompatActivity)PlatformHelper.Instance.GetActivity();
			if(null != activity )
			{
				_sdk.setupUI(activity, 0);
				OnConsentUIShown();
				return true;
			}
		}

		return false;
	}

	/**
	 * Opens the preference center under the same activity rule as ShowConsentUI and reports it
	 * shown at once.
	 */
	@SuppressWarnings({"UnusedDeclaration"})
	private boolean ShowDetailedConsentUI()
	{
		final AppCompatActivity activity = (AppCompatActivity)PlatformHelper.Instance.GetActivity();
		if(null != activity )
		{
			_sdk.showPreferenceCenterUI(activity);
			OnConsentUIShown();

			return true;
		}

		return false;
	}

	/**
	 * Returns an ordinal. Example: early in a new session, before the start callback, it returns
	 * the last persisted ordinal, such as GDPR's from an earlier run.
	 */
	@SuppressWarnings({"UnusedDeclaration"})
	private int GetConsentUIType()
	{
		if (_consentUIType == Ivory_Java.ConsentUIType.ValueUnavailable)
		{
			return PlatformHelper.Instance.GetPersistentData("last_consent_ui_type", Ivory_Java.ConsentUIType.ValueUnavailable.ordinal());
		}
		else
		{
			return _consentUIType.ordinal();
		}
	}

	/**
	 * The argument is a ConsentCategory ordinal; an out-of-range index throws
	 * ArrayIndexOutOfBoundsException from values(). Example: Performance maps to "C0002"; SDK
	 * status 1 gives ConsentGiven, 0 gives ConsentNotGiven, and any other value such as -1 gives
	 * NotSet. A null _sdk or an unmapped category gives ValueUnavailable.
	 */
	@SuppressWarnings({"UnusedDeclaration"})
	private int GetUserConsentStatus(int ConsentCategoryEnumIndex)
	{
		final Ivory_Java.ConsentCategory consentCategory = Ivory_Java.ConsentCategory.values()[ConsentCategoryEnumIndex];

		if(null != _sdk)
		{
			if (_IvoryToOneTrustConsentCategoryMap.containsKey(consentCategory))
			{
				final String otConsentCategory = _IvoryToOneTrustConsentCategoryMap.get(consentCategory);
				final int otConsentStatus = _sdk.getConsentStatusForGroupId(otConsentCategory);
				switch (otConsentStatus)
				{
					case 0: return Ivory_Java.ConsentStatus.ConsentNotGiven.ordinal();
					case 1: return Ivory_Java.ConsentStatus.ConsentGiven.ordinal();
					default: return Ivory_Java.ConsentStatus.NotSet.ordinal();
				}
			}
		}

		return Ivory_Java.ConsentStatus.ValueUnavailable.ordinal();
	}

	/**
	 * Returns the SDK's consent JavaScript for a WebView, and needs _sdk to exist.
	 */
	@SuppressWarnings({"UnusedDeclaration"})
	private String GetConsentJSForWebView()
	{
		return _sdk.getOTConsentJSForWebView();
	}

	//sdk listener callbacks

	@Override
    public void allSDKViewsDismissed(String tag)
    {
		// The native hidden notification comes only from here. It pairs with the OnConsentUIShown
		// calls in the show methods.
		OnConsentUIHidden();
    }

    /**
     * Accept-all and reject-all from the banner or the preference center log their analytics event
     * first, then notify native that consent changed.
     */
    @Override
    public void onBannerClickedAcceptAll()
    {
		Ivory_Java.Instance.Analytics.LogEvent(Ivory_Java.SystemAnalytics.CONSENTS_UI_AcceptAll);

		OnSdkConsentChanged();
    }

    @Override
    public void onBannerClickedRejectAll()
    {
		Ivory_Java.Instance.Analytics.LogEvent(Ivory_Java.SystemAnalytics.CONSENTS_UI_RejectAll);

		OnSdkConsentChanged();
    }

    @Override
    public void onHideBanner()
	{
		// Hiding a screen only logs analytics; native learns of it through allSDKViewsDismissed.
		Ivory_Java.Instance.Analytics.LogEvent(Ivory_Java.SystemAnalytics.CONSENTS_UI_Hidden);

	}

    @Override
    public void onHidePreferenceCenter()
	{
		Ivory_Java.Instance.Analytics.LogEvent(Ivory_Java.SystemAnalytics.CONSENTS_DETAILED_UI_Hidden);

	}

    @Override
    public void onHideSdkList()
    {

    }

    @Override
    public void onHideVendorList()
    {

    }

    @Override
    public void onPreferenceCenterAcceptAll()
    {
		Ivory_Java.Instance.Analytics.LogEvent(Ivory_Java.SystemAnalytics.CONSENTS_DETAILED_UI_AcceptAll);

		OnSdkConsentChanged();
    }

    @Override
    public void onPreferenceCenterConfirmChoices()
    {
		// Confirming choices counts as a consent change, like accept-all and reject-all.
		Ivory_Java.Instance.Analytics.LogEvent(Ivory_Java.SystemAnalytics.CONSENTS_DETAILED_UI_ConfirmChoices);

		OnSdkConsentChanged();
    }

    @Override
    public void onPreferenceCenterPurposeConsentChanged(String purposeName, int changedStatus)
	{
		// A purpose toggle logs the purposeId and the status it received, but does not call
		// OnSdkConsentChanged. A failed put is caught, and the event logs whatever fields were
		// added.
		final JSONObject param = new JSONObject();
		try
		{
			param.put("purposeId", purposeName);
			param.put("consentStatus", changedStatus);
		}
		catch(JSONException e){ e.printStackTrace(); }

		Ivory_Java.Instance.Analytics.LogEvent(Ivory_Java.SystemAnalytics.CONSENTS_SdkConsentChanged, param.toString());
    }

	@Override
    public void onPreferenceCenterPurposeLegitimateInterestChanged(String purposeName, int changedStatus)
    {

    }

    @Override
    public void onPreferenceCenterRejectAll()
    {
		Ivory_Java.Instance.Analytics.LogEvent(Ivory_Java.SystemAnalytics.CONSENTS_DETAILED_UI_RejectAll);

		OnSdkConsentChanged();
    }

    @Override
    public void onSDKNoAction(String sdkListId)
    {

    }

    @Override
    public void onSdkListSdkConsentChanged(String sdkID, int status)
	{
		// An SDK-level consent change both logs the event and notifies native.
		final JSONObject param = new JSONObject();
		try
		{
			param.put("sdkId", sdkID);
			param.put("consentStatus", status);
		}
		catch(JSONException e){ e.printStackTrace(); }

		Ivory_Java.Instance.Analytics.LogEvent(Ivory_Java.SystemAnalytics.CONSENTS_SdkConsentChanged, param.toString());

		OnSdkConsentChanged();
    }

    @Override
    public void onShowBanner(OTUIDisplayReason displayReason)
	{
		final JSONObject param = new JSONObject();
		try
		{
			// Records the display reason's response code with the shown event.
			param.put("responseCode", displayReason.getResponseCode());
		}
		catch(JSONException e){ e.printStackTrace(); }

		Ivory_Java.Instance.Analytics.LogEvent(Ivory_Java.SystemAnalytics.CONSENTS_UI_Shown, param.toString());
	}

    @Override
    public void onShowPreferenceCenter(OTUIDisplayReason displayReason)
	{
		final JSONObject param = new JSONObject();
		try
		{
			param.put("responseCode", displayReason.getResponseCode());
		}
		catch(JSONException e){ e.printStackTrace(); }

		Ivory_Java.Instance.Analytics.LogEvent(Ivory_Java.SystemAnalytics.CONSENTS_DETAILED_UI_Shown, param.toString());
    }

    @Override
    public void onShowSdkList()
    {

    }

    @Override
    public void onShowVendorList()
    {

    }

    @Override
    public void onVendorConfirmChoices()
    {

    }

    @Override
    public void onVendorListAcceptAll()
    {

    }

    @Override
    public void onVendorListRejectAll()
    {

    }

    @Override
    public void onVendorListVendorConsentChanged(String vendorId , int changedStatus)
	{
		// Both vendor overloads log CONSENTS_VendorConsentChanged only, with no native
		// notification. This one uses the key "vendorID".
		final JSONObject json = new JSONObject();
		try
		{
			json.put("vendorID", vendorId);
			json.put("consentStatus", changedStatus);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		Ivory_Java.Instance.Analytics.LogEvent(Ivory_Java.SystemAnalytics.CONSENTS_VendorConsentChanged, json.toString());
    }

    @Override
    public void onVendorListVendorConsentChanged(String vendorListMode, String vendorId, int changedStatus)
	{
		// Adds the vendor list mode, and uses the key "vendorId".
		final JSONObject json = new JSONObject();
		try
		{
			json.put("vendorListMode", vendorListMode);
			json.put("vendorId", vendorId);
			json.put("consentStatus", changedStatus);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		Ivory_Java.Instance.Analytics.LogEvent(Ivory_Java.SystemAnalytics.CONSENTS_VendorConsentChanged, json.toString());
    }

    @Override
    public void onVendorListVendorLegitimateInterestChanged(String vendorId, int status)
    {

    }

    /**
     * Builds the token from the identifier and the key string. When l.b.a.d.a is thrown, it logs
     * the message and returns null, and Initialize then starts without profile sync.
     */
    private String generateToken(String identifier, String authPublicKey)
	{
		String token = null;

		try
		{
			final a authKey = a.a(authPublicKey);

			token = l.b.a.a.a().d(identifier).b(authKey);
		}
		catch (l.b.a.d.a exception)
		{
			PlatformHelper.Instance.LogErrorNative("Error creating JWT token: " + exception.getMessage());
		}

		return token;
	}

	/**
	 * SetOfflineData calls onCompleted exactly once per call, on the UI thread.
	 */
	private interface OfflineDataListener
	{
		void onCompleted(boolean success);
	}

	private void SetOfflineData(@NonNull Context context, @NonNull OfflineDataListener listener)
	{
		// A new single-thread executor per call keeps file reads and JSON parsing off the calling
		// thread. shutdown right after execute lets the queued task finish, then the thread ends.
		final ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(() -> {
			try
			{
				final JSONObject offlineData = new JSONObject();

				// Files are read in order: domain data, IAB vendors, Google vendors. The first
				// empty or unreadable file reports false and stops; invalid JSON reaches the catch
				// below.
				final String otData = ReadAssetFile(context, _offlineDomainDataPath);
				if (TextUtils.isEmpty(otData))
				{
					PlatformHelper.Instance.RunOnUiThread(() -> listener.onCompleted(false));
					return;
				}
				offlineData.put("otData", new JSONObject(otData));

				final JSONObject vendorListData = new JSONObject();

				final String iabData = ReadAssetFile(context, _offlineIABVendorsPath);
				if (TextUtils.isEmpty(iabData))
				{
					PlatformHelper.Instance.RunOnUiThread(() -> listener.onCompleted(false));
					return;
				}
				vendorListData.put("iabData", new JSONObject(iabData));

				final String googleData = ReadAssetFile(context, _offlineGoogleVendorsPath);
				if (TextUtils.isEmpty(googleData))
				{
					PlatformHelper.Instance.RunOnUiThread(() -> listener.onCompleted(false));
					return;
				}
				vendorListData.put("googleData", new JSONObject(googleData));

				if (vendorListData.length() > 0)
				{
					offlineData.put("vendorListData", vendorListData);
				}


				// setOTOfflineData runs on the UI thread before the listener, so the startSDK call
				// that the listener triggers already has the offline data set.
				PlatformHelper.Instance.RunOnUiThread(() -> {
					_sdk.setOTOfflineData(offlineData);
					listener.onCompleted(true);
				});
			}
			catch (JSONException e)
			{
				PlatformHelper.Instance.LogErrorNative("Error setting offline data: " + e.getMessage());
				PlatformHelper.Instance.RunOnUiThread(() -> listener.onCompleted(false));
			}
		});
		executor.shutdown();
	}
}
