/*
 * Shows the preference screen and keeps each entry's summary, and the matching static search
 * settings in DownloadHelper, up to date as values change. onCreate builds the summaries once,
 * wires a custom picker for the search language and the export and import entries, and registers
 * this activity as the change listener that onDestroy removes. Each change made while registered
 * goes through onSharedPreferenceChanged. That method refreshes the summary by preference type and
 * copies the new value into DownloadHelper or, for the tracking period, sends it to
 * ChannelService. Language values follow one rule throughout: the last item of the language arrays
 * stands for a custom code typed by the user.
 */
package rgv.project.youtubesearch;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class SettingsActivity extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Default shared preferences; the change listener is registered on this object, and the
     * language picker reads the current code from it.
     */
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref);

        preferences =
                PreferenceManager.getDefaultSharedPreferences(this);
        // Registered before the dialogs can commit anything, so their writes come back through
        // onSharedPreferenceChanged.
        preferences.registerOnSharedPreferenceChangeListener(this);

        ListPreference maxItemsPagePref = (ListPreference) findPreference("pref_key_search_max_items_page");
        // Each key below must exist in the pref resource as a ListPreference, since the cast
        // result is used without a null check. The same prefix string is used for every summary on
        // this screen.
        maxItemsPagePref.setSummary(getResources().getString(R.string.pref_search_items_per_page_summary) + " " + maxItemsPagePref.getEntry());
        ListPreference def = (ListPreference) findPreference("pref_key_search_definition");
        def.setSummary(getResources().getString(R.string.pref_search_items_per_page_summary) + " " + def.getEntry());
        ListPreference dur = (ListPreference) findPreference("pref_key_search_duration");
        dur.setSummary(getResources().getString(R.string.pref_search_items_per_page_summary) + " " + dur.getEntry());
        ListPreference order = (ListPreference) findPreference("pref_key_search_order");
        order.setSummary(getResources().getString(R.string.pref_search_items_per_page_summary) + " " + order.getEntry());
        ListPreference chorder = (ListPreference) findPreference("pref_key_channel_order");
        chorder.setSummary(getResources().getString(R.string.pref_search_items_per_page_summary) + " " + chorder.getEntry());
        ListPreference vidtype = (ListPreference) findPreference("pref_key_search_video_type");
        vidtype.setSummary(getResources().getString(R.string.pref_search_items_per_page_summary) + " " + vidtype.getEntry());

        // The language entry is a plain Preference rather than a list, so its summary comes from
        // setSummaryPref and its value from the dialog below.
        Preference pref = findPreference("pref_key_search_language");
        setSummaryPref("pref_key_search_language");
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                final String langValue = preferences.getString("pref_key_search_language", "");
                String[] values = getResources().getStringArray(R.array.pref_search_language_values);

                // A stored code missing from the values array is treated as custom, so the last
                // item is preselected; for example, with five values and a stored "xx" the index
                // becomes 4.
                int ind = getInd(langValue, values);
                if (ind < 0)
                    ind = values.length - 1;

                AlertDialogListHelper.showArrayAlert(SettingsActivity.this,
                        R.string.pref_search_language_title,
                        R.array.pref_search_language_names,
                        ind,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String[] values = getResources().getStringArray(R.array.pref_search_language_values);
                                // Any item before the last stores its code directly; commit writes
                                // synchronously and fires onSharedPreferenceChanged, which updates
                                // the summary and DownloadHelper.language.
                                if (which < values.length - 1) {
                                    String langValue = values[which];
                                    SharedPreferences.Editor editor = preference.getEditor();
                                    editor.putString("pref_key_search_language", langValue);
                                    editor.commit();
                                    return;
                                } else {
                                    // Last entry lets the user type a custom language code
                                    AlertDialogListHelper.showTextEditDialog(SettingsActivity.this,
                                            R.string.pref_search_language_edit_title,
                                            langValue,
                                            new AlertDialogListHelper.EditTextDialogListener() {
                                                @Override
                                                public void onSetText(String text) {
                                                    SharedPreferences.Editor editor = preference.getEditor();
                                                    editor.putString("pref_key_search_language", text);
                                                    editor.commit();
                                                }
                                            });
                                }
                            }
                        });
                // Returning true marks the click as handled.
                return true;
            }
        });

        initBackup();
    }

    /**
     * Backup entries: each asks for a folder, then copies the databases and settings there or back
     * and tells the outcome.
     */
    private void initBackup() {
        findPreference("pref_key_export").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AlertDialogListHelper.showTextEditDialog(SettingsActivity.this, R.string.pref_export_title,
                        new AlertDialogListHelper.EditTextDialogListener() {
                            @Override
                            public void onSetText(String dir) {
                                // The folder typed by the user goes straight to exportAll, whose
                                // boolean result picks the done or failed message.
                                MessageHelper.ShowMsg(SettingsActivity.this, ImportExport.exportAll(SettingsActivity.this, dir)
                                        ? R.string.export_done : R.string.export_failed);
                            }
                        });
                return true;
            }
        });
        findPreference("pref_key_import").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AlertDialogListHelper.showTextEditDialog(SettingsActivity.this, R.string.pref_import_title,
                        new AlertDialogListHelper.EditTextDialogListener() {
                            @Override
                            public void onSetText(String dir) {
                                // importAll returns problem text; when it has no characters the
                                // import_done message is shown, otherwise the text itself is
                                // shown.
                                String problems = ImportExport.importAll(SettingsActivity.this, dir);
                                if (problems.length() == 0)
                                    MessageHelper.ShowMsg(SettingsActivity.this, R.string.import_done);
                                else
                                    MessageHelper.ShowMsg(SettingsActivity.this, problems);
                            }
                        });
                return true;
            }
        });
    }

    /**
     * Linear search returning the first index whose value equals val, or -1 when nothing matches,
     * including when val is null.
     */
    private int getInd(String val, String[] values) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(val))
                return i;
        }
        return -1;
    }

    /**
     * Uses the language arrays whatever the key. A known code shows the display name at the same
     * index, so values "de" at index 2 of five shows names[2]. A code not found, or the last
     * value, shows the raw stored text. names must have an entry for every index below the last
     * value.
     */
    private void setSummaryPref(String key) {
        Preference pref = findPreference(key);
        String value = preferences.getString(key, "");
        String[] values = getResources().getStringArray(R.array.pref_search_language_values);
        String[] names = getResources().getStringArray(R.array.pref_search_language_names);
        int ind = getInd(value, values);
        if (ind < 0)
            ind = values.length - 1;
        if (ind < values.length - 1)
            pref.setSummary(getResources().getString(R.string.pref_search_items_per_page_summary) + " " + names[ind]);
        else
            pref.setSummary(getResources().getString(R.string.pref_search_items_per_page_summary) + " " + value);
    }

    @Override
    protected void onDestroy() {
        // Removes the listener added in onCreate so later preference changes no longer reach this
        // finished activity.
        super.onDestroy();
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(this);
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {

        String value;
        Preference pref = findPreference(key);
        // Keys with no entry on this screen, such as those an import brings back, are not shown here.
        if (pref == null) return;
        // List entries refresh their summary from the selected entry's label, while the value
        // passed on is the stored code.
        if (pref instanceof ListPreference) {
            value = ((ListPreference) pref).getValue();
            pref.setSummary(getResources().getString(R.string.pref_search_items_per_page_summary) + " " + ((ListPreference) pref).getEntry());
        } else if (pref instanceof EditTextPreference) {
            // Text entries keep their summary; only the typed value is passed on.
            value = ((EditTextPreference) pref).getText();
        } else if (pref instanceof CheckBoxPreference) {
            // Check boxes update nothing here, so none of the keys below is reached for them.
            return;
        } else {
            // Any other preference type is read as a string and summarised by setSummaryPref's
            // language rules, which is the path the language key takes.
            value = sharedPreferences.getString(key, "");
            setSummaryPref(key);
        }

        if (key.equals("pref_key_search_max_items_page")) {
            // The stored list value must be an integer string, since parseInt throws on anything
            // else.
            DownloadHelper.itemsPerPage = Integer.parseInt(value);
        } else if (key.equals("pref_key_search_definition")) {
            DownloadHelper.videoDefinition = value;
        } else if (key.equals("pref_key_search_duration")) {
            DownloadHelper.videoDuration = value;
        } else if (key.equals("pref_key_search_order")) {
            DownloadHelper.videoOrder = value;
        } else if (key.equals("pref_key_channel_order")) {
            DownloadHelper.channelOrder = value;
        } else if (key.equals("pref_key_search_video_type")) {
            DownloadHelper.videoType = value;
        } else if (key.equals("pref_key_search_user_api_key")) {
            DownloadHelper.userapikey = value;
            // A key shorter than three characters, empty included, also clears currentApiKey
            // besides being stored.
            if (value.length() < 3)
                DownloadHelper.currentApiKey = "";
        } else if (key.equals("pref_key_search_language")) {
            DownloadHelper.language = value;
        } else if (key.equals("pref_key_tracking_period")) {
            // The running service takes the new period through ACTION_INTERVAL.
            Intent intent = new Intent(this, ChannelService.class);
            intent.setAction(ChannelService.ACTION_INTERVAL);
            // The period must be stored as an integer string; from Android O on, the service is
            // started with startForegroundService.
            intent.putExtra("interval", Integer.parseInt(value));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                startForegroundService(intent);
            else
                startService(intent);
        }

    }
}
