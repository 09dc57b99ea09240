/*
 * Persists each forum module's session token and cookie in the private preferences file named
 * forum, under keys built from the module id, for example token_1 and cookie_1 for module 1.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.model.forum.ForumModule;

/**
 * The stored token and cookie of each forum module; null clears them.
 */
public final class ForumPreferences {
    private final SharedPreferences preferences;

    public ForumPreferences(Context context) {
        preferences = context.getSharedPreferences("forum", Context.MODE_PRIVATE);
    }

    public String getToken(ForumModule module) {
        return preferences.getString("token_" + module.id, null);
    }

    public String getCookie(ForumModule module) {
        return preferences.getString("cookie_" + module.id, null);
    }

    public void setToken(ForumModule module, String token) {
        // apply writes to disk in the background but updates memory at once, so a following
        // getToken already sees the new value.
        preferences.edit().putString("token_" + module.id, token).apply();
    }

    public void setCookie(ForumModule module, String cookie) {
        preferences.edit().putString("cookie_" + module.id, cookie).apply();
    }
}
