/*
 * Runs the whole app under Robolectric to check the coach. With coaching on, a combination is
 * shown after the freeze time and spoken in order once the round bell has ended. With coaching
 * off, the text stays empty and no speech engine is made. The help list shows every action with
 * its speech and speaks a tapped row. Time moves only through App.seconds on the main looper, and
 * speech is read from the last ShadowTextToSpeech.
 */
package com.cydazo.boxingcoach.common.activity;

import static com.cydazo.boxingcoach.common.App.click;
import static com.cydazo.boxingcoach.common.App.seconds;
import static com.cydazo.boxingcoach.common.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cydazo.boxingcoach.common.App;
import com.cydazo.boxingcoach.common.R;
import com.cydazo.boxingcoach.common.model.Coach;
import com.cydazo.boxingcoach.common.model.boxing.BoxingAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CoachTest {

    @Test
    public void coachShowsAndSpeaksCombinationsDuringTheRound() {
        MainActivity activity = App.start();
        ShadowTextToSpeech speech = App.speech();
        // Maps each code to its speech for a VERY_EASY coach, the default difficulty shown as
        // "Very easy", so any code on the round screen can be looked up.
        Map<String, String> speeches = new HashMap<>();
        for (List<BoxingAction> actions : new Coach(activity, BoxingAction.DIFFICULTY.VERY_EASY).getBoxingActions().values()) {
            for (BoxingAction action : actions) {
                speeches.put(action.getCode(), action.getSpeech());
            }
        }

        click(activity, R.id.play_pause);
        // 7 s is the 5 s freeze time plus 2 s into the round. The combination is already shown,
        // but the 2.5 s round bell is still playing, so nothing has been spoken yet.
        seconds(7);
        String[] codes = text(activity, R.id.combination_text).split("-");
        assertEquals(2, codes.length);
        assertEquals("Very easy", text(activity, R.id.difficulty_text));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.difficulty_text).getVisibility());
        assertTrue(speech.getSpokenTextList().isEmpty());

        // By 9 s the bell has ended, and both codes must have been spoken in the order they are
        // shown.
        seconds(2);
        List<String> spoken = new ArrayList<>();
        for (String code : codes) {
            spoken.add(speeches.get(code));
        }
        assertEquals(spoken, speech.getSpokenTextList());

        // 2 actions x (1.5 s speech wait + 2 s speed) = 7 ticks once the bell has ended.
        seconds(6);
        assertEquals(2, speech.getSpokenTextList().size());
        // The seventh tick after the bell ends brings the next two-action combination, which takes
        // the spoken count from 2 to 4.
        seconds(1);
        assertEquals(4, speech.getSpokenTextList().size());
    }

    @Test
    public void coachOffCallsNothing() {
        // Written before start, because onCreate loads Settings from these preferences.
        App.saved().edit().putBoolean("COACH", false).commit();
        MainActivity activity = App.start();

        click(activity, R.id.play_pause);
        seconds(10);
        assertEquals("Round", text(activity, R.id.status));
        assertEquals("", text(activity, R.id.combination_text));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.difficulty_text).getVisibility());
        // Null means no speech engine was created at all, not just that it stayed silent.
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    @Test
    public void helpListsEveryActionByDifficultyAndSpeaksATappedOne() {
        MainActivity activity = App.start();
        click(activity, R.id.play_pause);
        seconds(7);
        // Opened while the round bell rings, whose end must not reach the round screen's views.
        App.menu(activity, R.id.action_help);
        // 7 s plus 3 s takes the clock past the 2.5 s bell's end while the help screen is shown.
        seconds(3);
        assertEquals("Help", activity.getTitle().toString());
        // Fetched after help opens, so it is the help screen's own engine.
        ShadowTextToSpeech speech = App.speech();

        ListView list = activity.findViewById(R.id.list);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(((TextView) adapter.getView(i, null, list).findViewById(android.R.id.text1)).getText().toString());
        }
        // Each row reads code then speech in brackets, in the order the list gives them, easiest
        // difficulty first.
        assertEquals(Arrays.asList(
                "1 (jab)", "2 (cross)", "BL (block left)", "BR (block right)", "PL (pivot left)",
                "PR (pivot right)", "T1 (lead tap)", "T2 (rear tap)",
                "3 (lead hook)", "4 (rear hook)", "SL (slip left)", "SR (slip right)",
                "1B (body jab)", "2B (body cross)", "RL (roll left)", "RR (roll right)",
                "5 (lead uppercut)", "6 (rear uppercut)", "F1 (lead fake)", "F2 (rear fake)",
                "3B (lead body hook)", "4B (rear body hook)"), rows);

        // Row 1 is the cross. Its second line is the description, which names the right hand for
        // the default orthodox stance.
        View row = adapter.getView(1, null, list);
        assertEquals("Straight punch with the rear right hand",
                ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
        // Tapping speaks the action's speech text "cross", not its code "2".
        row.performClick();
        assertEquals("cross", speech.getLastSpokenText());
    }
}
