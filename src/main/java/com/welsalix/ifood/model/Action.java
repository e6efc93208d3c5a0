/*
 * Maps each order action to an enum constant and to a URL path suffix. Name lookup ignores case
 * and uses DENY_CANCEL as the catch-all for any unmatched name.
 */
package com.welsalix.ifood.model;

public enum Action {
    CONFIRM,
    START_PREPARATION,
    READY_PICKUP,
    DISPATCH,
    REQUEST_CANCEL,
    ACCEPT_CANCEL,
    DENY_CANCEL;

    /**
     * Any string matching none of the first six names, including an empty one, yields DENY_CANCEL;
     * a null name throws NullPointerException.
     */
    public static Action byName(String name) {
        if (name.equalsIgnoreCase("CONFIRM")) {
            return CONFIRM;
        } else if (name.equalsIgnoreCase("START_PREPARATION")) {
            return START_PREPARATION;
        } else if (name.equalsIgnoreCase("READY_PICKUP")) {
            return READY_PICKUP;
        } else if (name.equalsIgnoreCase("DISPATCH")) {
            return DISPATCH;
        } else if (name.equalsIgnoreCase("REQUEST_CANCEL")) {
            return REQUEST_CANCEL;
        } else if (name.equalsIgnoreCase("ACCEPT_CANCEL")) {
            return ACCEPT_CANCEL;
        } else {
            return DENY_CANCEL;
        }
    }

    /**
     * Uses only the argument and ignores the receiver, so CONFIRM.getURL(DISPATCH) returns
     * "/dispatch"; a null argument also falls through to "/denyCancellation".
     */
    public String getURL(Action action) {
        if (action == CONFIRM) {
            return "/confirm";
        } else if (action == START_PREPARATION) {
            return "/startPreparation";
        } else if (action == READY_PICKUP) {
            return "/readyToPickup";
        } else if (action == DISPATCH) {
            return "/dispatch";
        } else if (action == REQUEST_CANCEL) {
            return "/requestCancellation";
        } else if (action == ACCEPT_CANCEL) {
            return "/acceptCancellation";
        } else {
            return "/denyCancellation";
        }
    }
}
