/*
 * Empty class in the controller package, with no fields or methods.
 */
package com.obdanix.controller;

public class HomeControllerBKP {
}
