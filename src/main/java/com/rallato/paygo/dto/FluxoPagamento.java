/*
 * Id and name of a payment flow, filled by Gson.
 */
package com.rallato.paygo.dto;

public class FluxoPagamento {
    private int id;
    private String nome;
}
