// Stand-in for the Didomi consent SDK (served only as an AAR): the user's consent, per purpose and per vendor.
package io.didomi.sdk.models;

import java.util.Collections;
import java.util.Map;

/**
 * Holds the user's consent as two read-only views over the given maps, so later changes to those
 * maps still show; each entry holds one enabled flag.
 */
public class CurrentUserStatus {
    public static class PurposeStatus {
        private final boolean m_enabled;

        public PurposeStatus(boolean enabled) {
            m_enabled = enabled;
        }

        public boolean getEnabled() {
            return m_enabled;
        }
    }

    public static class VendorStatus {
        private final boolean m_enabled;

        public VendorStatus(boolean enabled) {
            m_enabled = enabled;
        }

        public boolean getEnabled() {
            return m_enabled;
        }
    }

    private final Map<String, PurposeStatus> m_purposes;
    private final Map<String, VendorStatus> m_vendors;

    public CurrentUserStatus(Map<String, PurposeStatus> purposes, Map<String, VendorStatus> vendors) {
        m_purposes = Collections.unmodifiableMap(purposes);
        m_vendors = Collections.unmodifiableMap(vendors);
    }

    public Map<String, PurposeStatus> getPurposes() {
        return m_purposes;
    }

    public Map<String, VendorStatus> getVendors() {
        return m_vendors;
    }
}
