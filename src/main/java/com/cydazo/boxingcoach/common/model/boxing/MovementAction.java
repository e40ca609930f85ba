/*
 * Fixes the inherited type to MOVEMENT, so Coach files it there.
 */
package com.cydazo.boxingcoach.common.model.boxing;

public class MovementAction extends BoxingAction {
    public MovementAction() {
        super();
        this.type = TYPE.MOVEMENT;
    }
}
