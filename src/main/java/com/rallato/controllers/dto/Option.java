/*
 * Empty class with no fields or methods, so it carries no data.
 */
package com.rallato.controllers.dto;

public class Option
{
}
