/*
 * Runs the app against a local ForumServer bound to the port of the first forum module's URL, so
 * the app's own requests reach it unchanged. It waits until the forum card is visible and the
 * header avatar has an image, then prints the rows of the account and forum cards. It then draws
 * the window twice into a bitmap and writes it out as a PNG, and the server is stopped in finally
 * even when a wait fails.
 */
package com.wellaren.forum.account;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jio.prime.membership.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;

import forumserver.ForumServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * The start (not a test): does the host's part, as Android would, under Robolectric. It serves the sample
 * forum on the port of the app's settings, starts MainActivity, prints the account screen once it has
 * loaded and saves a screenshot of the window in target/account-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // A URL without a port gives -1, which the server's socket address rejects.
        int port = Uri.parse(app.forumManager.modules.values().iterator().next().url).getPort();
        // The path is read relative to the working directory, so the run must start from the
        // folder that holds stubs.
        ForumServer server = new ForumServer(new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/forum-server/sample-forum.json")))), port);
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ForumScreenTest.waitUntil(() -> activity.findViewById(R.id.card_forum).getVisibility() == View.VISIBLE);
            SimpleDraweeView avatar = activity.findViewById(R.id.card_header_ico);
            ForumScreenTest.waitUntil(() -> avatar.getHierarchy().hasImage());
            // This advances the main looper's clock, so posted work and animations due within a
            // second run before the rows are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            for (int card : new int[] {R.id.card_account, R.id.card_forum}) {
                System.out.println(String.join("\n  ", ForumScreenTest.card(activity, card)));
            }
            View window = activity.getWindow().getDecorView();
            Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(screenshot)); // images fade in from their first draw
            // The second draw, a second later, captures the images after their fade.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            window.draw(new Canvas(screenshot));
            // The target folder must already exist, because FileOutputStream does not create it.
            try (FileOutputStream out = new FileOutputStream("target/account-screen.png")) {
                screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/account-screen.png");
        } finally {
            server.stop();
        }
    }
}
