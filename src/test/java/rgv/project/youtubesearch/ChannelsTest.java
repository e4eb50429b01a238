/*
 * Checks the saved-channels screen with two stored channels. A row tap opens ChannelViewActivity
 * for that channel, menu entry 2 asks ChannelService to track it, and entry 1 deletes it from both
 * the list and the database.
 */
package rgv.project.youtubesearch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rgv.project.youtubesearch.bases.BaseChanels;

@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {
    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void savedChannelsOpenTrackAndDelete() {
        new ImageLoaderHelper(app).init();
        BaseChanels.addChannel(app, "Kitchen Basics", "UCkitchen", "http://127.0.0.1/k.png");
        BaseChanels.addChannel(app, "Guitar Lessons", "UCguitar", "http://127.0.0.1/g.png");
        ChannelsActivity a = Robolectric.buildActivity(ChannelsActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.lv);
        assertEquals(2, lv.getAdapter().getCount());

        // Row 0 is Guitar Lessons, the channel added last, so the list shows the newest first, in
        // the same order DataTest expects from BaseChanels.readList.
        Fixtures.tapRow(lv, 0);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(ChannelViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("UCguitar", open.getStringExtra("channelid"));

        Fixtures.clickInRow(lv, 0, R.id.menu_button);
        Fixtures.chooseMenu(2);
        Intent track = shadowOf(app).getNextStartedService();
        assertEquals(ChannelService.ACTION_ADD_CHANNEL, track.getAction());
        assertEquals("UCguitar", track.getStringExtra("channelid"));

        Fixtures.clickInRow(lv, 0, R.id.menu_button);
        Fixtures.chooseMenu(1);
        // Entry 1 shrank the list at once, without the activity being rebuilt.
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("Kitchen Basics", BaseChanels.readList(app).get(0).channelName);
        assertEquals(1, BaseChanels.readList(app).size());
    }
}
