// Stand-in for the Facebook SDK callback manager. Login here runs without an activity, so no
// activity result ever belongs to it.
package com.facebook;

import android.content.Intent;

public class CallbackManager {
    private CallbackManager() {}

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
