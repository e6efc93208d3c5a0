/*
 * Declares an empty expedition view class with no members or behaviour.
 */
package com.obdanix.view;

public class ExpedicaoView {
}
