/*
 * Subclass that only passes the package name to its base constructor.
 */
package com.sellevan.common;

public class VideoAdPlatformExtension extends VideoAdPlatformExtensionBase {
    public VideoAdPlatformExtension(String packageName) {
        super(packageName);	
    }
}
