/*
 * Drives MainActivity's keyword search against the stub server. start builds the activity with
 * permissions granted. search types the text, presses the button and waits for the latest dialog
 * to close. pages reads the page label. The tests cover a filled list with its saved history, an
 * empty field, refused storage permission, and paging back and forth by the API's page tokens.
 * StartApp also calls search.
 */
package rgv.project.youtubesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import rgv.project.youtubesearch.bases.BaseSearch;

/** Keyword search, paging and the API keys. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Rule public StubServer server = new StubServer();

    /**
     * Permissions are granted after setup, so they only affect later actions such as the storage
     * check the search button makes; storage=false leaves that check to the prompt.
     */
    static MainActivity start(boolean storage) {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        if (storage) shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return a;
    }

    static ListView search(MainActivity a, String text) throws InterruptedException {
        ((AutoCompleteTextView) a.findViewById(R.id.search_text)).setText(text);
        a.findViewById(R.id.search_button).performClick();
        ListView lv = a.findViewById(R.id.lv);
        // Waits on the dialog shown last, which the button is expected to have opened; waitFor
        // throws an AssertionError after 1000 rounds if it stays open.
        StubServer.waitFor(() -> !Fixtures.latestDialog().isShowing());
        return lv;
    }

    static String pages(MainActivity a) {
        return ((TextView) a.findViewById(R.id.tv_pages)).getText().toString();
    }

    @Test
    public void searchFillsListAndHistory() throws Exception {
        MainActivity a = start(true);
        ListView lv = search(a, "bread");
        // Three rows fit within the 40 per page that StubServer sets, so the label reads 1/1, and
        // the search text is added to the BaseSearch history.
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals("Bread with seeds", ((VideoListItem) lv.getAdapter().getItem(0)).title);
        assertEquals("Pages 1/1", pages(a));
        assertTrue(BaseSearch.readList(a).contains("bread"));
    }

    @Test
    public void emptyFieldStartsNothing() throws Exception {
        MainActivity a = start(true);
        ((AutoCompleteTextView) a.findViewById(R.id.search_text)).setText("");
        a.findViewById(R.id.search_button).performClick();
        // No dialog is expected here, so nothing is awaited; idling the main looper only lets any
        // posted work run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ListView) a.findViewById(R.id.lv)).getAdapter().getCount());
        assertTrue(BaseSearch.readList(a).isEmpty());
    }

    @Test
    public void refusedStorageShowsToastAndStartsNothing() throws Exception {
        MainActivity a = start(false);
        ((AutoCompleteTextView) a.findViewById(R.id.search_text)).setText("bread");
        a.findViewById(R.id.search_button).performClick();
        // Without storage permission the button first shows an explanation dialog, and its
        // positive button leads to the permission request read back below.
        AlertDialog explanation = (AlertDialog) Fixtures.latestDialog();
        explanation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        // Robolectric does not answer the request on its own, so the test delivers the denial by
        // calling onRequestPermissionsResult directly.
        a.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(a.getString(R.string.nopermission), ShadowToast.getTextOfLatestToast());
        assertTrue(BaseSearch.readList(a).isEmpty());
        assertEquals(0, ((ListView) a.findViewById(R.id.lv)).getAdapter().getCount());
    }

    @Test
    public void pagingFollowsTokens() throws Exception {
        MainActivity a = start(true);
        // Set after start and before the search, so the request asks for 10 items a page; the
        // stub's results for "a" then span three pages.
        DownloadHelper.itemsPerPage = 10;
        ListView lv = search(a, "a");
        assertEquals("Pages 1/3", pages(a));
        assertFalse(a.findViewById(R.id.prevBtn).isEnabled());
        String first = ((VideoListItem) lv.getAdapter().getItem(0)).videoid;

        a.findViewById(R.id.nextBtn).performClick();
        // Page 2 is recognised by a first row that differs from the one page 1 showed.
        StubServer.waitFor(() -> !first.equals(((VideoListItem) lv.getAdapter().getItem(0)).videoid));
        a.findViewById(R.id.nextBtn).performClick();
        StubServer.waitFor(() -> pages(a).equals("Pages 3/3"));
        // On the last page the next button is disabled, and the page holds between 1 and 10 rows.
        assertFalse(a.findViewById(R.id.nextBtn).isEnabled());
        assertTrue(lv.getAdapter().getCount() > 0 && lv.getAdapter().getCount() <= 10);

        // Going back follows the previous-page token; back on page 1, the first video must be the
        // same as after the first search.
        a.findViewById(R.id.prevBtn).performClick();
        StubServer.waitFor(() -> pages(a).equals("Pages 2/3") && a.findViewById(R.id.nextBtn).isEnabled());
        a.findViewById(R.id.prevBtn).performClick();
        StubServer.waitFor(() -> pages(a).equals("Pages 1/3") && !a.findViewById(R.id.prevBtn).isEnabled());
        assertEquals(first, ((VideoListItem) lv.getAdapter().getItem(0)).videoid);
    }
}
