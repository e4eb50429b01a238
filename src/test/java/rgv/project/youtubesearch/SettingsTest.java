/*
 * Checks that SettingsActivity writes each preference into DownloadHelper's static fields as it
 * changes and shows the chosen entry as a "Now: ..." summary. The region preference opens a menu:
 * a listed entry sets its code, and the typed-entry choice opens a dialog whose text becomes the
 * code.
 */
package rgv.project.youtubesearch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void summariesShowChoicesAndChangesReachDownloadHelper() {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListPreference order = (ListPreference) a.findPreference("pref_key_search_order");
        assertEquals("Now: Relevance", order.getSummary().toString());
        // The change made by setValue updates both the summary and DownloadHelper.videoOrder.
        order.setValue("date");
        assertEquals("Now: Date", order.getSummary().toString());
        assertEquals("date", DownloadHelper.videoOrder);

        ((ListPreference) a.findPreference("pref_key_search_max_items_page")).setValue("20");
        assertEquals(20, DownloadHelper.itemsPerPage);
        ((ListPreference) a.findPreference("pref_key_search_video_type")).setValue("movie");
        assertEquals("movie", DownloadHelper.videoType);
        ((EditTextPreference) a.findPreference("pref_key_search_user_api_key")).setText("OWNKEY123");
        assertEquals("OWNKEY123", DownloadHelper.userapikey);
    }

    @Test
    public void regionFromListOrTyped() {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Preference region = a.findPreference("pref_key_search_language");
        // Calls the click listener directly, as a tap would, which shows the region menu.
        region.getOnPreferenceClickListener().onPreferenceClick(region);
        // Menu entry 1 is Russia, stored as the code RU.
        Fixtures.chooseMenu(1);
        assertEquals("RU", DownloadHelper.language);
        assertEquals("Now: Russia", region.getSummary().toString());

        region.getOnPreferenceClickListener().onPreferenceClick(region);
        // Menu entry 4 asks for a code typed into an edit dialog.
        Fixtures.chooseMenu(4);
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) edit.findViewById(R.id.et1)).setText("DE");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the positive button's handling finishes before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("DE", DownloadHelper.language);
        assertEquals("Now: DE", region.getSummary().toString());
    }
}
