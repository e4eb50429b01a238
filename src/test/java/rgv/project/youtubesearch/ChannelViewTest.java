/*
 * Checks ChannelViewActivity against the stub server. It covers paging through a channel's videos
 * with a small page size and the menu entry that asks ChannelService to track the channel. It also
 * checks that the loaded list survives recreate(), including a recreate made before the first page
 * arrived.
 */
package rgv.project.youtubesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ChannelViewTest {
    @Rule public StubServer server = new StubServer();

    static String text(ChannelViewActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void pagesThroughTheChannelAndKeepsTheListOnRecreation() throws Exception {
        new ImageLoaderHelper(RuntimeEnvironment.getApplication()).init(); // as MainActivity does first
        // itemsPerPage is static, so it stays set for the rest of the process. At 5 per page this
        // channel shows 5 rows on page 1 and 2 on page 2, which is 7 videos.
        DownloadHelper.itemsPerPage = 5;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelViewActivity.class)
                .putExtra("channelid", "UCguitarLessons00000003").putExtra("channeltitle", "Guitar Lessons");
        ActivityController<ChannelViewActivity> c = Robolectric.buildActivity(ChannelViewActivity.class, intent).setup();
        ChannelViewActivity a = c.get();
        // The page loads asynchronously, so the test polls until the counter reads "Pages 1/2"
        // before it checks any rows.
        StubServer.waitFor(() -> text(a, R.id.tv_pages).equals("Pages 1/2"));
        assertEquals("Channel: Guitar Lessons", text(a, R.id.title));
        ListView lv = a.findViewById(R.id.lv);
        assertEquals(5, lv.getAdapter().getCount());
        assertEquals("Concert recording", ((VideoListItem) lv.getAdapter().getItem(0)).title);

        a.findViewById(R.id.nextBtn).performClick();
        StubServer.waitFor(() -> text(a, R.id.tv_pages).equals("Pages 2/2"));
        assertEquals(2, lv.getAdapter().getCount());
        // Page 2 holds the 7 - 5 = 2 remaining videos and is the last one, so the next button is
        // turned off.
        assertFalse(a.findViewById(R.id.nextBtn).isEnabled());

        // Clicks the first view with id menu_button that findViewById finds. Entry 0 must start
        // ChannelService with ACTION_ADD_CHANNEL and this channel's id.
        c.get().findViewById(R.id.menu_button).performClick();
        Fixtures.chooseMenu(0);
        Intent track = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ChannelService.ACTION_ADD_CHANNEL, track.getAction());
        assertEquals("UCguitarLessons00000003", track.getStringExtra("channelid"));

        // recreate() rebuilds the activity as a rotation would. The new instance must show page
        // 2's two videos at once, with no wait, and "First chords" second.
        c.recreate();
        ListView again = c.get().findViewById(R.id.lv);
        assertEquals(2, again.getAdapter().getCount());
        assertEquals("First chords", ((VideoListItem) again.getAdapter().getItem(1)).title);

        // 8 videos at 4 per page: exactly two pages
        DownloadHelper.itemsPerPage = 4;
        ActivityController<ChannelViewActivity> jc = Robolectric.buildActivity(ChannelViewActivity.class, new Intent(intent)
                .putExtra("channelid", "UCjavaWorkshop000000004").putExtra("channeltitle", "Java Workshop")).setup();
        // Recreating right after setup covers a request still in flight when the first instance
        // goes away; the new instance must still reach page 1 of 2.
        jc.recreate(); // turned before the first page arrived
        ChannelViewActivity java = jc.get();
        StubServer.waitFor(() -> text(java, R.id.tv_pages).equals("Pages 1/2"));
        java.findViewById(R.id.nextBtn).performClick();
        StubServer.waitFor(() -> text(java, R.id.tv_pages).equals("Pages 2/2"));
        assertFalse(java.findViewById(R.id.nextBtn).isEnabled());
    }
}
