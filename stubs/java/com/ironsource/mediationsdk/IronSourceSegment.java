// Stand-in for the IronSource mediation SDK (served only as an AAR): a user segment, its name and custom parameters.
package com.ironsource.mediationsdk;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class IronSourceSegment {
    private String m_name;
    private final Map<String, String> m_customs = new LinkedHashMap<>();

    public void setSegmentName(String name) {
        m_name = name;
    }

    public void setCustom(String key, String value) {
        m_customs.put(key, value);
    }

    // ---- Service side (not called by the app): what the service saw, for runs and tests ----

    public String serviceSegmentName() {
        return m_name;
    }

    /** The custom parameters in the order they were set. */
    public Map<String, String> serviceCustoms() {
        return Collections.unmodifiableMap(m_customs);
    }
}
