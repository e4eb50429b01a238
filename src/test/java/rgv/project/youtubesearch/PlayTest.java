/*
 * Checks what a tap on a row of the main list starts. With default preferences it starts the app's
 * PlayActivity, which requests landscape and holds the player view. With pref_key_play_self set
 * false it starts an ACTION_VIEW intent for the watch URL. A single video saved in the BaseList
 * table before each test gives the list its row, so no stub server rule is needed.
 */
package rgv.project.youtubesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import rgv.project.youtubesearch.bases.BaseList;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {
    Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test so MainActivity, which shows the saved list when created, has a row 0
     * to tap.
     */
    @Before
    public void savedList() {
        BaseList list = new BaseList(app);
        list.addVideoList(new ArrayList<>(Collections.singletonList(Fixtures.video("gl0000001aa", "First chords", "c1", "Guitar"))));
        list.close();
    }

    /**
     * Builds a fresh MainActivity on each call, taps row 0 and returns the intent that tap
     * started, or null if it started none.
     */
    private Intent tapFirstRow() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fixtures.tapRow((ListView) a.findViewById(R.id.lv), 0);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void tapPlaysInTheApp() {
        Intent play = tapFirstRow();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("gl0000001aa", play.getStringExtra("videoid"));

        PlayActivity p = Robolectric.buildActivity(PlayActivity.class, play).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, p.getRequestedOrientation());
        assertNotNull(p.findViewById(R.id.youtube_player_view));
    }

    @Test
    public void tapPlaysExternallyWhenSetSo() {
        // commit() writes synchronously, so the preference is already in place when tapFirstRow
        // creates the activity.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_key_play_self", false).commit();
        Intent view = tapFirstRow();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.youtube.com/watch?v=gl0000001aa", view.getDataString());
        assertEquals("video/*", view.getType());
    }
}
