/*
 * Checks the settings screen by calling each preference's change listener, as its dialog or
 * checkbox would. The tests cover saved choices that drive the round and survive a new start, and
 * summaries that show saved values or defaults. They also cover the coach switch enabling its
 * options and the coach itself, and the language choice relabelling every screen and the speech
 * voice. List values are passed as strings and the coach switch as booleans.
 */
package com.cydazo.boxingcoach.common.activity;

import static com.cydazo.boxingcoach.common.App.click;
import static com.cydazo.boxingcoach.common.App.seconds;
import static com.cydazo.boxingcoach.common.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.Preference;

import com.cydazo.boxingcoach.common.App;
import com.cydazo.boxingcoach.common.R;
import com.cydazo.boxingcoach.common.fragment.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The options that the coach switch enables and disables.
     */
    private static final String[] COACH_OPTIONS = {"speech_speed", "stance", "difficulty", "speed", "combination_length"};

    private static Preference preference(MainActivity activity, String key) {
        // Found by the tag that refreshFragment gives the settings screen.
        return ((SettingsFragment) activity.getFragmentManager().findFragmentByTag(SettingsFragment.TAG)).findPreference(key);
    }

    /** Chooses a value as the preference's dialog or checkbox does. */
    private static void choose(MainActivity activity, String key, Object value) {
        Preference preference = preference(activity, key);
        // A true result means the listener accepted the value. seconds(0) then runs any work it
        // posted to the main looper.
        assertTrue(preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value));
        seconds(0);
    }

    private static void back(MainActivity activity) {
        // Back from settings goes through MainActivity to a new round screen.
        activity.onBackPressed();
        seconds(0);
    }

    @Test
    public void chosenSettingsDriveTheRoundAndStay() {
        MainActivity activity = App.start();
        App.menu(activity, R.id.action_settings);
        choose(activity, "round_length", "2");
        // A freeze time of 0 lets play go straight to the round, as the assertions after back
        // expect.
        choose(activity, "freeze_time", "0");
        assertEquals("2", preference(activity, "round_length").getSummary());
        // Chosen as the string "2" but stored as an int.
        assertEquals(2, App.saved().getInt("ROUND_LENGTH", 0));

        back(activity);
        click(activity, R.id.play_pause);
        assertEquals("Round", text(activity, R.id.status));
        assertEquals("02:00", text(activity, R.id.timer_text));

        // A second start loads what was saved, so the round is still 2 minutes long.
        MainActivity again = App.start();
        click(again, R.id.play_pause);
        assertEquals("02:00", text(again, R.id.timer_text));
    }

    @Test
    public void summariesShowSavedValuesAndDefaultsForTheRest() {
        // Only difficulty is saved, as 4, which shows as "Hard". Every other summary must show its
        // default.
        App.saved().edit().putInt("DIFFICULTY", 4).commit();
        MainActivity activity = App.start();
        App.menu(activity, R.id.action_settings);

        assertEquals("Settings", activity.getTitle().toString());
        // Only its presence is checked, not its summary.
        assertNotNull(preference(activity, "upgrade_to_full_version"));
        String[][] summaries = {
                {"language", "English"}, {"round_length", "3"}, {"rest_length", "1"},
                {"warning_bell", "10"}, {"freeze_time", "5"}, {"coach", "Enabled"},
                {"difficulty", "Hard"}, {"speed", "Slow"}, {"speech_speed", "Slow"},
                {"stance", "Orthodox"}, {"combination_length", "2"}};
        for (String[] summary : summaries) {
            assertEquals(summary[0], summary[1], preference(activity, summary[0]).getSummary());
        }
    }

    @Test
    public void coachSwitchTurnsItsOptionsAndTheCoachOffAndOn() {
        MainActivity activity = App.start();
        App.menu(activity, R.id.action_settings);
        // Turning the coach off changes its summary and disables every option in COACH_OPTIONS.
        choose(activity, "coach", false);
        assertEquals("Disabled", preference(activity, "coach").getSummary());
        for (String key : COACH_OPTIONS) {
            assertEquals(key, false, preference(activity, key).isEnabled());
        }

        back(activity);
        click(activity, R.id.play_pause);
        // At 9 s CoachTest finds a combination on screen, so the empty text here shows the coach
        // is off.
        seconds(9);
        assertEquals("Round", text(activity, R.id.status));
        assertEquals("", text(activity, R.id.combination_text));

        App.menu(activity, R.id.action_settings);
        choose(activity, "coach", true);
        for (String key : COACH_OPTIONS) {
            assertEquals(key, true, preference(activity, key).isEnabled());
        }
    }

    @Test
    public void languageSwitchesEveryScreenAndTheVoice() {
        MainActivity activity = App.start();
        App.menu(activity, R.id.action_settings);
        // "2" chooses Spanish. The open settings screen is relabelled at once, including the
        // default difficulty's summary.
        choose(activity, "language", "2");
        assertEquals("Ajustes", activity.getTitle().toString());
        assertEquals("Español", preference(activity, "language").getSummary());
        assertEquals("Muy fácil", preference(activity, "difficulty").getSummary());

        back(activity);
        // Back shows the round screen, its title and the menu in Spanish.
        assertEquals("Entrenador de boxeo", activity.getTitle().toString());
        assertEquals("En espera", text(activity, R.id.status));
        assertEquals("Ayuda", shadowOf(activity).getOptionsMenu().findItem(R.id.action_help).getTitle().toString());

        App.menu(activity, R.id.action_help);
        assertEquals("Ayuda", activity.getTitle().toString());
        // The help screen's speech engine uses Spanish too.
        assertEquals("es", App.speech().getCurrentLanguage().getLanguage());

        App.menu(activity, R.id.action_settings);
        // "1" returns to English.
        choose(activity, "language", "1");
        assertEquals("Settings", activity.getTitle().toString());
    }
}
