/*
 * Fixes the inherited type to DEFENSIVE, so Coach files it there.
 */
package com.cydazo.boxingcoach.common.model.boxing;

public class DefensiveAction extends BoxingAction {
    public DefensiveAction() {
        super();
        this.type = TYPE.DEFENSIVE;
    }
}
