// Stand-in for the Didomi consent SDK (served only as an AAR): the parameters given to Didomi.initialize.
package io.didomi.sdk;

public class DidomiInitializeParameters {
    public final String apiKey;
    public final String noticeId;

    public DidomiInitializeParameters(String apiKey, String localConfigurationPath, String remoteConfigurationUrl,
                                      String providerId, boolean disableDidomiRemoteConfig, String languageCode,
                                      String noticeId) {
        // Only apiKey and noticeId are kept in this stub; the Didomi SDK's class keeps the other
        // arguments as well.
        this.apiKey = apiKey;
        this.noticeId = noticeId;
    }
}
