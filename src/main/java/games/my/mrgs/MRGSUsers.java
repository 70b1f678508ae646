package games.my.mrgs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.internal.UsersImpl;
import games.my.mrgs.utils.optional.Optional;

/**
 * User Management
 */
public abstract class MRGSUsers {

    /**
     * Lazily created by getInstance(). volatile is required for the double-checked locking below.
     */
    public static volatile UsersImpl instance;

    /**
     * @return instance of MRGSUsers
     */
    @NonNull
    public static MRGSUsers getInstance() {
        // The field is read once on the fast path. It is re-read under the class lock so that only
        // one UsersImpl is ever created.
        UsersImpl localInstance = instance;
        if (localInstance == null) {
            synchronized (MRGSUsers.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new UsersImpl();
                }
            }
        }
        return localInstance;
    }

    /**
     * Set the MRGS internal user identifier
     * @param userId user identifier
     */
    abstract public void setUserId(@Nullable String userId);

    /**
     * Returns the id of the current supported user of the MRGS internal system
     * @return id of the current user
     */
    @Nullable
    abstract public String getCurrentUserId();

    /**
     * Returns the id of the current supported user of the MRGS internal system
     * @return id of the current user
     */
    @NonNull
    abstract public Optional<String> getCurrentUserIdOptional();

    /**
     * Returns current user. That is a user who is logged into MRGS internal system
     * @return current user
     */
    @Nullable
    abstract public MRGSUser getCurrentUser();

    /**
     * Makes current user as a cheater. Helps to track cheaters inside game
     * @param errorCode error code
     * @param subId subcategory of cheating
     */
    abstract public void markUserAsCheater(int errorCode, int subId);

    /**
     * Makes current user as a cheater.
     * @param errorCode error code
     * @param subId subcategory of cheating
     * @param description description
     */
    public abstract void markUserAsCheater(int errorCode, int subId, String description);

    /**
     * Generates user identifier
     * @return is a user who is logged into MRGS internal system
     */
    abstract public String generateUserIdentifier();

    /**
     * Removes users authorization, already authorized users stay authorized.
     */
    abstract public void logoutCurrentUser();

    /**
     * Send user json data to server.
     * @param jsonData user json data
     */
    public abstract void sendUserJsonData(String jsonData);
}
