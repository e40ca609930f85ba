/*
 * Builds a catalogue of boxing actions from the raw JSON resource and draws random combinations
 * from it. The constructor reads the resource with loadJSON and passes the result to
 * loadBoxingActions. That method files each entry into a table keyed by side and type, keeping
 * only entries at or below the requested difficulty. The stance read from the Settings singleton
 * picks each action's description and mirrors the side of starter and offensive actions, so
 * Settings must be loaded before a Coach is built. getCombination then walks the table to produce
 * a sequence that alternates sides, lets a starter appear only first, and allows each defensive or
 * movement type at most once.
 */
package com.cydazo.boxingcoach.common.model;

import android.app.Activity;

import com.cydazo.boxingcoach.common.R;
import com.cydazo.boxingcoach.common.model.boxing.BoxingAction;
import com.cydazo.boxingcoach.common.model.boxing.DefensiveAction;
import com.cydazo.boxingcoach.common.model.boxing.MovementAction;
import com.cydazo.boxingcoach.common.model.boxing.OffensiveAction;
import com.cydazo.boxingcoach.common.model.boxing.StarterAction;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class Coach {
    /**
     * Eight lists, one for each side and type pair, are created empty before parsing, so a lookup
     * with any of the four types finds a list even when no action fills it.
     */
    private Table<BoxingAction.SIDE, BoxingAction.TYPE, List<BoxingAction>> boxingActions;

    public Coach(Activity activity, BoxingAction.DIFFICULTY difficulty) {
        loadBoxingActions(loadJSON(activity), difficulty);
    }

    public Table<BoxingAction.SIDE, BoxingAction.TYPE, List<BoxingAction>> getBoxingActions() {
        return boxingActions;
    }

    private void loadBoxingActions(JSONObject jsonObject, BoxingAction.DIFFICULTY difficulty) {
        boxingActions = HashBasedTable.create();
        boxingActions.put(
                BoxingAction.SIDE.LEFT,
                BoxingAction.TYPE.DEFENSIVE,
                new ArrayList<BoxingAction>()
        );
        boxingActions.put(
                BoxingAction.SIDE.LEFT,
                BoxingAction.TYPE.OFFENSIVE,
                new ArrayList<BoxingAction>()
        );
        boxingActions.put(
                BoxingAction.SIDE.LEFT,
                BoxingAction.TYPE.STARTER,
                new ArrayList<BoxingAction>()
        );
        boxingActions.put(
                BoxingAction.SIDE.LEFT,
                BoxingAction.TYPE.MOVEMENT,
                new ArrayList<BoxingAction>()
        );
        boxingActions.put(
                BoxingAction.SIDE.RIGHT,
                BoxingAction.TYPE.DEFENSIVE,
                new ArrayList<BoxingAction>()
        );
        boxingActions.put(
                BoxingAction.SIDE.RIGHT,
                BoxingAction.TYPE.OFFENSIVE,
                new ArrayList<BoxingAction>()
        );
        boxingActions.put(
                BoxingAction.SIDE.RIGHT,
                BoxingAction.TYPE.STARTER,
                new ArrayList<BoxingAction>()
        );
        boxingActions.put(
                BoxingAction.SIDE.RIGHT,
                BoxingAction.TYPE.MOVEMENT,
                new ArrayList<BoxingAction>()
        );

        // Each top-level key is an action code whose value holds type, speech, description, side
        // and difficulty. A JSONException on one entry is caught below, so only that entry is
        // dropped and the rest still load. The action is added only after every field is read, so
        // no half-built action enters the table.
        Iterator<String> iter = jsonObject.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            try {
                JSONObject jsonObj = jsonObject.getJSONObject(key);
                BoxingAction boxingAction = new BoxingAction();
                // The JSON type string chooses the subclass, and the subclass fixes the TYPE
                // column; for example "body_punch" gives an OffensiveAction.
                switch (jsonObj.getString("type")) {
                    case "punch":
                    case "body_punch":
                    case "advanced_punch":
                    case "advanced_body_punch":
                        boxingAction = new OffensiveAction();
                        break;
                    case "slip":
                    case "block":
                        boxingAction = new DefensiveAction();
                        break;
                    case "roll":
                    case "pivot":
                        boxingAction = new MovementAction();
                        break;
                    case "fake":
                    case "tap":
                        boxingAction = new StarterAction();
                        break;
                    default:
                        break;
                }
                JSONObject descriptions = jsonObj.getJSONObject("description");
                // Stance 1 takes the orthodox text and any other stance value takes the southpaw
                // text; any side string other than "left" becomes RIGHT.
                boxingAction
                        .setCode(key)
                        .setSpeech(jsonObj.getString("speech"))
                        .setDescription(
                                Settings.getInstance().getStance() == 1
                                        ? descriptions.getString("orthodox")
                                        : descriptions.getString("southpaw")
                        )
                        .setSide(
                                jsonObj.getString("side").equals("left")
                                        ? BoxingAction.SIDE.LEFT
                                        : BoxingAction.SIDE.RIGHT
                        )
                        .setDifficulty(jsonObj.getInt("difficulty"));


                // With stance 2, starter and offensive actions swap sides, while defensive and
                // movement actions keep the side from the JSON; for example a "left" punch is
                // filed under RIGHT.
                if (
                        Settings.getInstance().getStance() == 2
                        && (
                                boxingAction.getType() == BoxingAction.TYPE.STARTER
                                || boxingAction.getType() == BoxingAction.TYPE.OFFENSIVE
                        )
                ) {
                    boxingAction.setSide(
                            boxingAction.getSide() == BoxingAction.SIDE.LEFT
                            ? BoxingAction.SIDE.RIGHT
                            : BoxingAction.SIDE.LEFT
                    );
                }

                // Actions whose difficulty value exceeds the chosen level are left out; with
                // NORMAL (3), entries of difficulty 1 to 3 are kept and entries of 4 or 5 are
                // skipped.
                if (boxingAction.getDifficulty().getValue() <= difficulty.getValue()) {
                    boxingActions
                            .get(boxingAction.getSide(), boxingAction.getType())
                            .add(boxingAction);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the whole movements resource as UTF-8 and parses it, returning null after printing the
     * stack trace if reading or parsing fails.
     */
    private JSONObject loadJSON(Activity activity)
    {
        JSONObject jsonObject = null;

        String json;
        try {
            InputStream fis = activity.getResources().openRawResource(R.raw.movements);
            // The value from available() is used as the full length of the resource, and a single
            // read fills a buffer of that size.
            int size = fis.available();
            byte[] buffer = new byte[size];
            fis.read(buffer);
            fis.close();
            json = new String(buffer, "UTF-8");
            jsonObject = new JSONObject(json);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Returns length actions drawn at random; a length of zero or less gives an empty list.
     */
    public ArrayList<BoxingAction> getCombination(int length) {
        Random rand = new Random();
        ArrayList<BoxingAction> combination = new ArrayList<>();
        ArrayList<BoxingAction.TYPE> types = new ArrayList<>();
        BoxingAction.SIDE last = null;

        // Candidate types are those with at least one action on either side, collected in enum
        // order: OFFENSIVE, STARTER, DEFENSIVE, MOVEMENT.
        for (BoxingAction.TYPE type : BoxingAction.TYPE.values()) {
            if (
                    this.boxingActions.get(BoxingAction.SIDE.LEFT, type).size() > 0
                    || this.boxingActions.get(BoxingAction.SIDE.RIGHT, type).size() > 0
            ) {
                types.add(type);
            }
        }

        for (int i = 0; i < length; i++) {
            // Removing STARTER from the second step on means a starter can only open a
            // combination.
            if (i > 0) {
                types.remove(BoxingAction.TYPE.STARTER);
            }

            BoxingAction.TYPE type = types.get(0);
            if (types.size() > 1) {
                type = types.get(rand.nextInt(types.size()));
            }

            // DEFENSIVE and MOVEMENT are dropped once chosen, so each appears at most once per
            // combination.
            if (type == BoxingAction.TYPE.DEFENSIVE) {
                types.remove(BoxingAction.TYPE.DEFENSIVE);
            }

            if (type == BoxingAction.TYPE.MOVEMENT) {
                types.remove(BoxingAction.TYPE.MOVEMENT);
            }

            if (i == 0) {
                // The first action starts on either side.
                last = BoxingAction.SIDE.values()[
                        rand.nextInt(BoxingAction.SIDE.values().length)
                ];
            } else {
                boolean repeatSide = false;
                BoxingAction lastAction = combination.get(i - 1);

                // When this step and the previous one are both starter or offensive, nextInt(10) +
                // 1 gives 1 to 10, and only 8, 9 or 10 keep the same side, a 3 in 10 chance. Every
                // other case switches side.
                if (
                        (
                                type == BoxingAction.TYPE.STARTER
                                || type == BoxingAction.TYPE.OFFENSIVE
                        ) && (
                                lastAction.getType() == BoxingAction.TYPE.STARTER
                                || lastAction.getType() == BoxingAction.TYPE.OFFENSIVE
                        )
                ) {
                    repeatSide = (rand.nextInt(10) + 1) > 7;
                }

                if (repeatSide == false) {
                    last = (last == BoxingAction.SIDE.LEFT)
                            ? BoxingAction.SIDE.RIGHT
                            : BoxingAction.SIDE.LEFT;
                }
            }

            // Picks uniformly from the list for the current side and type. Example for length 3:
            // step 0 picks STARTER on LEFT; step 1 drops STARTER, picks OFFENSIVE, and a draw of 9
            // keeps LEFT; step 2 picks DEFENSIVE, removes it and switches to RIGHT.
            BoxingAction boxingAction = this.boxingActions
                    .get(last, type)
                    .get(rand.nextInt(this.boxingActions.get(last, type).size()));

            combination.add(boxingAction);
        }

        return combination;
    }
}
