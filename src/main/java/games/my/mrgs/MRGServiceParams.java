/*
 * Holds the settings used to initialize MRGS: the required app id, app secret and platform, fixed
 * at construction, plus mutable flags, push icon names and a utm source. Instances come from init,
 * which checks the three required values, or from a JSONObject whose keys match those toJson
 * writes, so parameters can be stored as JSON and read back. copy builds a new instance with every
 * field duplicated, so setters called on the copy leave the original unchanged.
 */
package games.my.mrgs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;

import games.my.mrgs.internal.utils.Preconditions;
import games.my.mrgs.utils.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MRGS initialization parameters.
 */
public final class MRGServiceParams {

    /**
     * Copies the given parameters.
     */
    @VisibleForTesting
    public MRGServiceParams(@NonNull MRGServiceParams params){
        // Copies all ten fields one by one; a field added to the class must also be added here, or
        // copies will silently reset it to its default.
        this.appId = params.appId;
        this.appSecret = params.appSecret;
        this.platform = params.platform;
        this.debuggable = params.debuggable;
        this.testDevice = params.testDevice;
        this.crashReportEnabled = params.crashReportEnabled;
        this.pushIcon = params.pushIcon;
        this.pushIconLarge = params.pushIconLarge;
        this.useMyGamesBillingOnly = params.useMyGamesBillingOnly;
        this.utmSource = params.utmSource;
    }

    /**
     * Creating parameters
     * @param appId application identifier
     * @param appSecret application secret
     * @param platform platform
     * @return MRGS parameters for initialization
     */
    @NonNull
    public static MRGServiceParams init(@NonNull String appId, @NonNull String appSecret, @NonNull MRGSPlatform platform) {
        // appId and appSecret go through Preconditions.check, while a null platform is rejected
        // here with a NullPointerException.
        Preconditions.check(appId, "MRGS appId cannot be null or empty");
        Preconditions.check(appSecret, "MRGS appSecret cannot be null or empty");
        if (platform == null) {
            throw new NullPointerException("MRGS platform cannot be null");
        }
        return new MRGServiceParams(appId, appSecret, platform);
    }

    /**
     * Reads the parameters from json.
     */
    @VisibleForTesting
    public MRGServiceParams(@NonNull JSONObject json) throws JSONException {
        // optString returns an empty string for a missing key, so this check rejects both an
        // absent and a blank app_id.
        appId = json.optString("app_id");
        if (FileUtils.isEmpty(appId)) {
            throw new JSONException("App id cannot be null or empty.");
        }

        appSecret = json.optString("app_secret");
        if (FileUtils.isEmpty(appSecret)) {
            throw new JSONException("App secret cannot be null or empty.");
        }

        // An unknown platform name makes MRGSPlatform.from throw IllegalArgumentException, which
        // is rethrown as JSONException with the offending name, matching how missing ids are
        // reported.
        try {
            platform = MRGSPlatform.from(json.optString("platform"));
        } catch (IllegalArgumentException e) {
            throw new JSONException("Invalid MRGS platform: " + json.optString("platform"));
        }

        // Missing boolean keys default to false, the same as the field initializers.
        debuggable = json.optBoolean("is_debuggable", false);
        testDevice = json.optBoolean("is_test_device", false);
        crashReportEnabled = json.optBoolean("is_crash_report_enabled", false);
        // optString yields an empty string, not null, for a missing key, so a JSON-built instance
        // holds empty strings where one built by init holds null, and toString prints them.
        pushIcon = json.optString("push_icon");
        pushIconLarge = json.optString("push_icon_large");
        useMyGamesBillingOnly = json.optBoolean("use_my_games_billing_only", false);
        utmSource = json.optString("utm_source");
    }

    /**
     * Builds through the JSON constructor and throws the same JSONException on bad input.
     */
    @NonNull
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static MRGServiceParams from(@NonNull JSONObject json) throws JSONException {
        return new MRGServiceParams(json);
    }

    /**
     * The three final fields are set once by a constructor and have no setters.
     */
    public final MRGSPlatform platform;

    public final String appId;

    public final String appSecret;

    /**
     * The optional settings start as false or null and change only through the setters below or
     * the copy and JSON constructors.
     */
    public boolean debuggable = false;

    public boolean testDevice = false;

    public boolean crashReportEnabled = false;

    public String pushIcon = null;

    public String pushIconLarge = null;

    @Deprecated
    public boolean useMyGamesBillingOnly = false;

    public String utmSource = null;

    /**
     * Performs no checks; init adds them before calling this.
     */
    @VisibleForTesting
    public MRGServiceParams(@NonNull String appId, @NonNull String appSecret, @NonNull MRGSPlatform platform) {
        this.appId = appId;
        this.appSecret = appSecret;
        this.platform = platform;
    }

    /**
     * Returning a copy of the parameters.
     * @return Copy of the parameters.
     */
    @NonNull
    public MRGServiceParams copy() {
        // The result is independent of this instance for every field, so changing one does not
        // affect the other.
        return new MRGServiceParams(this);
    }

    /**
     * @return application identifier
     */
    @NonNull
    public String getAppId() {
        return appId;
    }

    /**
     * @return application secret
     */
    @NonNull
    public String getAppSecret() {
        return appSecret;
    }

    /**
     * @return platform
     */
    @NonNull
    public MRGSPlatform getPlatform() {
        return platform;
    }

    /**
     * @return true if debug mode is enabled
     */
    public boolean isDebuggable() {
        return debuggable;
    }

    /**
     * @return true if test device is enabled
     */
    public boolean isTestDevice() {
        return testDevice;
    }

    /**
     * @return true if crashes catching is enabled
     */
    public boolean isCrashReportEnabled() {
        return crashReportEnabled;
    }

    /**
     * @return push small icon
     */
    @Nullable
    public String getPushIcon() {
        return pushIcon;
    }

    /**
     * @return push big icon
     */
    @Nullable
    public String getPushIconLarge() {
        return pushIconLarge;
    }

    /**
     * @return true if only MyGames billing must be used
     */
    @Deprecated
    public boolean shouldUseMyGamesBillingOnly() {
        return useMyGamesBillingOnly;
    }

    /**
     * @return utm_source
     */
    @Nullable
    public String getUtmSource() {
        return utmSource;
    }

    /**
     * @param debuggable debug mode enabled
     */
    public void setDebuggable(boolean debuggable) {
        this.debuggable = debuggable;
    }

    /**
     * @param testDevice test mode enabled
     */
    public void setTestDevice(boolean testDevice) {
        this.testDevice = testDevice;
    }

    /**
     * @param crashReportEnabled crash reports enabled
     */
    public void setCrashReportEnabled(boolean crashReportEnabled) {
        this.crashReportEnabled = crashReportEnabled;
    }

    /**
     * @param pushIcon push small icon
     */
    public void setPushIcon(@Nullable String pushIcon) {
        this.pushIcon = pushIcon;
    }

    /**
     * @param pushIconLarge push big icon
     */
    public void setPushIconLarge(@Nullable String pushIconLarge) {
        this.pushIconLarge = pushIconLarge;
    }

    @Deprecated
    public void setUseMyGamesBillingOnly(boolean useMyGamesBillingOnly) {
        this.useMyGamesBillingOnly = useMyGamesBillingOnly;
    }

    public void setUtmSource(@Nullable String utmSource) {
        this.utmSource = utmSource;
    }

    @NonNull
    public JSONObject toJson() throws JSONException {
        final JSONObject json = new JSONObject();

        // putOpt skips null values, so unset icons and utm source are left out of the JSON and
        // read back as empty strings by the JSON constructor.
        json.putOpt("app_id", appId);
        json.putOpt("app_secret", appSecret);
        // Platform is written as its platformName, the string that the JSON constructor passes to
        // MRGSPlatform.from.
        json.putOpt("platform", platform.platformName);
        json.putOpt("is_debuggable", debuggable);
        json.putOpt("is_test_device", testDevice);
        json.putOpt("is_crash_report_enabled", crashReportEnabled);
        json.putOpt("push_icon", pushIcon);
        json.putOpt("push_icon_large", pushIconLarge);
        json.putOpt("use_my_games_billing_only", useMyGamesBillingOnly);
        json.putOpt("utm_source", utmSource);

        return json;
    }

    @Override
    @NonNull
    public String toString() {
        // Null optional strings are left out of the output, and useMyGamesBillingOnly is never
        // printed.
        final StringBuilder stringBuilder = new StringBuilder("MRGServiceParams{");

        stringBuilder.append("appId='").append(appId).append('\'');
        stringBuilder.append(", appSecret='").append(appSecret).append('\'');
        stringBuilder.append(", platform=").append(platform);
        stringBuilder.append(", isDebuggable=").append(debuggable);
        stringBuilder.append(", isTestDevice=").append(testDevice);
        stringBuilder.append(", isCrashReportEnabled=").append(crashReportEnabled);

        if (pushIcon != null) {
            stringBuilder.append(", pushIcon='").append(pushIcon).append('\'');
        }
        if (pushIconLarge != null) {
            stringBuilder.append(", pushIconLarge='").append(pushIconLarge).append('\'');
        }
        if (utmSource != null) {
            stringBuilder.append(", utmSource='").append(utmSource).append('\'');
        }

        stringBuilder.append('}');

        return stringBuilder.toString();
    }

}
