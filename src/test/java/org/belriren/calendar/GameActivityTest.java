/*
 * Robolectric test of the game list screen. It taps each of the five rows in turn. It builds
 * PlayGameActivity from the intent each tap starts, and checks that the player's title matches the
 * row text. It also checks that the WebView loads that game's index.html with JavaScript on. A tap
 * on the first child of the list layout must then close the screen.
 */
package org.belriren.calendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @Test
    public void eachRowPlaysItsGameAndBackCloses() {
        GameActivity games = Robolectric.buildActivity(GameActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)).setup().get();
        int[] rows = {R.id.game_RLayout1, R.id.game_RLayout2, R.id.game_RLayout3,
                R.id.game_RLayout4, R.id.game_RLayout5};
        // paths[i] is the directory of the game on row i; only the end of the loaded URL is
        // checked.
        String[] paths = {"/mnbyg/", "/se2/", "/2048/", "/diandeng/", "/shenjingmao2/"};
        for (int i = 0; i < rows.length; i++) {
            TextView row = (TextView) games.findViewById(rows[i]);
            row.performClick();
            // Each tap's intent is taken from the queue and used to build the player, so the next
            // pass sees only its own intent.
            PlayGameActivity play = Robolectric.buildActivity(PlayGameActivity.class,
                    shadowOf(games).getNextStartedActivity()).setup().get();
            assertEquals(row.getText().toString(),
                    ((TextView) play.findViewById(R.id.title)).getText().toString());
            WebView web = (WebView) play.findViewById(R.id.webview);
            assertTrue(shadowOf(web).getLastLoadedUrl().endsWith(paths[i] + "index.html"));
            assertTrue(web.getSettings().getJavaScriptEnabled());
        }
        ((ViewGroup) games.findViewById(R.id.game_LLayout)).getChildAt(0).performClick();
        assertTrue(games.isFinishing());
    }
}
