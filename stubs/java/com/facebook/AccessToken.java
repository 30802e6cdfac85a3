// Stand-in for the Facebook SDK access token: the current token lives in memory and in the app's
// preferences, as the SDK keeps it across launches.
package com.facebook;

import android.content.SharedPreferences;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
    private static final String PREFS = "com.facebook.AccessTokenManager";
    private static AccessToken current;

    private final String token;
    private final String userId;
    private final Set<String> permissions;

    public AccessToken(String token, String userId, Collection<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = new HashSet<>(permissions);
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    /** Sets (or with null clears) the current token and saves it once the SDK has a context. */
    public static synchronized void setCurrentAccessToken(AccessToken token) {
        current = token;
        if (FacebookSdk.context == null) return;
        SharedPreferences.Editor e = FacebookSdk.context.getSharedPreferences(PREFS, 0).edit().clear();
        if (token != null)
            e.putString("token", token.token).putString("user_id", token.userId).putStringSet("permissions", token.permissions);
        e.apply();
    }

    static synchronized void load() {
        SharedPreferences p = FacebookSdk.context.getSharedPreferences(PREFS, 0);
        String token = p.getString("token", null);
        current = token == null ? null
                : new AccessToken(token, p.getString("user_id", null), p.getStringSet("permissions", new HashSet<String>()));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AccessToken && token.equals(((AccessToken) o).token);
    }

    @Override
    public int hashCode() {
        return token.hashCode();
    }

    @Override
    public String toString() {
        return "{AccessToken token:" + token + " userId:" + userId + " permissions:" + permissions + "}";
    }
}
