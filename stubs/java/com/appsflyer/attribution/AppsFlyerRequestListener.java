// Stand-in for the AppsFlyer SDK (served only as an AAR): told whether a request reached the server.
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int code, String description);
}
