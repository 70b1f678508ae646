// Stand-in for the Didomi consent SDK (served only as an AAR): a vendor of the consent notice.
package io.didomi.sdk;

public class Vendor {
    private final String m_id;

    public Vendor(String id) {
        m_id = id;
    }

    public String getId() {
        return m_id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Vendor && ((Vendor) o).m_id.equals(m_id);
    }

    @Override
    public int hashCode() {
        return m_id.hashCode();
    }
}
