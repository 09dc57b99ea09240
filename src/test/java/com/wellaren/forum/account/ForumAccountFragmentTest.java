/*
 * Drives MainActivity's account fragment against the fixture server and checks what each card
 * lists, which screens its rows and menu items start, and how the config flags, stored credentials
 * and theme change that. Most tests call startMain, which waits for the first load to finish. Two
 * tests build the activity themselves under data's lock, so they can look at the screen or tap
 * refresh while that first load is still pending. Tests that need a signed-in user store a fixture
 * token or cookie in the preferences before the screen starts.
 */
package com.wellaren.forum.account;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.jio.prime.membership.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

public class ForumAccountFragmentTest extends ForumScreenTest {
    private static ForumAccountFragment fragment(MainActivity activity) {
        // MainActivity puts the fragment into the content area, so that is where the manager finds
        // it.
        return (ForumAccountFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static void assertStarted(Intent intent, Class<? extends Activity> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // 1 is the fixture module's id; a started screen without the extra would read 0 and fail
        // here.
        assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
    }

    private static boolean showsAvatar(Activity activity, ImageRequestBuilder image) {
        SimpleDraweeView avatar = activity.findViewById(R.id.card_account).findViewById(R.id.card_header_ico);
        // Compares the image request behind the account card's header avatar with one built from
        // the expected source, so a resource and a url are told apart.
        return ((PipelineDraweeController) avatar.getController())
                .isSameImageRequest(Fresco.newDraweeControllerBuilder().setImageRequest(image.build()).build());
    }

    @Test
    public void signedOutAccountScreenLoadsConfigAndFadesOutProgress() throws Exception {
        MainActivity activity;
        synchronized (data) { // the server answers once the screen has been seen loading
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // While the load is held back, the account card is hidden.
            assertEquals(View.GONE, activity.findViewById(R.id.card_account).getVisibility());
        }
        View progress = activity.findViewById(R.id.progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        waitUntil(() -> activity.findViewById(R.id.card_forum).getVisibility() == View.VISIBLE);

        // Signed out, the account card lists only the sign-in and sign-up rows under its generic
        // title.
        assertEquals(asList("Account", "Sign in", "Sign up"), card(activity, R.id.card_account));
        assertEquals(asList("Forum", "People", "Statistics"), card(activity, R.id.card_forum));
        // With no user, the avatar is the light default drawable.
        assertTrue(showsAvatar(activity, ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light)));
        TextView title = activity.findViewById(R.id.card_header_title);
        assertEquals(app.getResources().getColor(R.color.theme_light_title), title.getCurrentTextColor());
        // Advancing the main looper's clock by a second lets the progress view's fade-out finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void storedCredentialsShowTheSignedInAccount() throws Exception {
        // People still shows in the forum card below with guestMemberList at 0 when a user is
        // signed in.
        data.getJSONObject("config").put("guestMemberList", "0");
        // The token alone names member 7's session, so the card title becomes that member's name
        // and the avatar uses the member's url.
        app.forumPreferences.setToken(module, "token-ada");
        MainActivity activity = startMain();

        assertEquals(asList("Ada", "Messages", "Conversations", "Profile", "Sign out"), card(activity, R.id.card_account));
        assertEquals(asList("Forum", "People", "Statistics"), card(activity, R.id.card_forum));
        assertTrue(showsAvatar(activity, ImageRequestBuilder.newBuilderWithSource(Uri.parse("https://forum.test/ada.png"))));
    }

    @Test
    public void rowsFollowTheConfigFlagsAndSession() throws Exception {
        // Sign-up and messages off drop those rows, and peopleDisabled at 1 removes People for a
        // guest and a signed-in user alike.
        data.getJSONObject("config").put("signUpAllowed", "0").put("guestMemberList", "0")
                .put("messageEnabled", "0").put("peopleDisabled", "1");
        MainActivity signedOut = startMain();
        assertEquals(asList("Account", "Sign in"), card(signedOut, R.id.card_account));
        assertEquals(asList("Forum", "Statistics"), card(signedOut, R.id.card_forum));

        // A cookie with no token is enough to sign in, and member 8's empty avatarUrl falls back
        // to the default avatar.
        app.forumPreferences.setCookie(module, "c=brook");
        MainActivity signedIn = startMain();
        assertEquals(asList("Brook", "Conversations", "Profile", "Sign out"), card(signedIn, R.id.card_account));
        assertEquals(asList("Forum", "Statistics"), card(signedIn, R.id.card_forum));
        assertTrue(showsAvatar(signedIn, ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light)));
    }

    @Test
    public void storedCredentialsAreRestoredOnlyWhenTheManagerHoldsNone() throws Exception {
        // The manager already holds member 8's token, so the stored token for member 7 is never
        // used.
        app.forumManager.setCredentials("token-brook", null);
        app.forumPreferences.setToken(module, "token-ada");
        assertEquals("Brook", card(startMain(), R.id.card_account).get(0));
    }

    @Test
    public void refreshReloadsButNotWhileALoadRuns() throws Exception {
        MainActivity activity;
        synchronized (data) { // the server answers once refresh has been tapped during the load
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Tapped while the first load is still unanswered.
            shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        }
        waitUntil(() -> activity.findViewById(R.id.card_forum).getVisibility() == View.VISIBLE);
        // One config request and one user request show that the tap during loading started no
        // second load.
        assertEquals(asList("/config", "/user"), server.requests);

        // A later refresh picks up the newly stored token and shows the member it names.
        app.forumPreferences.setToken(module, "token-ada");
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        waitUntil(() -> card(activity, R.id.card_account).get(0).equals("Ada"));
    }

    @Test
    public void onlyResultCode111Reloads() throws Exception {
        MainActivity activity = startMain();
        app.forumPreferences.setToken(module, "token-ada");
        // Request code 3 with RESULT_OK leaves the screen alone.
        fragment(activity).onActivityResult(3, Activity.RESULT_OK, null);
        // Request code 111 reloads even though the result is RESULT_CANCELED.
        fragment(activity).onActivityResult(111, Activity.RESULT_CANCELED, null);
        waitUntil(() -> card(activity, R.id.card_account).get(0).equals("Ada"));
        // The reload asks only for the user again, not the config.
        assertEquals(asList("/config", "/user", "/user"), server.requests);
    }

    @Test
    public void searchOpensTheSearchScreenAndCollapses() throws Exception {
        MainActivity activity = startMain();
        Menu menu = shadowOf(activity).getOptionsMenu();
        MenuItem search = menu.findItem(R.id.menu_search);
        assertTrue(search.isVisible());
        // The default theme colour gives the white icons.
        assertEquals(R.drawable.ic_search_white_24dp, shadowOf(search.getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_refresh_white_24dp, shadowOf(menu.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());

        // Expanding the item and submitting the query starts the search screen with the query
        // text, after which the item must be collapsed again.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("kittens", true);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertStarted(intent, ForumSearchActivity.class);
        assertEquals("kittens", intent.getStringExtra("ARG_SEARCH_QUERY"));
        assertFalse(search.isActionViewExpanded());
    }

    @Test
    public void searchShowsOnlyWithGuestSearchOrSignedInWithIconsForTheBarColour() throws Exception {
        data.getJSONObject("config").put("guestSearch", "0");
        // With guest search off, a guest gets no search item.
        assertFalse(shadowOf(startMain()).getOptionsMenu().findItem(R.id.menu_search).isVisible());

        // This bar colour's weighted brightness works out to 220, past the 128 cut that
        // getContrastColor uses, and the icons below are the black ones.
        app.config.theme.ActionBarBgColor = "#FFEB3B";
        // Signed in, search shows although guestSearch is still 0.
        app.forumPreferences.setToken(module, "token-ada");
        Menu menu = shadowOf(startMain()).getOptionsMenu();
        assertTrue(menu.findItem(R.id.menu_search).isVisible());
        assertEquals(R.drawable.ic_search_black_24dp, shadowOf(menu.findItem(R.id.menu_search).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_refresh_black_24dp, shadowOf(menu.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
    }

    @Test
    public void accountItemsOpenTheirScreens() throws Exception {
        MainActivity signedOut = startMain();
        tapRow(signedOut, R.id.card_account, "Sign in");
        // Sign in and sign up wait for a result, with request codes 3 and 7.
        ShadowActivity.IntentForResult signIn = shadowOf(signedOut).getNextStartedActivityForResult();
        assertStarted(signIn.intent, ForumSignInActivity.class);
        assertEquals(3, signIn.requestCode);
        tapRow(signedOut, R.id.card_account, "Sign up");
        ShadowActivity.IntentForResult signUp = shadowOf(signedOut).getNextStartedActivityForResult();
        assertStarted(signUp.intent, ForumSignUpActivity.class);
        assertEquals(7, signUp.requestCode);

        app.forumPreferences.setToken(module, "token-ada");
        MainActivity signedIn = startMain();
        // Messages, Conversations and Profile are plain starts without a result.
        tapRow(signedIn, R.id.card_account, "Messages");
        assertStarted(shadowOf(signedIn).getNextStartedActivity(), ForumMessageActivity.class);
        tapRow(signedIn, R.id.card_account, "Conversations");
        assertStarted(shadowOf(signedIn).getNextStartedActivity(), ForumConversationActivity.class);
        tapRow(signedIn, R.id.card_account, "Profile");
        Intent profile = shadowOf(signedIn).getNextStartedActivity();
        assertStarted(profile, ForumProfileActivity.class);
        // Profile passes the member's name and id from the fixture.
        assertEquals("Ada", profile.getStringExtra("ARG_USER_NAME"));
        assertEquals(7L, profile.getLongExtra("ARG_USER_ID", 0));
    }

    @Test
    public void signOutAsksThenEndsTheSessionAndShowsTheSignedOutAccount() throws Exception {
        app.forumPreferences.setToken(module, "token-ada");
        app.forumPreferences.setCookie(module, "c=ada");
        MainActivity activity = startMain();
        // Sign out first asks for confirmation; the negative button keeps the session, the card
        // and the stored token.
        tapRow(activity, R.id.card_account, "Sign out");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ada", card(activity, R.id.card_account).get(0));
        assertEquals("token-ada", app.forumPreferences.getToken(module));

        // The positive button ends the session on the server and clears both the stored and the
        // in-memory credentials.
        tapRow(activity, R.id.card_account, "Sign out");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> card(activity, R.id.card_account).equals(asList("Account", "Sign in", "Sign up")));
        assertNull(app.forumPreferences.getToken(module));
        assertNull(app.forumPreferences.getCookie(module));
        assertNull(app.forumManager.token);
        assertNull(app.forumManager.cookie);
        // Only member 7's session is gone from the fixture; member 8's remains.
        assertEquals(1, data.getJSONArray("sessions").length());
        assertEquals("token-brook", data.getJSONArray("sessions").getJSONObject(0).getString("token"));
    }

    @Test
    public void forumItemsOpenPeopleAndTheStatisticsScreen() throws Exception {
        MainActivity activity = startMain();
        tapRow(activity, R.id.card_forum, "People");
        assertStarted(shadowOf(activity).getNextStartedActivity(), ForumPeopleActivity.class);
        tapRow(activity, R.id.card_forum, "Statistics");
        Intent statistics = shadowOf(activity).getNextStartedActivity();
        assertStarted(statistics, ForumStatisticsActivity.class);

        // Starting the statistics screen from the very intent the row produced checks that it
        // carries all the screen needs.
        ForumStatisticsActivity screen = Robolectric.buildActivity(ForumStatisticsActivity.class, statistics).setup().get();
        waitUntil(() -> screen.findViewById(R.id.card_statistics_stats).getVisibility() == View.VISIBLE);
        assertEquals("Statistics", card(screen, R.id.card_statistics_stats).get(0));
    }

    @Test
    public void darkThemeUsesTheDarkLayoutsAndTitleColour() throws Exception {
        // DARK in PrimaryBgColor switches both the account and the statistics screens to the dark
        // colours.
        app.config.theme.PrimaryBgColor = "DARK";
        int background = app.getResources().getColor(R.color.theme_dark_background);
        int title = app.getResources().getColor(R.color.theme_dark_title);
        int text = app.getResources().getColor(R.color.theme_dark_text);
        for (Activity activity : new Activity[] {startMain(), startStatistics()}) {
            // The first child of the content area is the fragment's root view, whose background is
            // checked.
            View root = ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(background, ((ColorDrawable) root.getBackground()).getColor());
            // findViewById returns the first matching view, so one header title and one row label
            // are checked per screen.
            assertEquals(title, ((TextView) activity.findViewById(R.id.card_header_title)).getCurrentTextColor());
            assertEquals(text, ((TextView) activity.findViewById(R.id.row_label)).getCurrentTextColor());
        }
    }
}
