package rgv.project.youtubesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import rgv.project.youtubesearch.bases.BaseSearch;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Rule public StubServer server = new StubServer();

    @Test
    public void searchFillsListAndHistory() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((AutoCompleteTextView) a.findViewById(R.id.search_text)).setText("bread");
        a.findViewById(R.id.search_button).performClick();
        ListView lv = a.findViewById(R.id.lv);
        StubServer.waitFor(() -> lv.getAdapter().getCount() > 0);
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals("Pages 1/1", ((TextView) a.findViewById(R.id.tv_pages)).getText().toString());
        assertTrue(BaseSearch.readList(a).contains("bread"));
    }
}
