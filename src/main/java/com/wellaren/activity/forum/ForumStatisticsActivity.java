/*
 * Opens the statistics fragment for one forum module, passing on the module id from the launching
 * intent after tinting the action bar from the theme.
 */
package com.wellaren.activity.forum;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumStatisticsFragment;

/**
 * Shows the statistics of the forum module named by the intent's ARG_MODULE_ID.
 */
public final class ForumStatisticsActivity extends AppCompatActivity {
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationContext appContext = (ApplicationContext) getApplicationContext();
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(appContext.config.theme.ActionBarBgColor)));
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            // A missing extra passes module id 0.
            arguments.putLong("ARG_MODULE_ID", getIntent().getLongExtra("ARG_MODULE_ID", 0));
            ForumStatisticsFragment fragment = new ForumStatisticsFragment();
            fragment.setArguments(arguments);
            // This uses add, not replace, so the savedInstanceState check is what keeps a restored
            // fragment from being stacked under a second one.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
