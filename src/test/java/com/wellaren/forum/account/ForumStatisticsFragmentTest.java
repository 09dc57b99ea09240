/*
 * Robolectric tests of the statistics screen against the ForumServer inherited from
 * ForumScreenTest. Each test edits the shared data object or points module.url elsewhere, starts
 * the screen with startStatistics, and reads the statistics card as one string per row. The server
 * counts threads, posts and members from data on every /statistics request, so a change to data
 * shows only once the screen asks again.
 */
package com.wellaren.forum.account;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.jio.prime.membership.R;
import com.wellaren.activity.forum.ForumStatisticsActivity;

import forumserver.ForumServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ForumStatisticsFragmentTest extends ForumScreenTest {
    @Test
    public void statisticsListTheCountsInOrderAndToastTheFullValueOfACutOne() throws Exception {
        // This number is too long for its row, so the row is expected to be cut with an ellipsis,
        // while the tap below must toast every digit.
        data.put("guestsOnline", 1234567890123456789L);
        ForumStatisticsActivity activity = startStatistics();

        assertEquals(asList("Statistics", "Threads 2", "Posts 3", "Members 2", "Active members 2", "Members online 2",
                "Guests online 1,234,567,890,123,4..."), card(activity, R.id.card_statistics_stats));
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
        // The config is fetched before the statistics, and each only once.
        assertEquals(asList("/config", "/statistics"), server.requests);
        tapRow(activity, R.id.card_statistics_stats, "Guests online");
        assertEquals("1,234,567,890,123,456,789", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshAndResult111ReloadTheStatistics() throws Exception {
        ForumStatisticsActivity activity = startStatistics();
        assertEquals(R.drawable.ic_refresh_white_24dp,
                shadowOf(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
        data.put("guestsOnline", 5);
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        waitUntil(() -> card(activity, R.id.card_statistics_stats).contains("Guests online 5"));

        data.put("guestsOnline", 6);
        // Request code 111 with RESULT_OK must reload the card just as the refresh item does.
        activity.getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(111, Activity.RESULT_OK, null);
        waitUntil(() -> card(activity, R.id.card_statistics_stats).contains("Guests online 6"));
    }

    @Test
    public void failedRepliesAndRepliesWithoutCountsShowTheEmptyView() throws Exception {
        app.forumManager.loadConfig(1);
        module.url = server.url() + "/gone";
        // The server answers 404 with this message, which the screen must show as a toast.
        assertEmpty(startStatistics(), "Unknown path: /gone/statistics");

        server.stop();
        // This clears the earlier toast, so the null expected below shows that a stopped server
        // gives no toast at all.
        ShadowToast.reset();
        assertEmpty(startStatistics(), null);

        // With no threads, members, sessions or guests the reply is an empty object, which must
        // also give the empty view.
        server = new ForumServer(new JSONObject(), 0);
        module.url = server.url();
        assertEmpty(startStatistics(), null);
    }

    private static void assertEmpty(Activity activity, String toast) {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.card_statistics_stats).getVisibility());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }
}
