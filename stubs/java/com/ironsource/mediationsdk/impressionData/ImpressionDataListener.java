// Stand-in for the IronSource mediation SDK (served only as an AAR): told of every impression.
package com.ironsource.mediationsdk.impressionData;

public interface ImpressionDataListener {
    void onImpressionSuccess(ImpressionData impressionData);
}
