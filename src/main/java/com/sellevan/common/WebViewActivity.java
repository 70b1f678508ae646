package com.sellevan.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity contains a WebView and intercepts URLs that are required to be redirected.
 */
public class WebViewActivity extends AppCompatActivity {

    private static final String TAG = "WebViewActivity";

    private WebView webView;

    private ProgressBar loaderView;

    /** Url parts that, once loaded, close this activity and are returned as its result. */
    public ArrayList<String> redirectUrlsToExit = new ArrayList<>();

    /** Url schemes that may be opened in another application. */
    public ArrayList<String> allowedAppUrlSchemes = new ArrayList<>();

    /**
     * Webview connector for tracking changes to loaded pages
     */
    public class WebClient extends WebViewClient {
        /**
         * The Handler is bound to the looper of the thread that builds the client, which is
         * onCreate's thread. hideLoader therefore runs there.
         */
        public final Handler handler = new Handler(Looper.myLooper());

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // showLoader is called only once, in onCreate. After the first finished page the
            // loader stays hidden, and it stays visible 250 ms past each finish event.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideLoader();
                }
            }, 250);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String strUrl = request.getUrl().toString();
            Log.i("WebClient", strUrl);
            return processUrl(strUrl);
        }
    }

    /**
     * Adds WebView to specific view container.
     *
     * @param container Parent container of WebView.
     */
    private void addWebView(ViewGroup container) {
        webView = new WebView(container.getContext());

        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new WebClient());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setMinimumFontSize(1);
        webView.getSettings().setMinimumLogicalFontSize(1);
        // The call below runs only on Android 8.0 (API 26) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webView.getSettings().setSafeBrowsingEnabled(false);
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        container.addView(webView);
    }

    private void addProgressBar(ViewGroup container) {
        loaderView = new ProgressBar(container.getContext());

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        loaderView.setLayoutParams(params);

        container.addView(loaderView);
    }

    private void showLoader() {
        loaderView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides loader view.
     */
    public void hideLoader() {
        if (loaderView.getVisibility() == View.VISIBLE) {
            loaderView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Exit from this activity.
     *
     * @param url result url string.
     */
    public void exit(String url) {
        // Emptying both lists means processUrl cannot match a redirect and call exit again for
        // navigations that still arrive before finish takes effect.
        redirectUrlsToExit.clear();
        allowedAppUrlSchemes.clear();
        Intent intent = new Intent();
        // The caller reads the result from the "data" extra. It holds either the matching url, or
        // "close" when the user backs out or taps close.
        intent.putExtra("data", url);

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        try {
            Intent intent = getIntent();
            // The extra must be a JSON object string with a non-empty "url". The optional arrays
            // "redirect_urls_to_exit" and "allowed_app_url_schemes" hold strings. Malformed JSON
            // ends the activity through the catch below.
            JSONObject params = new JSONObject(intent.getStringExtra("data"));
            String url = params.optString("url");

            if (url.isEmpty()) {
                Log.d(TAG, "url cannot be null or empty");
                finish();
                return;
            }

            if (params.has("redirect_urls_to_exit")) {
                JSONArray redirectUrls = params.optJSONArray("redirect_urls_to_exit");

                for (int i = 0, size = redirectUrls.length(); i < size; i++) {
                    redirectUrlsToExit.add(redirectUrls.getString(i));
                }
            }

            if (params.has("allowed_app_url_schemes")) {
                JSONArray schemes = params.optJSONArray("allowed_app_url_schemes");

                for (int i = 0, size = schemes.length(); i < size; i++) {
                    allowedAppUrlSchemes.add(schemes.getString(i));
                }
            }

            FrameLayout webViewLayout = new FrameLayout(this);
            webViewLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));

            addWebView(webViewLayout);
            // The progress bar is added after the WebView so the FrameLayout draws it on top.
            addProgressBar(webViewLayout);

            setContentView(webViewLayout);

            showLoader();
            webView.loadUrl(url);

        } catch (JSONException e) {
            Log.w(TAG, e.toString());
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater;

        // Find menu ID by name in the application package
        String package_name = getApplicationContext().getPackageName();
        // The menu is looked up by name at runtime, so "menu_web_view" must exist in the
        // application package.
        int menu_web_view = getApplicationContext().getResources().getIdentifier("menu_web_view", "menu", package_name);

        inflater = getMenuInflater();
        inflater.inflate(menu_web_view, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on key down closes with "close" rather than stepping back through the WebView
        // history.
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        exit("close");
                        return true;
                }
            break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called when a toolbar icon click occurs.
     *
     * @param item clicked item
     * @return return true to consume the click
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Find ID by name in the application package
        String package_name = getApplicationContext().getPackageName();
        // If the "action_close" resource is absent, getIdentifier returns 0 and only the home
        // button closes.
        int action_close = getApplicationContext().getResources().getIdentifier("action_close", "id", package_name);

        int id = item.getItemId();

        if (android.R.id.home==id || action_close==id) {
            exit("close");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public boolean openApplication(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));

            // resolveActivity returns null when no installed application handles the url. Nothing
            // is started then.
            if (intent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
                startActivity(intent);
                return true;
            } else {
                Log.d(TAG, "No application");
            }
        } catch (Exception e) {
            Log.d(TAG, "The application does not support the transition");
        }
        return false;
    }

    public boolean processUrl(String url) {
        try {
            // exit with the url if it contains one of the redirect urls
            for (String s : redirectUrlsToExit) {
                // Matching is by substring, not by prefix or equality. A redirect entry ends the
                // activity for any url that contains it anywhere, including the query string. The
                // first matching entry wins, and the full url, not the entry, becomes the result.
                if (url.contains(s)) {
                    exit(url);
                    return true;
                }
            }

            // do not pass urls that use the scheme of supported deeplinks (Internal links)
            String scheme = Uri.parse(url).getScheme();

            // A url with no scheme is left for the WebView to load.
            if(scheme == null) {
                return false;
            }

            // A non-empty allow list replaces all handling below. A listed scheme, http and https
            // included, goes to another application. Every other url loads in the WebView.
            if (!allowedAppUrlSchemes.isEmpty()) {
                // Only the given schemes may be opened in another application.
                if (!allowedAppUrlSchemes.contains(scheme)) {
                    return false;
                }
                // If no application resolves the url, false lets the WebView try to load it
                // instead.
                return openApplication(url);
            }

            // Check all supported game URL schemes
            String gameUrlSchemesStr = "supported_url_schemes";
            // This needs a string-array resource named "supported_url_schemes" in the application
            // package. If it is absent, the id is 0 and getStringArray throws. The catch below
            // then returns false, so the url loads in the WebView.
            String[] supportedGameSchemes = getResources().getStringArray(getResources().getIdentifier(gameUrlSchemesStr, "array", getPackageName()));

            for (String supportedGameScheme : supportedGameSchemes) {
                if (scheme.equals(supportedGameScheme)) {
                    Log.i(TAG, "Our game URL scheme, do nothing");
                    // Returning true cancels the navigation, so these urls are neither loaded nor
                    // opened elsewhere.
                    return true;
                }
            }

            // http(s) links load in the WebView, other schemes go to an external application
            if ("https".equals(scheme) || "http".equals(scheme)) {
                return false;
            } else {
                return openApplication(url);
            }

        } catch (Exception e) {
            Log.d(TAG, "Exception raised during URL processing: " + e);
        }
        return false;
    }

    /**
     * Starts this activity with extra data.
     *
     * @param activity    Caller activity to start result mechanism.
     * @param data        Extra data - in our case we are passing JSON string with url.
     * @param requestCode Request id. Can be used to pass data between consumer.
     */
    public static void start(@NonNull Activity activity, @NonNull String data, int requestCode) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("data", data);
        // If an instance is already in the task, the activities above it are finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, requestCode);
    }
}
