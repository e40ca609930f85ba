/*
 * Checks Coach's rules directly, with no timer: filtering by difficulty, mirroring by stance, and
 * the shape of random combinations. Each test first starts the app, so Settings are loaded and an
 * activity exists for the Coach constructor. setStance changes the shared Settings instance, and
 * each Coach built afterwards is created under that stance.
 */
package com.cydazo.boxingcoach.common.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.cydazo.boxingcoach.common.App;
import com.cydazo.boxingcoach.common.activity.MainActivity;
import com.cydazo.boxingcoach.common.model.boxing.BoxingAction;
import com.cydazo.boxingcoach.common.model.boxing.BoxingAction.SIDE;
import com.cydazo.boxingcoach.common.model.boxing.BoxingAction.TYPE;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CoachRulesTest {
    private MainActivity activity;

    @Before
    public void start() {
        activity = App.start();
    }

    /**
     * A linear search over every action list. It returns null when no list holds the code.
     */
    private static BoxingAction find(Coach coach, String code) {
        for (List<BoxingAction> actions : coach.getBoxingActions().values()) {
            for (BoxingAction action : actions) {
                if (action.getCode().equals(code)) {
                    return action;
                }
            }
        }
        return null;
    }

    @Test
    public void keepsOnlyActionsUpToTheDifficulty() {
        // Collects the difficulty of each action an EASY coach keeps.
        Set<BoxingAction.DIFFICULTY> kept = EnumSet.noneOf(BoxingAction.DIFFICULTY.class);
        for (List<BoxingAction> actions : new Coach(activity, BoxingAction.DIFFICULTY.EASY).getBoxingActions().values()) {
            for (BoxingAction action : actions) {
                kept.add(action.getDifficulty());
            }
        }
        // EASY keeps exactly VERY_EASY and EASY actions and nothing harder.
        assertEquals(EnumSet.of(BoxingAction.DIFFICULTY.VERY_EASY, BoxingAction.DIFFICULTY.EASY), kept);
    }

    @Test
    public void southpawMirrorsStartersAndPunchesOnly() {
        // VERY_HARD keeps every action, so any code can be found.
        Coach orthodox = new Coach(activity, BoxingAction.DIFFICULTY.VERY_HARD);
        assertEquals(SIDE.LEFT, find(orthodox, "1").getSide());
        assertEquals("Straight punch with the lead left hand", find(orthodox, "1").getDescription());

        // Stance 2 is set before the coach is built, which then places the jab's lead hand on the
        // right.
        Settings.getInstance().setStance(2);
        Coach southpaw = new Coach(activity, BoxingAction.DIFFICULTY.VERY_HARD);
        assertEquals(SIDE.RIGHT, find(southpaw, "1").getSide());
        assertEquals("Straight punch with the lead right hand", find(southpaw, "1").getDescription());
        assertEquals(SIDE.LEFT, find(southpaw, "T2").getSide());
        // In southpaw, the slip and roll keep the sides their codes name: SL left and RR right.
        assertEquals(SIDE.LEFT, find(southpaw, "SL").getSide());
        assertEquals(SIDE.RIGHT, find(southpaw, "RR").getSide());
    }

    @Test
    public void combinationsKeepTheirRulesAtEverySetting() {
        Set<SIDE> firstSides = EnumSet.noneOf(SIDE.class);
        for (int stance = 1; stance <= 2; stance++) {
            Settings.getInstance().setStance(stance);
            for (BoxingAction.DIFFICULTY difficulty : BoxingAction.DIFFICULTY.values()) {
                Coach coach = new Coach(activity, difficulty);
                // Combinations are random, so each stance and difficulty is sampled 40 times.
                for (int run = 0; run < 40; run++) {
                    List<BoxingAction> combination = coach.getCombination(6);
                    assertEquals(6, combination.size());
                    firstSides.add(combination.get(0).getSide());
                    int defensive = 0;
                    int movement = 0;
                    for (int i = 0; i < combination.size(); i++) {
                        BoxingAction action = combination.get(i);
                        // No action may be harder than the coach's difficulty.
                        assertTrue(action.getDifficulty().getValue() <= difficulty.getValue());
                        // A starter may only come first.
                        assertTrue(i == 0 || action.getType() != TYPE.STARTER);
                        defensive += action.getType() == TYPE.DEFENSIVE ? 1 : 0;
                        movement += action.getType() == TYPE.MOVEMENT ? 1 : 0;
                        // Neighbours must switch sides unless both are attacks. For example, SL
                        // after a left-side 1 fails, while 3 after 1 may share a side.
                        if (i > 0 && (isAttack(action) == false || isAttack(combination.get(i - 1)) == false)) {
                            assertNotEquals(combination.get(i - 1).getSide(), action.getSide());
                        }
                    }
                    // At most one defensive action and one movement action in each combination.
                    assertTrue(defensive <= 1 && movement <= 1);
                }
            }
        }
        // Across all runs the first action takes each side at least once, so the opening side
        // varies.
        assertEquals(EnumSet.allOf(SIDE.class), firstSides);
    }

    /**
     * Both starters and offensive actions count as attacks.
     */
    private static boolean isAttack(BoxingAction action) {
        return action.getType() == TYPE.STARTER || action.getType() == TYPE.OFFENSIVE;
    }
}
