/*
 * Checks what MainActivity shows and starts when it is created. It restores the video list, paging
 * state, search text and history that an earlier run left. It opens screens from its menu, and it
 * starts the tracking service only when a channel is tracked. No stub server runs here: state is
 * written straight into the tables and default preferences before the activity is built.
 */
package rgv.project.youtubesearch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

import rgv.project.youtubesearch.bases.BaseList;
import rgv.project.youtubesearch.bases.BaseListOfChannel;
import rgv.project.youtubesearch.bases.BaseSearch;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void showsSavedStateAndStartsTracking() {
        Application app = RuntimeEnvironment.getApplication();
        // what an earlier run left behind
        BaseList list = new BaseList(app);
        list.addVideoList(new ArrayList<>(Arrays.asList(
                Fixtures.video("v1", "Bread at home", "c1", "Kitchen"), Fixtures.video("v2", "Soup", "c1", "Kitchen"))));
        list.close();
        BaseSearch history = new BaseSearch(app);
        history.addText("bread");
        history.close();
        // Only a next-page token is saved; the assertions below expect page 2 of 5 with previous
        // disabled and next enabled.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("searchStr", "bread").putInt("currentpage", 2).putInt("maxpagex", 5)
                .putString("nextPageTocken", "P80").commit();
        // One tracked channel is enough for the activity to start ChannelService with
        // ACTION_START.
        BaseListOfChannel tracked = new BaseListOfChannel(app);
        BaseListOfChannel.ChannelListItem item = new BaseListOfChannel.ChannelListItem();
        item.channelid = "c1";
        tracked.addChannelItem(item);
        tracked.close();

        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs start-up work posted to the main looper, up to 200 ms of looper time, before the
        // checks.
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);

        ListView lv = a.findViewById(R.id.lv);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("Bread at home", ((VideoListItem) lv.getAdapter().getItem(0)).title);
        assertEquals("Pages 2/5", ((TextView) a.findViewById(R.id.tv_pages)).getText().toString());
        assertEquals(false, a.findViewById(R.id.prevBtn).isEnabled());
        assertEquals(true, a.findViewById(R.id.nextBtn).isEnabled());
        AutoCompleteTextView et = a.findViewById(R.id.search_text);
        assertEquals("bread", et.getText().toString());
        // The saved history feeds the search field's suggestion adapter.
        assertEquals("bread", et.getAdapter().getItem(0));

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ChannelService.class.getName(), service.getComponent().getClassName());
        assertEquals(ChannelService.ACTION_START, service.getAction());
    }

    @Test
    public void mainMenuOpensTheScreens() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Menu entries 0 to 3 open these screens in this order; the menu is opened again on each
        // round.
        Class<?>[] screens = {SettingsActivity.class, FavoriteActivity.class, ChannelsActivity.class, TrackingActivity.class};
        for (int which = 0; which < screens.length; which++) {
            a.findViewById(R.id.menu_button).performClick();
            Fixtures.chooseMenu(which);
            assertEquals(screens[which].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void noServiceWithoutTrackedChannels() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        // With an empty channel table no service start is recorded.
        assertEquals(null, shadowOf(app).getNextStartedService());
    }
}
