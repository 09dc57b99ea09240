package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/**
 * A screen of the larger program that the account screen opens; its content is not part of this one.
 */
public final class ForumSettingsActivity extends AppCompatActivity {
}
