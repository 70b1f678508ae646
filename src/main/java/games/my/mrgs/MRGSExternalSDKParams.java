/*
 * Holds the optional settings for each external SDK, one nullable field per service, and a nested
 * params class for each service. Every nested class implements CopyableParams: copy() returns a
 * new instance with each declared field copied over, and toString() renders ClassName{field=value,
 * ...} for logging. The copied fields are Strings, enums and booleans, so the copy and the source
 * share no mutable state, and later writes to the copy's non-final fields leave the source
 * unchanged.
 */
package games.my.mrgs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

public final class MRGSExternalSDKParams {

    /**
     * Nullable, like every service field below, so code that reads it must handle a service with
     * no params set.
     */
    @Nullable
    public GooglePlayGamesParams googlePlayGamesParams;

    @Nullable
    public FacebookParams facebookParams;

    @Nullable
    public GameCenterParams gameCenterParams;

    @Nullable
    public AmazonAuthParams amazonAuthParams;

    @Nullable
    public MyGamesAuthParams myGamesAuthParams;

    @Nullable
    public AppsFlyerParams appsFlyerParams;

    @Nullable
    public SamsungBillingParams samsungBillingParams;

    public MRGSExternalSDKParams() {
        throw null;
    }

    public static final class SamsungBillingParams implements CopyableParams {

        /**
         * The class declares no fields, so a copy carries no state.
         */
        @VisibleForTesting
        public SamsungBillingParams(@NonNull SamsungBillingParams from) {
        }

        @Override
        @NonNull
        public final CopyableParams copy() {
            // copy() returns a distinct object built through the copy constructor above, typed as
            // CopyableParams.
            return new SamsungBillingParams(this);
        }

        @Override
        @NonNull
        public final String toString() {
            // No operationMode field exists in this class, so the text is always
            // SamsungBillingParams{operationMode=null}.
            return "SamsungBillingParams{" +
                    "operationMode=" + null +
                    '}';
        }
    }

    public static final class MyGamesAuthParams implements CopyableParams {

        @VisibleForTesting
        public MyGamesAuthParams(@NonNull MyGamesAuthParams from) {
            // clientId is final, so this constructor must assign it; host and isDevEnvironment are
            // copied too so the copy matches the source in full.
            this.clientId = from.clientId;
            this.host = from.host;
            this.isDevEnvironment = from.isDevEnvironment;
        }

        @NonNull
        public final String clientId;

        /**
         * Unlike clientId, host is mutable and may be null.
         */
        @Nullable
        public String host;

        public boolean isDevEnvironment;

        @Override
        @NonNull
        public final CopyableParams copy() {
            return new MyGamesAuthParams(this);
        }

        @Override
        @NonNull
        public final String toString() {
            // host is printed without quotes, so a null host shows as host=null, while clientId is
            // wrapped in single quotes.
            return "MyGamesAuthParams{" +
                    "clientId='" + clientId + '\'' +
                    ", host=" + host +
                    ", isDevEnvironment=" + isDevEnvironment +
                    '}';
        }
    }

    public static final class AppsFlyerParams implements CopyableParams {

        @NonNull
        public final String devKey;

        /**
         * Only devKey is supplied; the flags keep their declared defaults, so a fresh instance has
         * isForwardPaymentsEnabled true and every other flag false.
         */
        @VisibleForTesting
        public AppsFlyerParams(@NonNull String devKey) {
            this.devKey = devKey;
        }

        @Nullable
        public String appInviteOneLink;

        /**
         * Default is false.
         */
        public boolean isDebuggable = false;

        /**
         * Default is false.
         */
        public boolean isForwardMetricsEnabled = false;

        /**
         * Default is true.
         */
        public boolean isForwardPaymentsEnabled = true;

        /**
         * Default is false.
         */
        public boolean forwardUserIdEnabled = false;

        /**
         * Default is false.
         */
        public boolean waitForCustomerUserIdEnabled = false;

        @Override
        @NonNull
        public final CopyableParams copy() {
            return new AppsFlyerParams(this);
        }

        @Override
        @NonNull
        public final String toString() {
            // appInviteOneLink is placed inside quotes, so a null value renders as
            // appInviteOneLink='null'.
            return "AppsFlyerParams{" +
                    "devKey='" + devKey + '\'' +
                    ", appInviteOneLink='" + appInviteOneLink + '\'' +
                    ", isDebuggable=" + isDebuggable +
                    ", isForwardMetricsEnabled=" + isForwardMetricsEnabled +
                    ", isForwardPaymentsEnabled=" + isForwardPaymentsEnabled +
                    ", forwardUserIdEnabled=" + forwardUserIdEnabled +
                    ", waitForCustomerUserIdEnabled=" + waitForCustomerUserIdEnabled +
                    '}';
        }

        @VisibleForTesting
        public AppsFlyerParams(@NonNull AppsFlyerParams from) {
            // Copies all seven fields one by one; a field added to the class must also be added
            // here and to toString, or copies will silently reset it to its default.
            this.devKey = from.devKey;
            this.appInviteOneLink = from.appInviteOneLink;
            this.isDebuggable = from.isDebuggable;
            this.isForwardMetricsEnabled = from.isForwardMetricsEnabled;
            this.isForwardPaymentsEnabled = from.isForwardPaymentsEnabled;
            this.forwardUserIdEnabled = from.forwardUserIdEnabled;
            this.waitForCustomerUserIdEnabled = from.waitForCustomerUserIdEnabled;
        }
    }

    public static final class GooglePlayGamesParams implements CopyableParams {

        /**
         * Type of the loginType setting; TOKEN is the default below.
         */
        public enum LoginType {
            TOKEN,
            SERVER_AUTH_CODE
        }
        public enum SignInOptions {
            SIGN_IN,
            GAMES_SIGN_IN
        }
        /**
         * The only constructor in this class, so each instance is built from an existing one and
         * clientId, being final, is set here.
         */
        @VisibleForTesting
        public GooglePlayGamesParams(@NonNull GooglePlayGamesParams from) {
            this.clientId = from.clientId;
            this.loginType = from.loginType;
            this.signInOptions = from.signInOptions;
        }

        @NonNull
        public final String clientId;

        /**
         * Starts as TOKEN, but the copy constructor overwrites it with the source's value right
         * away.
         */
        @NonNull
        public LoginType loginType = LoginType.TOKEN;

        /**
         * Starts as GAMES_SIGN_IN, and is likewise replaced by the source's value when copying.
         */
        @NonNull
        public SignInOptions signInOptions = SignInOptions.GAMES_SIGN_IN;

        @Override
        @NonNull
        public final CopyableParams copy() {
            return new GooglePlayGamesParams(this);
        }

        @Override
        @NonNull
        public final String toString() {
            return "GooglePlayGamesParams{" +
                    "clientId='" + clientId + '\'' +
                    ", loginType=" + loginType +
                    ", signInOptions=" + signInOptions +
                    '}';
        }
    }

    public static final class FacebookParams implements CopyableParams {

        @VisibleForTesting
        public FacebookParams(@NonNull FacebookParams from) {
            // appId is final and the only state, so copying it makes the copy complete.
            this.appId = from.appId;
        }

        @NonNull
        public final String appId;

        @Override
        @NonNull
        public final CopyableParams copy() {
            return new FacebookParams(this);
        }

        @Override
        @NonNull
        public final String toString() {
            return "FacebookParams{" +
                    "appId='" + appId + '\'' +
                    '}';
        }
    }

    public static final class GameCenterParams implements CopyableParams {

        /**
         * Mutable flag, false unless set after construction.
         */
        public boolean isTestMode = false;

        @VisibleForTesting
        public GameCenterParams() {}

        @Override
        @NonNull
        public final CopyableParams copy() {
            return new GameCenterParams(this);
        }

        @Override
        @NonNull
        public final String toString() {
            return "GameCenterParams{" +
                    "isTestMode=" + isTestMode +
                    '}';
        }

        @VisibleForTesting
        public GameCenterParams(@NonNull GameCenterParams from) {
            // Carries the one flag across, so a copy of a test-mode instance stays in test mode.
            this.isTestMode = from.isTestMode;
        }
    }

    public static final class AmazonAuthParams implements CopyableParams {

        @VisibleForTesting
        public AmazonAuthParams() {}

        @Override
        @NonNull
        public final CopyableParams copy() {
            // With no fields to carry, a plain new instance is a full copy.
            return new AmazonAuthParams();
        }

        @Override
        @NonNull
        public final String toString() {
            return "AmazonAuthParams{" +
                    '}';
        }
    }
}
