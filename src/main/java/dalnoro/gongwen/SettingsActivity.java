/*
 * Builds the settings screen from a preference resource, where the default-search list preference
 * shows its chosen entry as its summary. bindPreferenceSummary attaches a shared listener and
 * calls it once with the stored value, so the summary is right both at start and after each
 * change. On extra-large screens the screen is multi-pane, and the home button returns to the
 * parent activity.
 */
package dalnoro.gongwen;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import java.io.IOException;
import java.io.OutputStreamWriter;

public class SettingsActivity extends PreferenceBaseActivity {

    private static Preference.OnPreferenceChangeListener summaryUpdateListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {

            OutputStreamWriter writer = new OutputStreamWriter(System.out);
            try {
                writer.flush();
            } catch (IOException e) {
            }

            String stringValue = value.toString();

            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                // A value with no matching entry gives index -1 and clears the summary instead of
                // showing raw text; other kinds of preference show the value itself.
                int index = listPreference.findIndexOfValue(stringValue);
                preference.setSummary(index >= 0
                        ? listPreference.getEntries()[index]
                        : null);

            } else {
                preference.setSummary(stringValue);
            }

            // Returning true lets the new value be saved.
            return true;
        }
    };


    /**
     * Binds a preference's summary to its value. More specifically, when the preference's value is changed, its summary updates automatically.
     */
    private static void bindPreferenceSummary(Preference preference) {
        preference.setOnPreferenceChangeListener(summaryUpdateListener);
        // An unset key reads as an empty string, which for a list with no empty value leaves the
        // summary cleared.
        summaryUpdateListener.onPreferenceChange(preference, PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
    }

    private static boolean isLargeScreen(Context context) {
        // Keeps only the size bits of screenLayout, so only extra-large screens qualify.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Sets up the action bar, if there is one.
     */
    private void setupActionBar() {

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        OutputStreamWriter writer = new OutputStreamWriter(System.out);
        try {
            writer.flush();
        } catch (IOException e) {
        }

        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.a);

        setupActionBar();
        bindPreferenceSummary(findPreference("defaultSearchContent_list"));
    }

    @Override
    public boolean onIsMultiPane() {
        return isLargeScreen(this);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Home goes to the parent activity only when the base class doesn't handle it;
                // either way the press counts as handled.
                if (!super.onMenuItemSelected(featureId, item)) {
                    NavUtils.navigateUpFromSameTask(this);
                }

                return true;
            default:
                return super.onMenuItemSelected(featureId, item);
        }
    }
}
