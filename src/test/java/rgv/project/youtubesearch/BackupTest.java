/*
 * Drives the settings screen's export and import entries end to end. It seeds preferences and all
 * four databases, exports to a cache folder, then changes the search history and preferences.
 * After importing, it checks that the earlier values came back and that the backup files stayed in
 * place. runEntry runs one entry through its folder prompt and returns the text of the toast that
 * follows.
 */
package rgv.project.youtubesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import rgv.project.youtubesearch.bases.BaseChanels;
import rgv.project.youtubesearch.bases.BaseList;
import rgv.project.youtubesearch.bases.BaseListOfChannel;
import rgv.project.youtubesearch.bases.BaseSearch;

/** Export to a folder from the settings screen, then import back. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    /**
     * Clicks the preference and types dir into the prompt's et1 field, then confirms. It idles the
     * main looper so that the posted work and its toast run before the toast's text view is read;
     * for example, it returns "Exported".
     */
    static String runEntry(SettingsActivity a, String key, String dir) {
        Preference p = a.findPreference(key);
        p.getOnPreferenceClickListener().onPreferenceClick(p);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ask.findViewById(R.id.et1)).setText(dir);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void exportThenImportRestoresAndKeepsTheBackup() {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
        // After the export these become guitar and 5; after the import they must read back as
        // "bread, rye" and 2, which covers both a string and an int preference.
        prefs.edit().putString("searchStr", "bread, rye").putString("prevPageTocken", "").putInt("currentpage", 2).commit();
        // each database exists once the app has used it
        BaseChanels.readList(a);
        BaseList list = new BaseList(a);
        list.readCategories();
        list.close();
        BaseListOfChannel tracked = new BaseListOfChannel(a);
        tracked.readchannels();
        tracked.close();
        BaseSearch history = new BaseSearch(a);
        history.addText("bread");
        File dir = new File(a.getCacheDir(), "backup");
        dir.mkdirs();

        assertEquals("Exported", runEntry(a, "pref_key_export", dir.getPath()));
        history.addText("guitar");
        prefs.edit().putString("searchStr", "guitar").putInt("currentpage", 5).commit();

        assertEquals("Imported", runEntry(a, "pref_key_import", dir.getPath()));
        // "guitar" was added after the export, so seeing only "bread" shows that the import
        // replaced the history table rather than merging into it.
        assertEquals(Arrays.asList("bread"), history.readList());
        assertEquals("bread, rye", prefs.getString("searchStr", ""));
        assertEquals(2, prefs.getInt("currentpage", 0));
        // The import reads the backup without removing it, so pref.txt and search_table are still
        // in the folder.
        assertTrue(new File(dir, "pref.txt").exists());
        assertTrue(new File(dir, "search_table").exists());
        // a second export replaces the first
        assertEquals("Exported", runEntry(a, "pref_key_export", dir.getPath()));
        history.close();
    }
}
