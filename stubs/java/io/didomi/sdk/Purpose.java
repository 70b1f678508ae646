// Stand-in for the Didomi consent SDK (served only as an AAR): a purpose of the consent notice.
package io.didomi.sdk;

public class Purpose {
    private final String m_id;

    public Purpose(String id) {
        m_id = id;
    }

    public String getId() {
        return m_id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Purpose && ((Purpose) o).m_id.equals(m_id);
    }

    @Override
    public int hashCode() {
        return m_id.hashCode();
    }
}
