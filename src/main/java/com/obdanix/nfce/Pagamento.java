/*
 * Converts the payment details of an NFe into Pagamento beans for the receipt. pagamentos walks
 * the detPag entries in order, names each one through descricaoForma, and parses its amount into a
 * BigDecimal.
 */
package com.obdanix.nfce;

import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Forma de pagamento e valor pago, como aparecem no DANFE NFC-e.
 */
public class Pagamento {

    private String forma;
    private BigDecimal valor;

    public Pagamento() {
    }

    /**
     * Um Pagamento para cada detalhe de pagamento (detPag) da nota, com a descrição do meio
     * (tPag); em "99 - Outros" vale a descrição informada na nota (xPag), quando houver.
     */
    public List<Pagamento> pagamentos(List<TNFe.InfNFe.Pag.DetPag> detalhes) {
        // Uses no field of this instance. An empty detalhes gives an empty list.
        List<Pagamento> pagamentos = new ArrayList<>();
        for (TNFe.InfNFe.Pag.DetPag detPag : detalhes) {
            Pagamento pagamento = new Pagamento();
            pagamento.setForma(descricaoForma(detPag.getTPag(), detPag.getXPag()));
            // vPag is parsed from text, so a null or malformed amount throws and no list is
            // returned.
            pagamento.setValor(new BigDecimal(detPag.getVPag()));
            pagamentos.add(pagamento);
        }
        return pagamentos;
    }

    private static String descricaoForma(String tPag, String xPag) {
        // A switch on a String throws NullPointerException when tPag is null, so every detPag must
        // carry a code.
        switch (tPag) {
            case "01":
                return "Dinheiro";
            case "02":
                return "Cheque";
            case "03":
                return "Cartão de Crédito";
            case "04":
                return "Cartão de Débito";
            case "05":
                return "Crédito Loja";
            case "10":
                return "Vale Alimentação";
            case "11":
                return "Vale Refeição";
            case "12":
                return "Vale Presente";
            case "13":
                return "Vale Combustível";
            case "15":
                return "Boleto Bancário";
            case "16":
                return "Depósito Bancário";
            case "17":
                return "PIX";
            case "18":
                return "Transferência";
            case "19":
                return "Programa de Fidelidade";
            case "20":
                return "PIX";
            case "90":
                return "Sem Pagamento";
            default:
                // Any code not listed above lands here. xPag is used when it has text, otherwise
                // "Outros". For example, tPag "99" with xPag "Voucher" gives "Voucher", while tPag
                // "14" with xPag null or "" gives "Outros".
                return xPag != null && !xPag.isEmpty() ? xPag : "Outros";
        }
    }

    public String getForma() {
        return forma;
    }

    public void setForma(String forma) {
        this.forma = forma;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }
}
