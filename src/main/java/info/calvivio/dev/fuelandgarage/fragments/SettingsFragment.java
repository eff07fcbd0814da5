package info.calvivio.dev.fuelandgarage.fragments;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import info.calvivio.dev.fuelandgarage.R;

/**
 * The settings screen: server URL, username, password and default vehicle, under the keys that
 * SmartHomePreferences reads.
 */
public class SettingsFragment extends PreferenceFragment
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // These keys must match the ones SmartHomePreferences reads, or edits are stored but never
        // used.
        addPreferencesFromResource(R.xml.preferences);
    }
}
