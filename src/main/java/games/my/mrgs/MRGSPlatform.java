/*
 * Lists the supported store platforms, each with a platform name and a billing name. from maps
 * either name back to its constant.
 */
package games.my.mrgs;

import androidx.annotation.NonNull;

public enum MRGSPlatform {

    /**
     * Amazon mobile
     */
    AMAZON("Amazon", "amazon"),
    /**
     * Google android
     */
    ANDROID("Android", "google"),
    /**
     * Huawei mobile
     */
    HUAWEI("Huawei", "huawei"),

    /**
     * Samsung mobile
     */
    SAMSUNG("Samsung", "samsung"),

    FACEBOOK_CLOUD("FacebookCloud", "facebook-cloud");

    @NonNull
    public final String billingName;
    @NonNull
    public final String platformName;

    /**
     * The first argument becomes platformName and the second becomes billingName, so ANDROID has
     * platformName Android and billingName google.
     */
    MRGSPlatform(@NonNull String name1, @NonNull String name2) {
        platformName = name1;
        billingName = name2;
    }

    /**
     * Method to handle all possible platform names (billing/platform)
     */
    @NonNull
    public static MRGSPlatform from(@NonNull final String rawName) throws IllegalArgumentException {
        // Matching is exact and case-sensitive. from("google") and from("Android") both return
        // ANDROID, but "android" matches neither name of any constant and so throws.
        for (final MRGSPlatform platform : values()) {
            if (platform.platformName.equals(rawName) || platform.billingName.equals(rawName)) {
                return platform;
            }
        }

        // IllegalArgumentException is unchecked, so callers that pass raw names must catch it
        // themselves.
        throw new IllegalArgumentException("Unknown platform/billing name: " + rawName);
    }
}
