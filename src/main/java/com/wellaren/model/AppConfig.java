/*
 * Holds the theme strings read from the settings file; both activities pass ActionBarBgColor to
 * Color.parseColor.
 */
package com.wellaren.model;

/**
 * The app's settings: the theme that the screens follow.
 */
public final class AppConfig {
    public Theme theme;

    public static final class Theme {
        // "DARK" picks the dark layouts, any other value the light ones.
        public String PrimaryBgColor;
        public String ActionBarBgColor;
    }
}
