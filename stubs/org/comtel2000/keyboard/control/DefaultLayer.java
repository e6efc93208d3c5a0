/*
 * Stand-in for the fx-onscreen-keyboard library (org.comtel2000.keyboard), which the registry
 * does not serve: only what the callers use.
 */
package org.comtel2000.keyboard.control;

public enum DefaultLayer {
    NUMBLOCK
}
