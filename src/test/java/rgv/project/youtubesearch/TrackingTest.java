/*
 * Checks TrackingActivity with two channels written into the tracked table. A row tap opens that
 * channel by its id. The row's delete button untracks the channel: the row leaves both the list
 * and the table, and ChannelService is sent ACTION_REMOVE_CHANNEL with that id.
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

import rgv.project.youtubesearch.bases.BaseListOfChannel;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void trackedChannelsOpenAndUntrack() {
        BaseListOfChannel db = new BaseListOfChannel(app);
        for (String id : new String[]{"UCkitchen", "UCguitar"}) {
            BaseListOfChannel.ChannelListItem item = new BaseListOfChannel.ChannelListItem();
            item.channelid = id;
            item.channeltitle = id + " title";
            db.addChannelItem(item);
        }
        db.close();
        TrackingActivity a = Robolectric.buildActivity(TrackingActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.lv);
        assertEquals(2, lv.getAdapter().getCount());

        // Row 1 is UCguitar, the second channel added.
        Fixtures.tapRow(lv, 1);
        assertEquals("UCguitar", shadowOf(a).getNextStartedActivity().getStringExtra("channelid"));

        // clickInRow builds a fresh row view from the adapter; its delete button still acts on row
        // 0, UCkitchen.
        Fixtures.clickInRow(lv, 0, R.id.del_button);
        assertEquals(1, lv.getAdapter().getCount());
        // This adapter's rows are the channel titles as plain strings.
        assertEquals("UCguitar title", lv.getAdapter().getItem(0));
        db = new BaseListOfChannel(app);
        assertEquals(1, db.readchannels().size());
        db.close();
        Intent remove = shadowOf(app).getNextStartedService();
        assertEquals(ChannelService.ACTION_REMOVE_CHANNEL, remove.getAction());
        assertEquals("UCkitchen", remove.getStringExtra("channelid"));
    }
}
