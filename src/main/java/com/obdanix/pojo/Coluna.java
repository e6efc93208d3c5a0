package com.obdanix.pojo;

/**
 * Column of a table description (Tabela).
 */
public class Coluna {
}
