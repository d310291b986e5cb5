// Stands in for the Facebook callback manager: the stand-in sign-in answers at once, so no result is pending.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            // Always false, unlike the library, which routes login results.
            return (requestCode, resultCode, data) -> false;
        }
    }
}
