/*
 * Shows the settings preferences and keeps each one tied to the Settings singleton through one
 * shared change listener. The listener finds a setter by reflection from the preference key,
 * writes the chosen value, saves, and updates the summary. setup runs on every resume; for each
 * preference it attaches the listener and then calls it directly with the current Settings value,
 * which fills summaries and enabled states. The upgrade entry is removed when the full_version
 * bool resource is true.
 */
package com.cydazo.boxingcoach.common.fragment;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.view.Menu;

import com.cydazo.boxingcoach.common.R;
import com.cydazo.boxingcoach.common.activity.MainActivity;
import com.cydazo.boxingcoach.common.model.Settings;
import com.google.common.base.CaseFormat;

import java.lang.reflect.Method;

public class SettingsFragment extends PreferenceFragment {
    public static final String TAG = "SETTINGS";
    ListPreference language;
    ListPreference roundLength;
    ListPreference restLength;
    ListPreference combinationLength;
    ListPreference warningBell;
    ListPreference difficulty;
    ListPreference speed;
    ListPreference speechSpeed;
    ListPreference stance;
    ListPreference freezeTime;
    CheckBoxPreference coach;
    Preference upgradeToFullVersion;
    PreferenceCategory general;

    /**
     * Marks the first language call of a setup as the initial sync, so only a later change
     * reapplies the locale and rebuilds the fragment.
     */
    boolean loading = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.settings);
    }

    @Override
    public void onResume() {
        super.onResume();

        setup();
    }

    private void setup() {
        getActivity().setTitle(R.string.action_settings);

        final Preference.OnPreferenceChangeListener bindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                // params holds the one primitive type the setter takes, int for lists and boolean
                // for the checkbox.
                Class[] params = new Class[1];
                boolean valueAsBoolean = false;
                int valueAsInteger = 0;

                if (preference instanceof ListPreference) {
                    ListPreference listPreference = (ListPreference)preference;
                    // The value's text must be one of the entry values; otherwise the index is -1,
                    // and the array lookup throws here, outside the try below.
                    int index = listPreference.findIndexOfValue(value.toString());
                    listPreference.setSummary(listPreference.getEntries()[index]);
                    params[0] = int.class;
                    // Entry values must be integer text, since they are parsed and passed to an
                    // int setter.
                    valueAsInteger = Integer.parseInt(listPreference.getEntryValues()[index].toString());
                }

                if (preference instanceof CheckBoxPreference) {
                    CheckBoxPreference checkBoxPreference = (CheckBoxPreference)preference;

                    // The summary depends on the value being the same object as the cached
                    // Boolean.TRUE.
                    if (value == Boolean.valueOf(true)) {
                        checkBoxPreference.setSummary(R.string.enabled);
                    } else {
                        checkBoxPreference.setSummary(R.string.disabled);
                    }
                    params[0] = boolean.class;
                    valueAsBoolean = Boolean.valueOf(value.toString());
                }

                // Key "round_length" becomes "set_round_length", then "setRoundLength".
                String methodName = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, "set_" + preference.getKey());
                boolean success = true;

                try {
                    Settings settings = Settings.getInstance();
                    Method method = settings.getClass().getMethod(methodName, params);
                    // The chosen value is boxed as Integer or Boolean, and invoke unboxes it to
                    // the primitive parameter looked up above.
                    method.invoke(settings, (preference instanceof ListPreference) ? valueAsInteger : valueAsBoolean);
                    Settings.getInstance().save(getActivity());

                    // Rebuilding after a language change shows the screen again in the new locale.
                    if (preference.getKey().equals("language")) {
                        if (loading) {
                            loading = false;
                        } else {
                            MainActivity activity = (MainActivity) getActivity();
                            activity.setLocale();
                            activity.refreshFragment(new SettingsFragment(), TAG);
                        }
                    }

                    // The five coach-only preferences are enabled or greyed out with the coach
                    // checkbox; the initial call below sets their starting state.
                    if (preference.getKey().equals("coach")) {
                        speechSpeed.setEnabled(valueAsBoolean);
                        stance.setEnabled(valueAsBoolean);
                        difficulty.setEnabled(valueAsBoolean);
                        speed.setEnabled(valueAsBoolean);
                        combinationLength.setEnabled(valueAsBoolean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    success = false;
                }

                return success;
            }
        };

        // Every setup, a second resume's too, starts by loading, so its own call is no change.
        loading = true;
        language = (ListPreference) findPreference("language");
        language.setOnPreferenceChangeListener(bindPreferenceSummaryToValueListener);
        // Calling the listener directly syncs the summary and Settings from the current value
        // without any user change.
        bindPreferenceSummaryToValueListener.onPreferenceChange(language, Settings.getInstance().getLanguage());

        roundLength = (ListPreference) findPreference("round_length");
        roundLength.setOnPreferenceChangeListener(bindPreferenceSummaryToValueListener);
        bindPreferenceSummaryToValueListener.onPreferenceChange(roundLength, Settings.getInstance().getRoundLength());

        restLength = (ListPreference) findPreference("rest_length");
        restLength.setOnPreferenceChangeListener(bindPreferenceSummaryToValueListener);
        bindPreferenceSummaryToValueListener.onPreferenceChange(restLength, Settings.getInstance().getRestLength());

        warningBell = (ListPreference) findPreference("warning_bell");
        warningBell.setOnPreferenceChangeListener(bindPreferenceSummaryToValueListener);
        bindPreferenceSummaryToValueListener.onPreferenceChange(warningBell, Settings.getInstance().getWarningBell());

        combinationLength = (ListPreference) findPreference("combination_length");
        combinationLength.setOnPreferenceChangeListener(bindPreferenceSummaryToValueListener);
        bindPreferenceSummaryToValueListener.onPreferenceChange(combinationLength, Settings.getInstance().getCombinationLength());

        difficulty = (ListPreference) findPreference("difficulty");
        difficulty.setOnPreferenceChangeListener(bindPreferenceSummaryToValueListener);
        bindPreferenceSummaryToValueListener.onPreferenceChange(difficulty, Settings.getInstance().getDifficulty());

        speed = (ListPreference) findPreference("speed");
        speed.setOnPreferenceChangeListener(bindPreferenceSummaryToValueListener);
        bindPreferenceSummaryToValueListener.onPreferenceChange(speed, Settings.getInstance().getSpeed());

        speechSpeed = (ListPreference) findPreference("speech_speed");
        speechSpeed.setOnPreferenceChangeListener(bindPreferenceSummaryToValueListener);
        bindPreferenceSummaryToValueListener.onPreferenceChange(speechSpeed, Settings.getInstance().getSpeechSpeed());

        stance = (ListPreference) findPreference("stance");
        stance.setOnPreferenceChangeListener(bindPreferenceSummaryToValueListener);
        bindPreferenceSummaryToValueListener.onPreferenceChange(stance, Settings.getInstance().getStance());

        freezeTime = (ListPreference) findPreference("freeze_time");
        freezeTime.setOnPreferenceChangeListener(bindPreferenceSummaryToValueListener);
        bindPreferenceSummaryToValueListener.onPreferenceChange(freezeTime, Settings.getInstance().getFreezeTime());

        coach = (CheckBoxPreference) findPreference("coach");
        coach.setOnPreferenceChangeListener(bindPreferenceSummaryToValueListener);
        bindPreferenceSummaryToValueListener.onPreferenceChange(coach, Settings.getInstance().isCoach());

        upgradeToFullVersion = (Preference) findPreference("upgrade_to_full_version");
        general = (PreferenceCategory) findPreference("general");

        // The flag is looked up by name at runtime; if the resource is missing, getIdentifier
        // gives 0 and getBoolean throws.
        boolean fullVersion = getResources().getBoolean(getResources().getIdentifier("full_version", "bool",
                getActivity().getPackageName()));

        if (fullVersion == true) {
            general.removePreference(upgradeToFullVersion);
        }

        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Help and settings entries are hidden while the settings screen is shown.
        menu.findItem(R.id.action_help).setVisible(false);
        menu.findItem(R.id.action_settings).setVisible(false);
    }
}
