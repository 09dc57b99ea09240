/*
 * Opens the app on the account fragment of the first configured forum module, after tinting the
 * action bar with the theme colour. refreshNavigation swaps in a brand-new instance of that
 * fragment, so the screen is rebuilt from scratch.
 */
package com.wellaren.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

/**
 * The launcher: shows the account screen of the app's forum module.
 */
public final class MainActivity extends AppCompatActivity {
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationContext appContext = (ApplicationContext) getApplicationContext();
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(appContext.config.theme.ActionBarBgColor)));
        // After a recreation the fragment manager restores the old fragment itself, and replacing
        // it here would throw away its state.
        if (savedInstanceState == null) {
            refreshNavigation();
        }
    }

    /** Puts a fresh account screen in place, as after signing in or out. */
    public final void refreshNavigation() {
        ApplicationContext appContext = (ApplicationContext) getApplicationContext();
        Bundle arguments = new Bundle();
        // The map keeps the settings file's order, so this is the first forum listed; with no
        // forums configured, next() throws NoSuchElementException.
        arguments.putLong("ARG_MODULE_ID", appContext.forumManager.modules.keySet().iterator().next());
        ForumAccountFragment fragment = new ForumAccountFragment();
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
