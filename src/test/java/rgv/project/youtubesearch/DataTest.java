/*
 * Exercises the database helpers directly: stored channels, video lists grouped by category,
 * tracked channels with their last seen video, and the capped, reorderable search history. The
 * tests use both instance methods on an opened helper and the static variants that take a Context.
 */
package rgv.project.youtubesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import rgv.project.youtubesearch.bases.BaseChanels;
import rgv.project.youtubesearch.bases.BaseList;
import rgv.project.youtubesearch.bases.BaseListOfChannel;
import rgv.project.youtubesearch.bases.BaseSearch;
import rgv.project.youtubesearch.bases.Channel;

@RunWith(RobolectricTestRunner.class)
public class DataTest {
    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void channels() {
        // addChannel returns the new row id, which is then used to update and delete that row.
        long id = BaseChanels.addChannel(app, new Channel("Kitchen", "UCk", ""));
        BaseChanels.addChannel(app, "Guitar", "UCg", "g.png");
        BaseChanels db = new BaseChanels(app);
        assertTrue(db.updateThumbChannel("k.png", id));
        ArrayList<Channel> list = db.readList();
        db.close();
        // readList gives the newest row first: Guitar, added second, is at index 0 and Kitchen at
        // index 1.
        assertEquals("UCg", list.get(0).channelId);
        assertEquals("k.png", list.get(1).thumbURL);
        assertTrue(BaseChanels.deleteChanel(app, id));
        // Deleting an id that is already gone returns false.
        assertFalse(BaseChanels.deleteChanel(app, id));
        assertEquals(1, BaseChanels.readList(app).size());
    }

    @Test
    public void videoListsAndCategories() {
        BaseList db = new BaseList(app, "favorites");
        db.addVideoItem(Fixtures.video("v1", "A", "c", "C"), "music");
        db.addVideoItem(Fixtures.video("v2", "B", "c", "C"), "music");
        VideoListItem plain = Fixtures.video("v3", "C", "c", "C");
        db.addVideoItem(plain);
        // Only items saved with a category create one, so the uncategorized v3 adds nothing to the
        // category list.
        assertEquals(Arrays.asList("music"), db.readCategories());
        ArrayList<VideoListItem> list = new ArrayList<>();
        db.readVideoList(list, "music");
        assertEquals(2, list.size());
        // An empty category with false reads every item, here 3. The list is emptied before each
        // read, since the size is 3 and not 2 + 3 = 5.
        db.readVideoList(list, "", false);
        assertEquals(3, list.size());
        assertTrue(db.deleteVideoItem(plain.baseid));
        assertTrue(db.deleteCategory("music"));
        db.readVideoList(list, "music");
        assertTrue(list.isEmpty());

        // a saved list replaces the one before in its own category only
        db.addVideoList(new ArrayList<>(Arrays.asList(Fixtures.video("v7", "G", "c", "C"))), "other");
        // Without a category, a list goes into the default one. v4 is then replaced by v5 and v6,
        // while v7 in "other" is kept.
        db.addVideoList(new ArrayList<>(Arrays.asList(Fixtures.video("v4", "D", "c", "C"))));
        db.addVideoList(new ArrayList<>(Arrays.asList(Fixtures.video("v5", "E", "c", "C"), Fixtures.video("v6", "F", "c", "C"))));
        db.readVideoList(list);
        assertEquals("v5", list.get(0).videoid);
        assertEquals(2, list.size());
        db.readVideoList(list, "other");
        assertEquals("v7", list.get(0).videoid);
        assertTrue(db.clear());
        list = new ArrayList<>();
        db.readVideoList(list);
        assertTrue(list.isEmpty());
        db.close();
    }

    @Test
    public void trackedChannels() {
        BaseListOfChannel.ChannelList list = new BaseListOfChannel.ChannelList();
        BaseListOfChannel.ChannelListItem item = new BaseListOfChannel.ChannelListItem();
        item.channelid = "UCg";
        item.lastvideopublished = "2026-02-14T16:00:00Z";
        list.append(app, item);
        list.append(app, item);
        assertEquals(1, list.size());
        item.lastvideoid = "newest";
        BaseListOfChannel db = new BaseListOfChannel(app);
        db.updateChannel(item);
        BaseListOfChannel.ChannelList read = db.readchannels();
        db.close();
        assertEquals("newest", read.get(0).lastvideoid);
        // getDate parses lastvideopublished, so 16:00:00Z comes after 15:59:59Z.
        assertTrue(read.get(0).getDate().after(BaseListOfChannel.publishedToDate("2026-02-14T15:59:59Z")));
        // removeChannel drops the entry both from the in-memory list and from the table, as the
        // fresh helper below shows.
        list.removeChannel(app, "UCg");
        assertTrue(list.isEmpty());
        db = new BaseListOfChannel(app);
        assertTrue(db.readchannels().isEmpty());
        db.close();
        // Text that cannot be parsed gives the epoch, time 0.
        assertEquals(0, BaseListOfChannel.publishedToDate("not a date").getTime());
    }

    @Test
    public void searchHistory() {
        BaseSearch db = new BaseSearch(app);
        db.addText("bread");
        db.addText("guitar");
        assertEquals(-1, db.addText("bread"));
        // Newest first; re-adding "bread" returned -1 and did not move it ahead of "guitar".
        assertEquals(Arrays.asList("guitar", "bread"), db.readList());
        assertTrue(db.deleteText("bread"));
        assertEquals(Arrays.asList("guitar"), BaseSearch.readList(app));
        db.close();
    }

    @Test
    public void historyIsCappedAndReRanked() {
        BaseSearch db = new BaseSearch(app);
        // Of t0..t19 only the 16 newest are kept, t19 first down to t4, so t0..t3 are dropped.
        for (int i = 0; i < 20; i++) db.addText("t" + i);
        ArrayList<String> list = db.readList();
        assertEquals(16, list.size());
        assertEquals("t19", list.get(0));
        assertEquals("t4", list.get(15));

        long id = db.addText("bread");
        db.addText("guitar");
        // moveToFirst puts bread ahead of the newer guitar, and t19 follows at index 2.
        assertTrue(db.moveToFirst(id));
        list = db.readList();
        assertEquals("bread", list.get(0));
        assertEquals("guitar", list.get(1));
        assertEquals("t19", list.get(2));
        db.close();
    }
}
