// Stand-in for the AppLovin SDK (served only as an AAR): the configuration handed to the init callback (the app reads none of it).
package com.applovin.sdk;

/**
 * Carries no values, while the AppLovin SDK's configuration reports values such as the country
 * code.
 */
public class AppLovinSdkConfiguration {
    AppLovinSdkConfiguration() {
    }
}
