// Stands in for the obfuscated AppCompat activity base of the app's activities: a framework Activity.
package android.support.v7.a;

import android.app.Activity;

public class d extends Activity {
}
