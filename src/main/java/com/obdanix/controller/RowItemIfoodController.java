/*
 * Controller with no fields and no behaviour beyond a no-argument constructor.
 */
package com.obdanix.controller;

public class RowItemIfoodController {

    public RowItemIfoodController() {
    }
}
