// Stand-in for the Facebook SDK login manager: logs in the identity of the properties file named
// by -Dfacebook.identity (see FacebookSdk) instead of the Facebook login activity.
package com.facebook.login;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.Collection;
import java.util.Properties;
import java.util.UUID;

public class LoginManager {
    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null)
            instance = new LoginManager();
        return instance;
    }

    /** Reads the identity on a worker; success or error reaches the callback on the main thread. */
    public void logIn(final Collection<String> permissions, final FacebookCallback<LoginResult> callback) {
        FacebookSdk.inBackground(() -> {
            try {
                Properties identity = FacebookSdk.identity();
                String id = identity.getProperty("id");
                if (id == null)
                    throw new IllegalStateException("the identity has no id");
                final AccessToken token = new AccessToken(UUID.randomUUID().toString(), id, permissions);
                FacebookSdk.onMain(() -> {
                    AccessToken.setCurrentAccessToken(token);
                    if (callback != null) callback.onSuccess(new LoginResult(token));
                });
            } catch (final Exception e) {
                FacebookSdk.onMain(() -> {
                    if (callback != null) callback.onError(new FacebookException("Facebook login failed: " + e));
                });
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
