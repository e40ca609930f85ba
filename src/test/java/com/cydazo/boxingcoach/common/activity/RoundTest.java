/*
 * Checks the round screen's timer through a fresh activity per test, with the main looper's clock
 * moved in whole seconds. The tests cover a first start with saved settings, the default cycle of
 * 5 s freeze time, 3 min round, 10 s warning and 1 min rest, and pause, resume and rewind. They
 * also check that the wake lock is held only while the timer runs on this screen.
 */
package com.cydazo.boxingcoach.common.activity;

import static com.cydazo.boxingcoach.common.App.click;
import static com.cydazo.boxingcoach.common.App.seconds;
import static com.cydazo.boxingcoach.common.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;

import com.cydazo.boxingcoach.common.App;
import com.cydazo.boxingcoach.common.R;
import com.cydazo.boxingcoach.common.model.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RoundTest {

    @Test
    public void startShowsTheRoundScreenWithSavedSettings() {
        // Saved before start, so the loaded Settings report 2 even though the idle timer still
        // shows 00:00.
        App.saved().edit().putInt("ROUND_LENGTH", 2).commit();

        MainActivity activity = App.start();

        assertEquals("Boxing Coach", activity.getTitle().toString());
        assertEquals("00:00", text(activity, R.id.timer_text));
        assertEquals("Away", text(activity, R.id.status));
        // Rewind stays hidden until the timer has been started.
        assertEquals(View.GONE, activity.findViewById(R.id.rew).getVisibility());
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertTrue(menu.findItem(R.id.action_help).isVisible());
        assertTrue(menu.findItem(R.id.action_settings).isVisible());
        assertEquals(2, Settings.getInstance().getRoundLength());
    }

    @Test
    public void roundTimerRunsFreezeTimeRoundWarningAndRest() {
        MainActivity activity = App.start();
        click(activity, R.id.play_pause);
        assertEquals("Get ready", text(activity, R.id.status));
        assertEquals("00:05", text(activity, R.id.timer_text));

        // The round shows 03:00 one tick after the 5 s freeze ends, and the round bell is the last
        // one played.
        seconds(6);
        assertEquals("Round", text(activity, R.id.status));
        assertEquals("03:00", text(activity, R.id.timer_text));
        assertEquals(R.raw.round_bell, App.lastBell());
        // The toast follows the 2.5 s bell, hence the extra 3 s.
        seconds(3);
        assertEquals("Round started", ShadowToast.getTextOfLatestToast());

        seconds(167);
        assertEquals("00:10", text(activity, R.id.timer_text));
        // With 10 s left, the warning bell is the last bell played.
        assertEquals(R.raw.warning_bell, App.lastBell());

        // 11 s more take the clock past the round's end. Rest starts at 01:00 with the round bell
        // again.
        seconds(11);
        assertEquals("Rest", text(activity, R.id.status));
        assertEquals("01:00", text(activity, R.id.timer_text));
        assertEquals(R.raw.round_bell, App.lastBell());
        seconds(3);
        assertEquals("Round finished", ShadowToast.getTextOfLatestToast());

        // The next round follows the rest at once at 03:00, with no freeze time in between.
        seconds(58);
        assertEquals("Round", text(activity, R.id.status));
        assertEquals("03:00", text(activity, R.id.timer_text));
    }

    @Test
    public void pauseHoldsTheTimeAndRewStartsAgain() {
        MainActivity activity = App.start();
        click(activity, R.id.play_pause);
        // 5 s freeze plus 11 ticks: the first tick shows 03:00 and each later tick takes a second
        // off, leaving 02:50.
        seconds(16);
        assertEquals("02:50", text(activity, R.id.timer_text));

        click(activity, R.id.play_pause);
        seconds(5);
        assertEquals("02:50", text(activity, R.id.timer_text));
        // Pausing releases the wake lock, and the shown time stays frozen while paused.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        click(activity, R.id.play_pause);
        // Resuming ticks at once, so 02:50 becomes 02:49 with no clock time passed.
        assertEquals("02:49", text(activity, R.id.timer_text));

        // Rewind goes back to the freeze time and takes the wake lock again.
        click(activity, R.id.rew);
        assertEquals("Get ready", text(activity, R.id.status));
        assertEquals("00:05", text(activity, R.id.timer_text));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        App.menu(activity, R.id.action_help);
        // Leaving the round screen releases the wake lock.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
