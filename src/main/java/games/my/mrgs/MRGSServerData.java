package games.my.mrgs;

import androidx.annotation.NonNull;

import games.my.mrgs.internal.ServerDataImpl;

/**
 * Load data from server.
 */
public abstract class MRGSServerData {

    /**
     * Lazily created by getInstance(). volatile makes a fully constructed instance visible to
     * threads that skip the lock.
     */
    public static volatile ServerDataImpl instance;

    /**
     * Information regarding the loading method of server data.
     */
    public interface MRGSServerDataDelegate {

        /**
         * Invoked when receiving data from the server about banners.
         * @param data banners data.
         */
        void loadPromoBannersDidFinished(MRGSMap data);

        /**
         * Invoked when receiving ordinary server data.
         * @param data server data.
         */
        void loadServerDataDidFinished(MRGSMap data);
    }

    /**
     * @return instance of MRGSServerData
     */
    @NonNull
    public static MRGSServerData getInstance() {
        // Double-checked locking. The field is read once into a local, so the common path costs a
        // single volatile read. Inside the lock it is read again, so racing threads create only
        // one ServerDataImpl.
        ServerDataImpl localInstance = instance;
        if (localInstance == null) {
            synchronized (MRGSServerData.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new ServerDataImpl();
                }
            }
        }
        return localInstance;
    }

    /**
     * Enables loading of strings with static data used in the application from the server.
     */
    abstract public void enable();

    /**
     * Download the strings with data from the server
     */
    abstract public void loadData();

    /**
     * Sending a status bar notification about an item with the id personalID.
     * @param personalID notification id;
     */
    abstract public void bonusInformer(String personalID);
}
