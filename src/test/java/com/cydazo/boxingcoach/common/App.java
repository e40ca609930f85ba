package com.cydazo.boxingcoach.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import com.cydazo.boxingcoach.common.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as a person would, with its two bells known to Robolectric's media player, and
 * moves its clock on.
 */
public final class App {
    /**
     * The 2.5 s bell length sets when speech may begin in the coach tests.
     */
    public static final int ROUND_BELL_MS = 2500;

    private static final List<MediaPlayer> players = new ArrayList<>();

    private App() {
    }

    public static MainActivity start() {
        // Robolectric's media player plays only sources given a MediaInfo, which sets each bell's
        // length in milliseconds.
        ShadowMediaPlayer.addMediaInfo(bell(R.raw.round_bell), new ShadowMediaPlayer.MediaInfo(ROUND_BELL_MS, 0));
        ShadowMediaPlayer.addMediaInfo(bell(R.raw.warning_bell), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The list is static, so it is emptied here to make lastBell see only this start's
        // players.
        players.clear();
        // Frames take no clock time, so that the timer's ticks keep to the second.
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        return Robolectric.setupActivity(MainActivity.class);
    }

    /** The preferences that Settings saves to, as left by an earlier start. */
    public static SharedPreferences saved() {
        // Mode 0 is MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGS", 0);
    }

    private static DataSource bell(int id) {
        // This must equal the source the app sets on its player, or the media info above does not
        // apply.
        return DataSource.toDataSource("android.resource://com.cydazo.boxingcoach.common/" + id);
    }

    /** The raw resource of the bell rung last, or 0 before any. */
    public static int lastBell() {
        return players.isEmpty() ? 0 : shadowOf(players.get(players.size() - 1)).getSourceResId();
    }

    public static void seconds(double seconds) {
        // The cast drops anything below a millisecond, and seconds(0) runs only tasks already due
        // without moving the clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs whatever the click posted to the main looper.
        seconds(0);
    }

    public static void menu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        seconds(0);
    }

    /** The last speech engine made, once it has reported that it is ready. */
    public static ShadowTextToSpeech speech() {
        TextToSpeech textToSpeech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        ShadowTextToSpeech shadow = shadowOf(textToSpeech);
        // The engine is not ready until onInit, which Robolectric never calls itself.
        shadow.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return shadow;
    }
}
