// Stand-in for the Facebook Android SDK (not available here): there is no login activity whose
// result it would hand on.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Always false; the SDK returns true for results it handles.
                    return false;
                }
            };
        }
    }
}
