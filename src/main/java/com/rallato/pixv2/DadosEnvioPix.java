package com.rallato.pixv2;

import java.math.BigDecimal;

/**
 * Data of a PIX charge to be turned into a QR code: the receiver's name, key and city, the
 * amount and a description shown to the payer. Missing receiver data or a negative amount is
 * refused with IllegalArgumentException.
 */
public class DadosEnvioPix {

    private final String nomeDestinatario;
    private final String chaveDestinatario;
    private final BigDecimal valor;
    private final String cidadeRemetente;
    private final String descricao;

    public DadosEnvioPix(String nomeDestinatario, String chaveDestinatario, BigDecimal valor, String cidadeRemetente, String descricao) {
        if (vazio(chaveDestinatario)) {
            throw new IllegalArgumentException("Informe a chave PIX na configuração do PIX!");
        }
        if (vazio(nomeDestinatario)) {
            throw new IllegalArgumentException("Informe o nome do recebedor na configuração do PIX!");
        }
        if (vazio(cidadeRemetente)) {
            throw new IllegalArgumentException("Informe a cidade na configuração do PIX!");
        }
        if (valor != null && valor.signum() < 0) {
            throw new IllegalArgumentException("O valor do PIX não pode ser negativo!");
        }
        this.nomeDestinatario = nomeDestinatario;
        this.chaveDestinatario = chaveDestinatario;
        this.valor = valor;
        this.cidadeRemetente = cidadeRemetente;
        this.descricao = descricao;
    }

    private static boolean vazio(String texto) {
        return texto == null || texto.trim().isEmpty();
    }

    public String getNomeDestinatario() {
        return nomeDestinatario;
    }

    public String getChaveDestinatario() {
        return chaveDestinatario;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public String getCidadeRemetente() {
        return cidadeRemetente;
    }

    public String getDescricao() {
        return descricao;
    }
}
