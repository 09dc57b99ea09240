/*
 * Base for the forum screen tests: each test gets a fresh fixture from DATA, served by a
 * ForumServer that module 1 is pointed at, and the server is stopped afterwards. startMain and
 * startStatistics build a screen and poll until its loaded content shows, and card and tapRow read
 * and tap the rows of a card.
 */
package com.wellaren.forum.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jio.prime.membership.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumModule;

import forumserver.ForumServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the app's screens against a forum server on loopback that serves the test's data. */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumScreenTest {
    /**
     * Relaxed JSON that org.json accepts: config flags all on except peopleDisabled, two members,
     * one session per member, and two threads whose posts come from both members.
     */
    static final String DATA = "{config: {signUpAllowed: '1', guestMemberList: '1', guestSearch: '1', messageEnabled: '1',"
            + " conversationEnabled: '1', peopleDisabled: '0'},"
            + " members: [{id: 7, name: 'Ada', avatarUrl: 'https://forum.test/ada.png'}, {id: 8, name: 'Brook', avatarUrl: ''}],"
            + " sessions: [{token: 'token-ada', cookie: 'c=ada', member: 7}, {token: 'token-brook', cookie: 'c=brook', member: 8}],"
            + " threads: [{posts: [{member: 7}, {member: 8}]}, {posts: [{member: 7}]}], guestsOnline: 3}";

    protected ApplicationContext app;
    protected ForumModule module;
    protected JSONObject data;
    protected ForumServer server;

    @Before
    public void startServer() throws Exception {
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // A new JSONObject per test, so a test may change the fixture, for example the config
        // flags, without affecting the next one.
        data = new JSONObject(DATA);
        server = new ForumServer(data, 0);
        // Module 1 comes from the app's settings; without it, module is null and the next line
        // throws.
        module = app.forumManager.getModule(1);
        module.url = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 polls, each running pending main-looper work and then sleeping 10 ms, so
        // about 10 seconds before failing. Idling is what lets results posted to the UI thread
        // land.
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i == 1000) {
                throw new AssertionError("the screen did not change");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Starts the app; the server answers once the screen is up, as it would over a network. */
    protected MainActivity startMain() throws InterruptedException {
        MainActivity activity;
        synchronized (data) {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        // The forum card turning visible marks the end of the first load.
        waitUntil(() -> activity.findViewById(R.id.card_forum).getVisibility() == View.VISIBLE);
        return activity;
    }

    protected ForumStatisticsActivity startStatistics() throws InterruptedException {
        Intent intent = new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L);
        ForumStatisticsActivity activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
        // Either the statistics card or the empty view ends the wait, whichever the screen settles
        // on.
        waitUntil(() -> activity.findViewById(R.id.card_statistics_stats).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** The card's title, then each row's label, with its value where it has one. */
    protected static List<String> card(Activity activity, int cardId) {
        ViewGroup card = activity.findViewById(cardId);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < card.getChildCount(); i++) {
            View child = card.getChildAt(i);
            if (i == 0) {
                texts.add(((TextView) child.findViewById(R.id.card_header_title)).getText().toString());
            } else {
                String value = ((TextView) child.findViewById(R.id.row_value)).getText().toString();
                // A row with label Posts and value 12 becomes "Posts 12"; with an empty value it
                // is just "Posts".
                texts.add(((TextView) child.findViewById(R.id.row_label)).getText() + (value.isEmpty() ? "" : " " + value));
            }
        }
        return texts;
    }

    protected static void tapRow(Activity activity, int cardId, String label) {
        ViewGroup card = activity.findViewById(cardId);
        // Index 0 is the header, so rows start at 1. Every matching row is clicked, and a label
        // that matches nothing clicks nothing without failing.
        for (int i = 1; i < card.getChildCount(); i++) {
            if (((TextView) card.getChildAt(i).findViewById(R.id.row_label)).getText().toString().equals(label)) {
                card.getChildAt(i).performClick();
            }
        }
        // Runs the work the click posted to the main thread before the test checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
