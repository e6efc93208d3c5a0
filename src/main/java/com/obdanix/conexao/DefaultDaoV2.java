/*
 * Declares an empty public class with no fields or methods.
 */
package com.obdanix.conexao;

public class DefaultDaoV2 {
}
