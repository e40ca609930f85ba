/*
 * Fixes the inherited type to STARTER, so Coach files it there.
 */
package com.cydazo.boxingcoach.common.model.boxing;

public class StarterAction extends BoxingAction {
    public StarterAction() {
        super();
        this.type = TYPE.STARTER;
    }
}
