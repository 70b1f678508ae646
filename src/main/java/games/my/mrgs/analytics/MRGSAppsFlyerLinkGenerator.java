/*
 * Wraps the AppsFlyer invite LinkGenerator in a fluent builder. generateInviteUrl creates one for
 * a context, and each setter passes its value straight to the wrapped generator and returns this
 * for chaining. A link then comes either synchronously from generateLink() or through a callback.
 * Every call changes the wrapped generator in place, so one instance carries its settings across
 * calls.
 */
package games.my.mrgs.analytics;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.appsflyer.share.LinkGenerator;
import com.appsflyer.share.ShareInviteHelper;

import java.util.Map;

public final class MRGSAppsFlyerLinkGenerator {
    /**
     * Public and final, so callers can also reach the underlying AppsFlyer generator directly;
     * changes made that way are seen by later generateLink calls on this wrapper, since both share
     * the same object.
     */
    public final LinkGenerator linkGenerator;

    public MRGSAppsFlyerLinkGenerator(@NonNull LinkGenerator linkGenerator) {
        this.linkGenerator = linkGenerator;
    }

    @NonNull
    public static MRGSAppsFlyerLinkGenerator generateInviteUrl(@NonNull Context context) {
        return new MRGSAppsFlyerLinkGenerator(ShareInviteHelper.generateInviteUrl(context));
    }

    /**
     * Chained calls all mutate the same generator; for example addParameter("a",
     * "1").setChannel("c") leaves both settings in place for the next generateLink.
     */
    @NonNull
    public MRGSAppsFlyerLinkGenerator addParameter(String key, String value) {
        linkGenerator.addParameter(key, value);
        return this;
    }

    @NonNull
    public MRGSAppsFlyerLinkGenerator addParameters(Map<String, String> parameters) {
        linkGenerator.addParameters(parameters);
        return this;
    }

    @NonNull
    public String generateLink() {
        return linkGenerator.generateLink();
    }

    @NonNull
    public MRGSAppsFlyerLinkGenerator setBaseDeeplink(String baseDeeplink) {
        linkGenerator.setBaseDeeplink(baseDeeplink);
        return this;
    }

    @NonNull
    public MRGSAppsFlyerLinkGenerator setBrandDomain(String brandDomain) {
        linkGenerator.setBrandDomain(brandDomain);
        return this;
    }

    @NonNull
    public MRGSAppsFlyerLinkGenerator setCampaign(String campaign) {
        linkGenerator.setCampaign(campaign);
        return this;
    }

    @NonNull
    public MRGSAppsFlyerLinkGenerator setChannel(String channel) {
        linkGenerator.setChannel(channel);
        return this;
    }

    @NonNull
    public MRGSAppsFlyerLinkGenerator setDeeplinkPath(String deeplinkPath) {
        linkGenerator.setDeeplinkPath(deeplinkPath);
        return this;
    }

    @NonNull
    public MRGSAppsFlyerLinkGenerator setReferrerCustomerId(String referrerCustomerId) {
        linkGenerator.setReferrerCustomerId(referrerCustomerId);
        return this;
    }

    @NonNull
    public MRGSAppsFlyerLinkGenerator setReferrerImageURL(String referrerImageURL) {
        linkGenerator.setReferrerImageURL(referrerImageURL);
        return this;
    }

    @NonNull
    public MRGSAppsFlyerLinkGenerator setReferrerName(String referrerName) {
        linkGenerator.setReferrerName(referrerName);
        return this;
    }

    @NonNull
    public MRGSAppsFlyerLinkGenerator setReferrerUID(String referrerUid) {
        linkGenerator.setReferrerUID(referrerUid);
        return this;
    }

    /**
     * Adapts the caller's ResponseListener to the library's own listener type, forwarding
     * onResponse and onResponseError with the same string, so callers do not need to implement the
     * AppsFlyer callback interface.
     */
    public void generateLink(@NonNull Context context, @NonNull ResponseListener listener) {
        linkGenerator.generateLink(context, new LinkGenerator.ResponseListener() {
            @Override
            public void onResponse(String s) {
                listener.onResponse(s);
            }

            @Override
            public void onResponseError(String s) {
                listener.onResponseError(s);
            }
        });
    }

    /**
     * Both callbacks are marked for a worker thread, so implementations should switch threads
     * before touching UI.
     */
    public interface ResponseListener {
        @WorkerThread
        void onResponse(String link);

        @WorkerThread
        void onResponseError(String error);
    }
}
