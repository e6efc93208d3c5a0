/*
 * Empty type, so Gson skips all keys of the reply's terminal object.
 */
package com.rallato.paygo.dto;

public class Terminal {
}
