/*
 * Models one boxing action with its code, spoken text, description, side and difficulty, plus the
 * enums Coach uses to file and filter actions. Setters return the object so Coach can chain them
 * while parsing. Type has no setter and is fixed only by the subclass constructors, so a plain
 * BoxingAction keeps a null type.
 */
package com.cydazo.boxingcoach.common.model.boxing;

public class BoxingAction {

    public enum TYPE { OFFENSIVE, STARTER, DEFENSIVE, MOVEMENT }
    public enum SIDE { LEFT, RIGHT }
    /**
     * Each level carries a value from 1 to 5; Coach keeps actions whose value is at or below the
     * value of the chosen level.
     */
    public enum DIFFICULTY {
        VERY_EASY(1), EASY(2), NORMAL(3), HARD(4), VERY_HARD(5);

        private final int value;

        private DIFFICULTY(int value) {
            this.value = value;
        }

        public int getValue() { return value; }
    }

    protected String code;
    protected String description;
    protected String speech;
    protected TYPE type;
    protected SIDE side;
    protected DIFFICULTY difficulty;

    public String getDescription() {
        return description;
    }

    public BoxingAction setDescription(String description) {
        this.description = description;

        return this;
    }

    /**
     * Maps 1 to 5 onto the enum; any other number leaves difficulty unchanged, which is null on a
     * new action.
     */
    public BoxingAction setDifficulty (int difficulty) {
        switch (difficulty) {
            case 1:
                this.difficulty = DIFFICULTY.VERY_EASY;
                break;
            case 2:
                this.difficulty = DIFFICULTY.EASY;
                break;
            case 3:
                this.difficulty = DIFFICULTY.NORMAL;
                break;
            case 4:
                this.difficulty = DIFFICULTY.HARD;
                break;
            case 5:
                this.difficulty = DIFFICULTY.VERY_HARD;
                break;
        }

        return this;
    }

    public DIFFICULTY getDifficulty () {
        return this.difficulty;
    }

    public BoxingAction setDifficulty (DIFFICULTY difficulty) {
        this.difficulty = difficulty;

        return this;
    }

    public String getCode() {
        return code;
    }

    public BoxingAction setCode(String code) {
        this.code = code;

        return this;
    }

    /**
     * Returns the code, so a combination printed as a list shows action codes.
     */
    @Override
    public String toString() {
        return this.getCode();
    }

    public String getSpeech() {
        return speech;
    }

    public BoxingAction setSpeech(String speech) {
        this.speech = speech;

        return this;
    }

    public TYPE getType() {
        return type;
    }

    public SIDE getSide() {
        return side;
    }

    public BoxingAction setSide(SIDE side) {
        this.side = side;

        return this;
    }
}
