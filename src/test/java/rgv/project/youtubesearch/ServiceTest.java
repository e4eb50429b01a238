/*
 * Tests ChannelService, which tracks channels against the stub server. Adding a channel stores its
 * newest video. A round of checks posts one notification per channel that has newer videos.
 * Removing a channel mid-round leaves the others checked. A changed tracking period reaches the
 * running service. Helpers read and write the BaseListOfChannel table directly and close each
 * connection. stop sends ACTION_STOP through startCommand.
 */
package rgv.project.youtubesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.ListPreference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;

import rgv.project.youtubesearch.bases.BaseListOfChannel;

/** The tracking service. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    @Rule public StubServer server = new StubServer();
    Application app = RuntimeEnvironment.getApplication();

    /**
     * Channel id of Guitar Lessons in the stub data, whose newest video the tests expect to be
     * gl0000007aa.
     */
    static final String GUITAR = "UCguitarLessons00000003";

    static BaseListOfChannel.ChannelList tracked(Context c) {
        BaseListOfChannel db = new BaseListOfChannel(c);
        BaseListOfChannel.ChannelList list = db.readchannels();
        db.close();
        return list;
    }

    static void stop(ServiceController<ChannelService> sc) {
        // Commands after creation go through withIntent plus startCommand, which hands the service
        // that intent.
        sc.withIntent(new Intent(ChannelService.ACTION_STOP)).startCommand(0, 2);
    }

    @Test
    public void addChannelStoresItsNewestVideo() throws Exception {
        // ACTION_ADD_CHANNEL with the id as extra makes the service fetch the channel and store
        // it; the wait polls the table because the fetch finishes in the background.
        Intent add = new Intent(app, ChannelService.class).setAction(ChannelService.ACTION_ADD_CHANNEL).putExtra("channelid", GUITAR);
        ServiceController<ChannelService> sc = Robolectric.buildService(ChannelService.class, add).create().startCommand(0, 1);
        StubServer.waitFor(() -> tracked(app).size() == 1);
        assertEquals("gl0000007aa", tracked(app).get(0).lastvideoid);
        assertEquals("Guitar Lessons", tracked(app).get(0).channeltitle);

        // the first tracked channel starts the timer: its check follows 3 s later
        DownloadHelper.allChannelVideoCount = 0;
        // Resetting the counter first means the wait sees only the total of 7 counted by that
        // check.
        StubServer.waitFor(() -> DownloadHelper.allChannelVideoCount == 7);

        sc.withIntent(new Intent(ChannelService.ACTION_REMOVE_CHANNEL).putExtra("channelid", GUITAR)).startCommand(0, 2);
        assertEquals(0, tracked(app).size());
        // Removing the only tracked channel empties the table, and the service stops itself.
        assertTrue(shadowOf(sc.get()).isStoppedBySelf());
    }

    /**
     * Writes a tracked channel with its last seen video and publish time, which the service's
     * check compares newer videos against.
     */
    static void track(Context c, String id, String title, String lastvideoid, String published) {
        BaseListOfChannel db = new BaseListOfChannel(c);
        BaseListOfChannel.ChannelListItem item = new BaseListOfChannel.ChannelListItem();
        item.channelid = id;
        item.channeltitle = title;
        item.lastvideoid = lastvideoid;
        item.lastvideopublished = published;
        db.addChannelItem(item);
        db.close();
    }

    /** Guitar Lessons and Kitchen Basics tracked from before their newest videos, then the service created. */
    ServiceController<ChannelService> trackTwoAndStart() {
        // These last seen values lie behind each channel's newest videos, so one round finds two
        // new ones for Guitar Lessons and three for Kitchen Basics.
        track(app, GUITAR, "Guitar Lessons", "gl0000005aa", "2026-06-06T16:00:00Z");
        track(app, "UCkitchenBasics00000001", "Kitchen Basics", "kb0000005aa", "2026-05-15T08:00:00Z");
        // Only create() runs, with no start command: the service works from whatever the table
        // holds.
        return Robolectric.buildService(ChannelService.class).create();
    }

    /**
     * The notification's content intent carries the channel id as the "channel" extra;
     * Robolectric's saved intent gives it back.
     */
    static String channelOf(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent().getStringExtra("channel");
    }

    @Test
    public void newerVideosAreStoredCountedAndEachOpensItsChannel() throws Exception {
        ServiceController<ChannelService> sc = trackTwoAndStart();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for notification 103, then stops the service before reading both notifications.
        StubServer.waitFor(() -> shadowOf(nm).getNotification(103) != null);
        stop(sc);
        Map<String, String> texts = new HashMap<>();
        // The test does not fix which channel gets id 102 and which gets 103, so texts are keyed
        // by channel instead of by id.
        for (int id = 102; id <= 103; id++) {
            Notification each = shadowOf(nm).getNotification(id);
            texts.put(channelOf(each), shadowOf(each).getContentText().toString());
        }
        assertEquals("2 new video(s) on Guitar Lessons", texts.get(GUITAR));
        assertEquals("3 new video(s) on Kitchen Basics", texts.get("UCkitchenBasics00000001"));
        // The first tracked row now carries the newest video, gl0000007aa.
        assertEquals("gl0000007aa", tracked(app).get(0).lastvideoid);
        Notification n = shadowOf(nm).getNotification(102);

        Intent fromNotification = shadowOf(n.contentIntent).getSavedIntent();
        // Starting MainActivity with the notification's intent makes it open ChannelViewActivity
        // at once, passing the "channel" extra on as "channelid".
        MainActivity main = Robolectric.buildActivity(MainActivity.class, fromNotification).setup().get();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ChannelViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(fromNotification.getStringExtra("channel"), open.getStringExtra("channelid"));
    }

    @Test
    public void channelRemovedMidRoundLeavesTheOthersChecked() throws Exception {
        ServiceController<ChannelService> sc = trackTwoAndStart();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        StubServer.waitFor(() -> shadowOf(nm).getNotification(102) != null);
        String first = channelOf(shadowOf(nm).getNotification(102));
        // Removes whichever channel was notified first while the round is still running; the other
        // channel is then expected to produce notification 103.
        sc.withIntent(new Intent(ChannelService.ACTION_REMOVE_CHANNEL).putExtra("channelid", first)).startCommand(0, 2);
        StubServer.waitFor(() -> shadowOf(nm).getNotification(103) != null);
        stop(sc);
        assertNotEquals(first, channelOf(shadowOf(nm).getNotification(103)));
    }

    @Test
    public void changedPeriodReachesTheRunningService() throws Exception {
        BaseListOfChannel db = new BaseListOfChannel(app);
        BaseListOfChannel.ChannelListItem item = new BaseListOfChannel.ChannelListItem();
        item.channelid = GUITAR;
        db.addChannelItem(item);
        db.close();
        ServiceController<ChannelService> sc = Robolectric.buildService(ChannelService.class).create();
        // Kept so the test can show that the interval change replaces the timer task instead of
        // reusing it.
        java.util.TimerTask before = sc.get().timerTask;

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((ListPreference) settings.findPreference("pref_key_tracking_period")).setValue("900000");
        // Changing the list value makes SettingsActivity start the service with ACTION_INTERVAL;
        // Robolectric only records started services, so the intent is delivered by hand.
        Intent interval = shadowOf(app).getNextStartedService();
        assertEquals(ChannelService.ACTION_INTERVAL, interval.getAction());
        sc.withIntent(interval).startCommand(0, 2);
        // The string value "900000" arrives in the service as the int interval 900000.
        assertEquals(900000, sc.get().interval);
        assertNotSame(before, sc.get().timerTask);
        stop(sc);
    }
}
