// Stand-in for the Facebook SDK's CallbackManager, which can't be had here. The stand-in
// LoginManager delivers log-in results itself, so onActivityResult has nothing to handle.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {
        private Factory() { }

        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
