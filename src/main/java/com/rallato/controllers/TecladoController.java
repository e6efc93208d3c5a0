/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.rallato.controllers;

public class TecladoController {
}
