/*
 * Sets up the app once per process: image loading is initialized first, then the preferences and
 * forum manager are created, and finally the bundled settings JSON fills the theme and registers
 * one ForumModule per entry of its forums array. The screens read config, forumManager and
 * forumPreferences through this object, so all of them share one manager and one credential store.
 */
package com.wellaren.context;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.jio.prime.membership.R;
import com.wellaren.manager.ForumManager;
import com.wellaren.manager.ForumPreferences;
import com.wellaren.model.AppConfig;
import com.wellaren.model.forum.ForumModule;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The application: holds the theme, the forum manager and the stored forum credentials. The theme and
 * the forum modules come from the settings file res/raw/settings.json.
 */
public final class ApplicationContext extends Application {
    public AppConfig config;
    public ForumManager forumManager;
    public ForumPreferences forumPreferences;

    @Override
    public final void onCreate() {
        super.onCreate();
        // Images are decoded in Java alone, so they show also where no native code runs.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).experiment().setNativeCodeDisabled(true).build());
        forumPreferences = new ForumPreferences(this);
        forumManager = new ForumManager();
        // Any failure while reading, from a missing key to malformed JSON, is rethrown below, so
        // the app never starts with partial settings.
        try (InputStream in = getResources().openRawResource(R.raw.settings)) {
            JSONObject settings = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            JSONObject theme = settings.getJSONObject("theme");
            config = new AppConfig();
            config.theme = new AppConfig.Theme();
            config.theme.PrimaryBgColor = theme.getString("PrimaryBgColor");
            config.theme.ActionBarBgColor = theme.getString("ActionBarBgColor");
            JSONArray forums = settings.getJSONArray("forums");
            for (int i = 0; i < forums.length(); i++) {
                JSONObject forum = forums.getJSONObject(i);
                ForumModule module = new ForumModule(forum.getLong("id"), forum.getString("url"));
                // A repeated id replaces the earlier module but keeps that module's first position
                // in the map's order.
                forumManager.modules.put(module.id, module);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Unreadable settings", e);
        }
    }
}
