// Stand-in for AndroidX AppCompat's AppCompatActivity (served only as an AAR): its support action
// bar is the platform action bar.
package androidx.appcompat.app;

import android.app.ActionBar;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
    /**
     * AndroidX AppCompat answers its own androidx.appcompat.app.ActionBar type from its delegate;
     * this one answers the platform ActionBar.
     */
    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
