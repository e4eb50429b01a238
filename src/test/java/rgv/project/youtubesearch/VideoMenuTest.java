/*
 * Tests the per-video menu of the search list and opening a YouTube link with the app, against the
 * stub server. Each flow opens a menu through Fixtures, picks an entry by index and reads the
 * dialog or intent that follows. afterDownload handles entries that show a progress dialog while
 * data loads.
 */
package rgv.project.youtubesearch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import rgv.project.youtubesearch.bases.BaseChanels;
import rgv.project.youtubesearch.bases.BaseList;
import rgv.project.youtubesearch.bases.Channel;

/** The video menu on the search list and a YouTube link opened with the app. */
@RunWith(RobolectricTestRunner.class)
public class VideoMenuTest {
    @Rule public StubServer server = new StubServer();

    /** Waits for the progress dialog of a download to close, then returns the dialog shown last. */
    static Dialog afterDownload(Dialog progress) throws InterruptedException {
        // The second condition keeps the wait from ending before the next dialog has replaced the
        // progress one.
        StubServer.waitFor(() -> !progress.isShowing() && Fixtures.latestDialog() != progress);
        return Fixtures.latestDialog();
    }

    @Test
    public void addToFavoritesAndSaveChannel() throws Exception {
        MainActivity a = SearchTest.start(true);
        ListView lv = SearchTest.search(a, "first chords");

        Fixtures.clickInRow(lv, 0, R.id.menu_button);
        // Entry 2 shows the favorites dialog; the category typed there is the key the video is
        // read back under from the favorites table.
        Fixtures.chooseMenu(2);
        Dialog fav = Fixtures.latestDialog();
        ((AutoCompleteTextView) fav.findViewById(R.id.autocomplete_category)).setText("music");
        fav.findViewById(R.id.okbtn).performClick();
        BaseList favorites = new BaseList(a, "favorites");
        ArrayList<VideoListItem> stored = new ArrayList<>();
        favorites.readVideoList(stored, "music");
        favorites.close();
        assertEquals("gl0000001aa", stored.get(0).videoid);

        Fixtures.clickInRow(lv, 0, R.id.menu_button);
        // Entry 5 downloads the channel, with a progress dialog shown first.
        Fixtures.chooseMenu(5);
        Dialog progress = Fixtures.latestDialog();
        StubServer.waitFor(() -> !progress.isShowing());
        // Takes the second to last shown dialog, which holds the channel's title and its save
        // button.
        Dialog channel = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
        assertEquals("Guitar Lessons", ((TextView) channel.findViewById(R.id.videoitem_title)).getText().toString());
        channel.findViewById(R.id.okbtn).performClick();
        Channel saved = BaseChanels.readList(a).get(0);
        assertEquals("UCguitarLessons00000003", saved.channelId);
        // The expected thumbnail URL is the stub server's base URL with /youtube/v3/ replaced by
        // the channel's path under /thumbs/.
        assertEquals(server.stub.url().replace("/youtube/v3/", "/thumbs/UCguitarLessons00000003.png"), saved.thumbURL);

        Fixtures.clickInRow(lv, 0, R.id.menu_button);
        // Entry 3 opens the video's channel in ChannelViewActivity.
        Fixtures.chooseMenu(3);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(ChannelViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("UCguitarLessons00000003", open.getStringExtra("channelid"));
    }

    private void openLink(String url, String title) throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // First confirms that the manifest sends such a link to MainActivity.
        assertEquals(MainActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);
        MainActivity a = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The link shows a menu; entry 1 goes through a download to the favorites dialog with the
        // video's title.
        Fixtures.chooseMenu(1);
        Dialog progress = Fixtures.latestDialog();
        Dialog fav = afterDownload(progress);
        assertEquals(title, ((TextView) fav.findViewById(R.id.videoitem_title)).getText().toString());
    }

    @Test
    public void linkOffersTheVideoForFavorites() throws Exception {
        // Covers both link forms, the short youtu.be path and the watch?v= query, each with extra
        // query parameters left in place.
        openLink("https://youtu.be/gl0000001aa?si=share", "First chords");
        openLink("https://www.youtube.com/watch?v=kb0000005aa&t=10", "Pancakes \"the easy way\"");
    }
}
