/*
 * Fixes the inherited type to OFFENSIVE, so Coach files it there.
 */
package com.cydazo.boxingcoach.common.model.boxing;

public class OffensiveAction extends BoxingAction {
    public OffensiveAction() {
        super();
        this.type = TYPE.OFFENSIVE;
    }
}
