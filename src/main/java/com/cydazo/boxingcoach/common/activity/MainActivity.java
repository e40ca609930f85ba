/*
 * Loads the saved settings, sets the resources to the settings language, and only then inflates
 * the layout so its text comes out in that language. On a first creation it puts the round screen
 * into the container. The help and settings menu items each swap a new fragment into the same
 * container through refreshFragment. Back on any screen but the round screen brings back a new
 * round screen, while back on the round screen gets the default handling.
 */
package com.cydazo.boxingcoach.common.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.cydazo.boxingcoach.common.R;
import com.cydazo.boxingcoach.common.fragment.HelpFragment;
import com.cydazo.boxingcoach.common.fragment.RoundFragment;
import com.cydazo.boxingcoach.common.fragment.SettingsFragment;
import com.cydazo.boxingcoach.common.model.Settings;

import java.util.Locale;

/**
 * Starts on the round screen and swaps the help and settings screens into the same container.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setLocale, which reads the language name from these settings.
        Settings.getInstance().load(this);
        // Runs before setContentView so that the layout inflates with strings in the chosen
        // language.
        setLocale();
        setContentView(R.layout.activity_main);

        // On re-creation the fragment manager restores the fragment that was showing, and adding a
        // round screen here would replace it.
        if (savedInstanceState == null) {
            refreshFragment(new RoundFragment(), RoundFragment.TAG);
        }
    }

    /**
     * Makes the language of the settings the locale of this activity's resources.
     */
    public void setLocale() {
        Configuration configuration = getResources().getConfiguration();
        configuration.setLocale(new Locale(Settings.getInstance().getLanguageName()));
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    /**
     * The replace is never added to the back stack, so back cannot undo it; onBackPressed routes
     * back to the round screen itself.
     */
    public void refreshFragment(Fragment fragment, String tag) {
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment, tag)
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_help) {
            refreshFragment(new HelpFragment(), HelpFragment.TAG);
            return true;
        }

        if (item.getItemId() == R.id.action_settings) {
            refreshFragment(new SettingsFragment(), SettingsFragment.TAG);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Going back builds a new RoundFragment rather than reusing one, so this activity keeps
        // none of the old round screen's state.
        if (getFragmentManager().findFragmentById(R.id.container) instanceof RoundFragment) {
            super.onBackPressed();
        } else {
            refreshFragment(new RoundFragment(), RoundFragment.TAG);
        }
    }
}
