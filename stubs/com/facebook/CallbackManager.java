// Stand-in for the Facebook SDK's CallbackManager (com.facebook): it would route the login
// activity's result to the registered callback. No Facebook activity runs here, so there is never
// a result of its own to route.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {
        private Factory() {}

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
