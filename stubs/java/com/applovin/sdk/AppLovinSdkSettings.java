// Stand-in for the AppLovin SDK (served only as an AAR): settings the app gives the SDK, kept in memory.
package com.applovin.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppLovinSdkSettings {
    private boolean m_verbose;
    private List<String> m_initAdUnitIds = new ArrayList<>();

    public AppLovinSdkSettings(Context context) {
    }

    /**
     * Only stored; the AppLovin SDK turns on its verbose log output.
     */
    public void setVerboseLogging(boolean enabled) { m_verbose = enabled; }

    public void setInitializationAdUnitIds(List<String> adUnitIds) { m_initAdUnitIds = new ArrayList<>(adUnitIds); }

    // ---- Service side (not called by the app): what the SDK was told, for runs and tests ----

    public boolean serviceVerboseLogging() { return m_verbose; }

    public List<String> serviceInitializationAdUnitIds() { return Collections.unmodifiableList(m_initAdUnitIds); }
}
