/*
 * Describes one charge or discount by a type code, a payer code and an amount, and turns both
 * codes into Portuguese display labels. isDesconto decides discount status from the type prefix,
 * and getDescricaoTipo relies on it for codes it does not list.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;

public class Encargo {

    private String     tipo;    // DELIVERY_FEE, DISCOUNT_ITEM, etc.
    private String     pagoPor; // MERCHANT, MARKETPLACE, CHAIN
    private BigDecimal valor;

    public Encargo() {}

    public Encargo(String tipo, String pagoPor, BigDecimal valor) {
        this.tipo    = tipo;
        this.pagoPor = pagoPor;
        this.valor   = valor;
    }

    /**
     * Case-sensitive prefix test: "DISCOUNT_CART" counts, "discount_cart" does not.
     */
    public boolean isDesconto() {
        return tipo != null && tipo.startsWith("DISCOUNT_");
    }

    public String getDescricaoTipo() {
        // With tipo null isDesconto returns false, so this yields "Taxa".
        if (tipo == null) return isDesconto() ? "Desconto" : "Taxa";
        switch (tipo) {
            case "DELIVERY_FEE":          return "Taxa de Entrega";
            case "DISCOUNT_DELIVERY_FEE": return "Desconto na entrega";
            case "DISCOUNT_CART":         return "Desconto no carrinho";
            case "DISCOUNT_ITEM":         return "Desconto em item";
            case "SERVICE_FEE":           return "Taxa de Serviço";
            case "TIP":                   return "Gorjeta";
            case "MIN_ORDER_FEE":         return "Taxa de Pedido Mínimo";
            default:
                // Unlisted discount codes lose their prefix, e.g. "DISCOUNT_COUPON" becomes
                // "COUPON"; other unlisted codes, including lower-case forms of the cases above,
                // are returned unchanged.
                if (isDesconto())
                    return tipo.substring("DISCOUNT_".length());
                return tipo;
        }
    }

    public String getDescricaoPagador() {
        if (pagoPor == null) return "Não informado";
        // Payer codes are matched after upper-casing, so "merchant" gives "Loja", while unmatched
        // codes come back in their original case.
        switch (pagoPor.toUpperCase()) {
            case "MERCHANT":    return "Loja";
            case "MARKETPLACE": return "App";
            case "CHAIN":       return "Rede";
            default:            return pagoPor;
        }
    }

    // Getters e Setters
    public String     getTipo()    { return tipo; }
    public String     getPagoPor() { return pagoPor; }
    public BigDecimal getValor()   { return valor; }

    public void setTipo(String tipo)             { this.tipo = tipo; }
    public void setPagoPor(String pagoPor)       { this.pagoPor = pagoPor; }
    public void setValor(BigDecimal valor)       { this.valor = valor; }
}
