package games.my.mrgs;

import androidx.annotation.NonNull;

/**
 * User geo information.
 */
public interface MRGSGeoIpInfo {

    /**
     * @return user country
     */
    @NonNull
    String getCountry();

    /**
     * @return user region
     */
    @NonNull
    String getRegion();
}
