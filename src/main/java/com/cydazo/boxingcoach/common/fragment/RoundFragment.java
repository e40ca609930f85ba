/*
 * Runs a boxing workout timer: an optional freeze countdown, then alternating round and rest
 * periods marked by bells, and in coach mode random combinations shown and spoken during rounds.
 * setup reads Settings into fields, maps setting codes to difficulty and speed values, binds the
 * buttons and resets the timer state. playRound posts a Runnable that calls tick and reposts
 * itself every 1000 ms until pauseRound removes it. tick counts timer down and, when it reaches
 * zero, flips the period and rings the round bell. That bell's completion listener sets
 * roundBellFinished, which gates both the combination countdown and its speech.
 */
package com.cydazo.boxingcoach.common.fragment;

import android.app.Fragment;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydazo.boxingcoach.common.R;
import com.cydazo.boxingcoach.common.activity.MainActivity;
import com.cydazo.boxingcoach.common.model.Coach;
import com.cydazo.boxingcoach.common.model.Settings;
import com.cydazo.boxingcoach.common.model.boxing.BoxingAction;

import java.util.ArrayList;
import java.util.Locale;

public class RoundFragment extends Fragment {
    public static final String TAG = "ROUND";
    public static final String ROUND_ACTION = "ROUND_ACTION";
    public static final String COMBINATION_SEPARATOR = "-";
    /**
     * FREEZE_TIME is only the starting state; tick never returns to it.
     */
    STATUS roundStatus = STATUS.FREEZE_TIME;
    Runnable runnable;
    ArrayList<BoxingAction> combination;
    BoxingAction.DIFFICULTY difficulty;
    int difficultyName;
    /**
     * speechWait and speed are seconds per action that tick multiplies by the combination size to
     * decide how long a combination stays up.
     */
    float speechWait;
    float speed;
    float speechSpeed;
    int combinationSize;
    int roundLength;
    int restLength;
    int warningBell;
    /**
     * Seconds left before the next combination is picked; zero means pick one on the next coach
     * tick.
     */
    int combinationTimer;
    int freezeTime;
    TextToSpeech textToSpeech;
    Handler handler = new Handler();

    /**
     * Seconds left in the current period; tick decrements it once per call and treats zero as the
     * moment to switch periods.
     */
    int timer;

    FloatingActionButton rew;
    FloatingActionButton playPause;

    TextView status;
    TextView difficultyText;
    TextView timerText;
    TextView combinationText;

    boolean playing;
    /**
     * True only after the bell that opened a round has finished, and false again when the bell
     * that ends it finishes; it holds back combination speech and countdown during the bell.
     */
    boolean roundBellFinished;

    MediaPlayer mediaPlayer;
    PowerManager.WakeLock wakeLock;

    Coach coach;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity activity = (MainActivity) getActivity();
        activity.setLocale();
        return inflater.inflate(R.layout.fragment_round, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setup();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view is torn down, so the handler, speech and bell are stopped to keep ticks and the
        // bell's end from touching the old views, and the bell and speech engine are released.
        restartRoundData();
        stopRound();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
    }

    private void setup() {
        getActivity().setTitle(R.string.app_name);

        rew = (FloatingActionButton) getActivity().findViewById(R.id.rew);
        rew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restartRound();
            }
        });

        playPause = (FloatingActionButton) getActivity().findViewById(R.id.play_pause);
        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playing) {
                    pauseRound();
                } else {
                    playRound();
                }
            }
        });

        Settings.getInstance().load(getActivity());
        freezeTime = Settings.getInstance().getFreezeTime();
        // The settings give minutes, so 3 becomes 180 seconds.
        roundLength = Settings.getInstance().getRoundLength() * 60;
        restLength = Settings.getInstance().getRestLength() * 60;
        warningBell = Settings.getInstance().getWarningBell();
        combinationSize = Settings.getInstance().getCombinationLength();

        // A code outside 1 to 5 leaves difficulty and difficultyName as they were; the same holds
        // for the speed switches below.
        switch (Settings.getInstance().getDifficulty()) {
        case 1:
            difficulty = BoxingAction.DIFFICULTY.VERY_EASY;
            difficultyName = R.string.very_easy;
            break;
        case 2:
            difficulty = BoxingAction.DIFFICULTY.EASY;
            difficultyName = R.string.easy;
            break;
        case 3:
            difficulty = BoxingAction.DIFFICULTY.NORMAL;
            difficultyName = R.string.normal;
            break;
        case 4:
            difficulty = BoxingAction.DIFFICULTY.HARD;
            difficultyName = R.string.hard;
            break;
        case 5:
            difficulty = BoxingAction.DIFFICULTY.VERY_HARD;
            difficultyName = R.string.very_hard;
            break;
        }

        switch (Settings.getInstance().getSpeed()) {
            case 1:
                speed = 2;
                break;
            case 2:
                speed = (float) 1.5;
                break;
            case 3:
                speed = 1;
                break;
        }

        // Faster speech pairs with a shorter wait per action, e.g. code 3 gives rate 2 and 0.5 s.
        switch (Settings.getInstance().getSpeechSpeed()) {
            case 1:
                speechSpeed = (float) 0.75;
                speechWait = (float) 1.5;
                break;
            case 2:
                speechSpeed = (float) 1.25;
                speechWait = 1;
                break;
            case 3:
                speechSpeed = 2;
                speechWait = (float) 0.5;
                break;
        }

        coach = new Coach(getActivity(), difficulty);
        timerText = (TextView) getActivity().findViewById(R.id.timer_text);
        status = (TextView) getActivity().findViewById(R.id.status);
        difficultyText = (TextView) getActivity().findViewById(R.id.difficulty_text);
        combinationText = (TextView) getActivity().findViewById(R.id.combination_text);

        // The speech engine exists only if coach mode was on at setup; every later use is guarded
        // by isCoach, so that setting must not change while this fragment lives.
        if (Settings.getInstance().isCoach()) {
            difficultyText.setText(difficultyName);
            textToSpeech = new TextToSpeech(getActivity(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    textToSpeech.setPitch((float) 1.3);
                    textToSpeech.setSpeechRate(speechSpeed);
                    textToSpeech.setLanguage(new Locale(Settings.getInstance().getLanguageName()));
                }
            });
        }

        restartRoundData();

        setHasOptionsMenu(true);
    }

    /**
     * Stops ticking and speech but keeps timer and status, so playRound resumes from the same
     * second.
     */
    private void pauseRound() {
        playing = false;
        playPause.setImageResource(android.R.drawable.ic_media_play);
        if (Settings.getInstance().isCoach()) {
            textToSpeech.stop();
        }
        handler.removeCallbacks(runnable);
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    /**
     * Unlike pause, stopping also resets the timer data and hides the rewind button.
     */
    private void stopRound() {
        pauseRound();
        restartRoundData();
        rew.setVisibility(View.GONE);
    }

    private void playRound() {
        // The wake lock keeps the CPU running so ticks continue with the screen off. One lock is
        // held while the round plays and released when it pauses or stops.
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getString(R.string.app_name));
            // With reference counting off, one release drops the lock however many acquire calls
            // came before, so each play's acquire and each pause's release pair up.
            wakeLock.setReferenceCounted(false);
        }
        wakeLock.acquire();

        playing = true;
        rew.setVisibility(View.VISIBLE);
        playPause.setImageResource(android.R.drawable.ic_media_pause);
        // Clearing the combination timer makes the first coach tick after play pick a fresh
        // combination.
        combinationTimer = 0;

        if (runnable == null) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    tick();
                    handler.postDelayed(this, 1000);
                }
            };
        }

        // Removing any pending post first keeps a second play from starting a second once-a-second
        // chain; the zero delay runs the first tick at once.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 0);
    }

    private void restartRoundData() {
        playing = false;
        // With no freeze time, the state starts as REST at zero so the first tick flips straight
        // to ROUND and rings; with freezeTime 10, timer is 11 and the first tick shows 00:10.
        if (freezeTime == 0) {
            roundStatus = STATUS.REST;
            timer = 0;
        } else {
            roundStatus = STATUS.FREEZE_TIME;
            timer = freezeTime + 1;
        }

        roundBellFinished = false;
        timerText.setText(R.string.zero);
        status.setText(R.string.away);
        combinationText.setText("");
        difficultyText.setVisibility(View.INVISIBLE);
    }

    private void restartRound() {
        if (Settings.getInstance().isCoach()) {
            textToSpeech.stop();
        }

        restartRoundData();
        playRound();
    }

    private void tick() {
        if (timer == 0) {
            // The bell's listener runs after the sound ends, when roundStatus already holds the
            // new period set just below, so it announces the start or end of a round accordingly.
            playRoundBell(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (roundStatus == STATUS.ROUND) {
                        Snackbar.make(getView(), R.string.round_started, Snackbar.LENGTH_SHORT)
                                .setAction(ROUND_ACTION, null)
                                .show();

                        if (Settings.getInstance().isCoach()) {
                            speechCombination(combination);
                        }
                    } else {
                        Snackbar.make(getView(), R.string.round_finished, Snackbar.LENGTH_SHORT)
                                .setAction(ROUND_ACTION, null)
                                .show();
                    }

                    // Only the bell that opened a round lets the combination countdown and speech
                    // proceed.
                    roundBellFinished = roundStatus == STATUS.ROUND;
                }
            });
            combinationText.setText("");
            // Both FREEZE_TIME and REST lead into ROUND.
            roundStatus = (roundStatus == STATUS.ROUND) ? STATUS.REST : STATUS.ROUND;
            difficultyText.setVisibility(View.INVISIBLE);

            switch (roundStatus) {
                case ROUND:
                    status.setText(R.string.round);
                    timer = roundLength;
                    combinationTimer = 0;
                    break;
                case REST:
                    status.setText(R.string.rest);
                    timer = restLength;
                    break;
            }
            // This offsets the decrement below so the first display shows the full length, e.g.
            // roundLength 180 shows 03:00.
            timer++;
        } else {
            if (Settings.getInstance().isCoach() && roundStatus == STATUS.ROUND) {
                if (combinationTimer == 0) {
                    combination = coach.getCombination(combinationSize);
                    // The display time grows with combination length, e.g. 3 actions with
                    // speechWait 1 and speed 1.5 give ceil(3 + 4.5) = 8 seconds.
                    combinationTimer = (int) Math.ceil(combination.size() * speechWait + combination.size() * speed);
                    showCombination(combination);

                    if (roundStatus == STATUS.ROUND) {
                        difficultyText.setVisibility(View.VISIBLE);
                    }

                    // While the opening bell still rings, the first combination is shown but not
                    // spoken; the bell's listener speaks it when the sound ends.
                    if (roundBellFinished) {
                        speechCombination(combination);
                    }
                } else if (roundBellFinished) {
                    combinationTimer--;
                }
            }

            if (roundStatus == STATUS.FREEZE_TIME) {
                status.setText(R.string.freeze_time);
            }
        }
        timer--;

        // For example, timer 125 shows 02:05.
        int minutes = timer / 60;
        int seconds = timer % 60;
        timerText.setText(String.format("%02d:%02d", minutes, seconds));

        // warningBell is seconds before the round ends, so 10 rings when 00:10 is shown.
        if (roundStatus == STATUS.ROUND && timer == warningBell) {
            playWarningBell();
        }
    }

    /**
     * Joins each action's string form with the separator, e.g. three actions give "a-b-c".
     */
    private void showCombination(ArrayList<BoxingAction> coachCombination) {
        String combination = "";

        for (BoxingAction boxingAction : coachCombination) {
            if (!combination.equals("")) {
                combination += COMBINATION_SEPARATOR;
            }

            combination += boxingAction;
        }

        combinationText.setText(combination);
    }

    private void speechCombination(ArrayList<BoxingAction> combination) {
        for (BoxingAction boxingAction : combination) {
            speechMovement(boxingAction);
        }
    }

    private void playRoundBell(MediaPlayer.OnCompletionListener onCompletionListener) {
        playBell(R.raw.round_bell, onCompletionListener);
    }

    private void playWarningBell() {
        playBell(R.raw.warning_bell, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });
    }

    private void playBell(int sound, MediaPlayer.OnCompletionListener onCompletionListener) {
        // Only one bell sound plays at a time. A new bell stops and releases the bell before it.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }

        mediaPlayer = MediaPlayer.create(getActivity(), sound);
        mediaPlayer.setOnCompletionListener(onCompletionListener);
        mediaPlayer.start();
    }

    private void speechMovement(BoxingAction boxingAction) {
        // QUEUE_ADD makes a combination's actions play one after another in order.
        textToSpeech.speak(boxingAction.getSpeech(), TextToSpeech.QUEUE_ADD, null);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Help and settings entries are shown again on the round screen.
        menu.findItem(R.id.action_help).setVisible(true);
        menu.findItem(R.id.action_settings).setVisible(true);
    }

    enum STATUS {
        FREEZE_TIME,
        ROUND,
        REST
    }
}
