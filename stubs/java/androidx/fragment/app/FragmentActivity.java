// Stand-in for AndroidX Fragment's FragmentActivity (served only as an AAR): the platform Activity.
package androidx.fragment.app;

/**
 * This extends the platform Activity directly; AndroidX's FragmentActivity extends
 * ComponentActivity.
 */
public class FragmentActivity extends android.app.Activity {
}
