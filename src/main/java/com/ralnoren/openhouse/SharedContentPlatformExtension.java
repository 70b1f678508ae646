/*
 * Handles three actions over one string. share_data stores data in the private shared_data
 * preferences, and get_my_shared_data reads it back. query_shared_data reads the content column
 * from a content URI, such as the one SharedDataContentProvider serves. Unknown actions return
 * null.
 */
package com.ralnoren.openhouse;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.DRATATIA.Log;
import com.jalsatix.PlatformExtension;

public class SharedContentPlatformExtension extends PlatformExtension
{
    public SharedContentPlatformExtension() {}

    public static final String FILE_NAME = "shared_data";
    public static final String DATA_KEY = "shared_data";
    public static final String COLUMN_NAME = "content";
    private static final String TAG = "shared_content_extension";

    @Override public String process(com.jalsatix.Activity activity, String action, String data) {

        if (action.equals("share_data")) {
            Log.i(TAG,"share_data");
            return shareData(activity, data);
        } else if (action.equals("query_shared_data")) {
            Log.i(TAG,"query_shared_data");
            return querySharedData(activity, data);
        } else if (action.equals("get_my_shared_data")) {
            Log.i(TAG,"get_my_shared_data");
            return getMySharedData(activity);
        }

        return null;
    }

    /**
     * apply writes to disk in the background, but readers of the same preferences see the new
     * value at once; "true" only means the edit was queued.
     */
    private String shareData(com.jalsatix.Activity activity, String data) {
        try {
            SharedPreferences sharedPref = activity.getSharedPreferences(
                    FILE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(DATA_KEY, data);
            editor.apply();
            return "true";
        } catch(Exception err) {
            Log.e("shareData: " , err.toString());
        }

        return "false";
    }

    private String getMySharedData(com.jalsatix.Activity activity) {
        try
        {
            SharedPreferences sharedPref = activity.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

            // An empty string stands for both nothing stored and a failed read.
            return sharedPref.getString(DATA_KEY, "");
        }
        catch (Exception e)
        {
            Log.e("getMySharedData: ", e.toString());
        }
        return "";
    }

    /**
     * data is parsed as a content URI, and only the first row is read. A missing column gives
     * index -1, so getString throws and the catch yields an empty string. The finally block closes
     * the cursor on every path, including the early return.
     */
    private String querySharedData(com.jalsatix.Activity activity, String url) {
        Cursor cursor = null;
        try
        {
            Uri uri = Uri.parse(url);
            cursor = activity.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst())
            {
                return cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
            }
            else
            {
                Log.i("ERROR", "No Records Found");
            }
        }
        catch (Exception e)
        {
            Log.e("readSharedData: " , e.toString());
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }

        return "";
    }
}
