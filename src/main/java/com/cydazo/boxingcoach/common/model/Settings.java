/*
 * Holds the user's training options in one shared in-memory object and copies them to and from the
 * activity's private SharedPreferences file. load fills every field from stored values or
 * defaults, the setters change the in-memory copy and return the object for chaining, and save
 * writes all fields back. Other code such as Coach reads the singleton directly, so values set
 * without saving are seen at once but are not stored until save is called.
 */
package com.cydazo.boxingcoach.common.model;

import android.app.Activity;
import android.content.SharedPreferences;

public class Settings {

    /**
     * Name of the preferences file; each of the other constants is the key for one field.
     */
    private static final String SETTINGS = "SETTINGS";
    private static final String LANGUAGE = "LANGUAGE";
    private static final String ROUND_LENGTH = "ROUND_LENGTH";
    private static final String REST_LENGTH = "REST_LENGTH";
    private static final String WARNING_BELL = "WARNING_BELL";
    private static final String COACH = "COACH";
    private static final String COMBINATION_LENGTH = "COMBINATION_LENGTH";
    private static final String DIFFICULTY = "DIFFICULTY";
    private static final String SPEED = "SPEED";
    private static final String SPEECH_SPEED = "SPEECH_SPEED";
    private static final String STANCE = "STANCE";
    private static final String FREEZE_TIME = "FREEZE_TIME";

    /**
     * Created eagerly and returned by getInstance. Until load runs, every int field is 0 and coach
     * is false; for example, stance 0 makes Coach take southpaw descriptions without swapping any
     * sides.
     */
    private static Settings instance = new Settings();

    private int language;
    private int roundLength;
    private int restLength;
    private int warningBell;
    private boolean coach;
    private int combinationLength;
    private int difficulty;
    private int speed;
    private int speechSpeed;
    /**
     * Read by Coach: 1 selects orthodox descriptions, while 2 selects southpaw descriptions and
     * also swaps starter and offensive sides.
     */
    private int stance;
    private int freezeTime;

    private Settings()
    {

    }

    public static Settings getInstance()
    {
        return instance;
    }

    public int getFreezeTime() {
        return freezeTime;
    }

    public Settings setFreezeTime(int freezeTime) {
        this.freezeTime = freezeTime;

        return this;
    }

    public int getStance() {
        return stance;
    }

    public Settings setStance(int stance) {
        this.stance = stance;

        return this;
    }

    public int getSpeechSpeed() {
        return speechSpeed;
    }

    public Settings setSpeechSpeed(int speechSpeed) {
        this.speechSpeed = speechSpeed;

        return this;
    }

    public int getLanguage() {
        return language;
    }

    public Settings setLanguage(int language) {
        this.language = language;

        return this;
    }

    /**
     * Maps language 2 to "es" and 1 or any other value to "en_us"; inside this method the local
     * variable shadows the field.
     */
    public String getLanguageName()
    {
        String language = "";

        switch (this.language) {
            case 1:
            default:
                language = "en_us";
                break;
            case 2:
                language = "es";
                break;
        }

        return language;
    }

    public boolean isCoach() {
        return coach;
    }

    public Settings setCoach(boolean coach) {
        this.coach = coach;

        return this;
    }

    public int getSpeed() {
        return speed;
    }

    public Settings setSpeed(int speed) {
        this.speed = speed;

        return this;
    }

    public int getCombinationLength() {
        return combinationLength;
    }

    public Settings setCombinationLength(int combinationLength) {
        this.combinationLength = combinationLength;

        return this;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public Settings setDifficulty(int difficulty) {
        this.difficulty = difficulty;

        return this;
    }

    public int getRoundLength() {
        return roundLength;
    }

    public Settings setRoundLength(int roundLength) {
        this.roundLength = roundLength;

        return this;
    }

    public int getRestLength() {
        return restLength;
    }

    public Settings setRestLength(int restLength) {
        this.restLength = restLength;

        return this;
    }

    public int getWarningBell() {
        return warningBell;
    }

    public Settings setWarningBell(int warningBell) {
        this.warningBell = warningBell;

        return this;
    }

    private SharedPreferences getSharedPreferences(Activity activity)
    {
        return activity
                .getSharedPreferences(SETTINGS, Activity.MODE_PRIVATE);
    }

    /**
     * Writes all eleven fields through one editor and commits them synchronously, replacing
     * earlier stored values.
     */
    public void save(Activity activity)
    {
        this.getSharedPreferences(activity)
                .edit()
                .putInt(LANGUAGE, language)
                .putInt(ROUND_LENGTH, roundLength)
                .putInt(REST_LENGTH, restLength)
                .putInt(WARNING_BELL, warningBell)
                .putBoolean(COACH, coach)
                .putInt(COMBINATION_LENGTH, combinationLength)
                .putInt(DIFFICULTY, difficulty)
                .putInt(SPEED, speed)
                .putInt(SPEECH_SPEED, speechSpeed)
                .putInt(STANCE, stance)
                .putInt(FREEZE_TIME, freezeTime)
                .commit();
    }

    /**
     * Reads each field back, using defaults for keys never saved: language 1, round length 3, rest
     * length 1, warning bell 10, coach on, combination length 2, difficulty 1, speed 1, speech
     * speed 1, stance 1, freeze time 5.
     */
    public void load(Activity activity)
    {
        SharedPreferences sharedPreferences = this.getSharedPreferences(activity);
        this.language = sharedPreferences.getInt(LANGUAGE, 1);
        this.roundLength = sharedPreferences.getInt(ROUND_LENGTH, 3);
        this.restLength = sharedPreferences.getInt(REST_LENGTH, 1);
        this.warningBell = sharedPreferences.getInt(WARNING_BELL, 10);
        this.coach = sharedPreferences.getBoolean(COACH, true);
        this.combinationLength = sharedPreferences.getInt(COMBINATION_LENGTH, 2);
        this.difficulty = sharedPreferences.getInt(DIFFICULTY, 1);
        this.speed = sharedPreferences.getInt(SPEED, 1);
        this.speechSpeed = sharedPreferences.getInt(SPEECH_SPEED, 1);
        this.stance = sharedPreferences.getInt(STANCE, 1);
        this.freezeTime = sharedPreferences.getInt(FREEZE_TIME, 5);
    }
}
