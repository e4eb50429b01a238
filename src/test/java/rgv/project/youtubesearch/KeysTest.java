/*
 * Runs searches against stub servers built with different constructor arguments to check how the
 * built-in API keys rotate. A quota error moves the request on to the next key, and a channel
 * thumbnail lookup does the same. When no key works, the user gets the limit message and an empty
 * list. Each test starts and stops its own server because each needs its own arguments.
 */
package rgv.project.youtubesearch;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import rgv.project.youtubesearch.bases.BaseChanels;
import rgv.project.youtubesearch.dialogs.AddToChannelListDialog;

/** On a quota error the next built-in key is tried; a message when none is left. */
@RunWith(RobolectricTestRunner.class)
public class KeysTest {
    @Test
    public void nextKeyRepeatsTheRequest() throws Exception {
        StubServer server = new StubServer(0, 5);
        server.before();
        try {
            ListView lv = SearchTest.search(SearchTest.start(true), "guitar");
            StubServer.waitFor(() -> lv.getAdapter().getCount() > 0);
            assertEquals(4, lv.getAdapter().getCount());
        } finally {
            // Stops the server even when an assertion above fails.
            server.after();
        }
    }

    @Test
    public void thumbnailRequestTakesTheNextKey() throws Exception {
        StubServer server = new StubServer(1);
        server.before();
        try {
            MainActivity a = SearchTest.start(true);
            ListView lv = SearchTest.search(a, "first chords");
            Fixtures.clickInRow(lv, 0, R.id.menu_button);
            Fixtures.chooseMenu(5);
            // Waits until the current key has moved to the second built-in key and the latest
            // dialog is no longer showing.
            StubServer.waitFor(() -> DownloadHelper.currentApiKey.equals(APIKeyHelper.apikeys[1])
                    && !Fixtures.latestDialog().isShowing());
            // Confirms any AddToChannelListDialog that was shown so the channel is saved with the
            // thumbnail URL found through the second key.
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d instanceof AddToChannelListDialog) d.findViewById(R.id.okbtn).performClick();
            assertEquals(server.stub.url().replace("/youtube/v3/", "/thumbs/UCguitarLessons00000003.png"),
                    BaseChanels.readList(a).get(0).thumbURL);
        } finally {
            server.after();
        }
    }

    @Test
    public void limitMessageAndNothingListed() throws Exception {
        StubServer server = new StubServer(0, 0);
        server.before();
        try {
            MainActivity a = SearchTest.start(true);
            ListView lv = SearchTest.search(a, "guitar");
            StubServer.waitFor(() -> ShadowToast.getLatestToast() != null);
            TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
            assertEquals(a.getString(R.string.limiterror), text.getText().toString());
            assertEquals(0, lv.getAdapter().getCount());
        } finally {
            server.after();
        }
    }
}
