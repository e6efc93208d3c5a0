/*
 * Stores the item receipt controller it is given in a public field and does nothing else.
 */
package com.obdanix.view;

import com.obdanix.controller.RecebimentoItemController;

public class RecebimentoItemView {

    public RecebimentoItemController ric;

    public RecebimentoItemView(RecebimentoItemController recebimentoItemController) {
        this.ric = recebimentoItemController;
    }

}
