/*
 * Holds one receipt of a reprinted account: the amount received, the payment form id and the
 * payer's name, all fixed by the constructor.
 */
package com.obdanix.pojo;

import java.math.BigDecimal;

/**
 * Receipt line of a reprinted account: value, payment form and who paid.
 */
public class Reimpressao_Recebimentos {

    private BigDecimal valor_recebido;
    private Integer id_forma_quitacao;
    private String nome_cliente;

    /**
     * Arguments are stored as given, and null values are kept as they are.
     */
    public Reimpressao_Recebimentos(BigDecimal valor_recebido, Integer id_forma_quitacao, String nome_cliente) {
        this.valor_recebido = valor_recebido;
        this.id_forma_quitacao = id_forma_quitacao;
        this.nome_cliente = nome_cliente;
    }

    public BigDecimal getValor_recebido() {
        return valor_recebido;
    }

    public String getNome_cliente() {
        return nome_cliente;
    }
}
