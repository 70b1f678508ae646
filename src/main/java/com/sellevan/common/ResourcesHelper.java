/*
 * Looks up a string resource by name at run time. An unknown name gives id 0, and getString then
 * throws.
 */
package com.sellevan.common;

import android.content.Context;

public class ResourcesHelper {
    /**
     * The app's string resource of that name.
     */
    public static String getString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return context.getString(id);
    }
}
