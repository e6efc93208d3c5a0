package com.obdanix.paf.util;

import com.obdanix.ECF.model.Produto;
import com.obdanix.ECF.model.Sabor_pizza;

import java.math.BigDecimal;

/**
 * Pizza pricing helpers.
 */
public class PizzariaUtil {

    /**
     * The flavour's price for the size of the pizza product (its tamanho_pizza); zero when the
     * flavour has no price for that size or the size is unknown.
     */
    public static BigDecimal valorPeloTamanho(Sabor_pizza sabor, Produto pizza) {
        String tamanho = pizza.getTamanho_pizza() == null ? "" : pizza.getTamanho_pizza();
        BigDecimal valor;
        switch (tamanho) {
            case "Fatia": valor = sabor.getFatia_valor(); break;
            case "Brotinho": valor = sabor.getBrotinho_valor(); break;
            case "Pequena": valor = sabor.getPequena_valor(); break;
            case "Media": valor = sabor.getMedia_valor(); break;
            case "Grande": valor = sabor.getGrande_valor(); break;
            case "Gigante": valor = sabor.getGigante_valor(); break;
            case "Familia": valor = sabor.getFamilia_valor(); break;
            case "Extra": valor = sabor.getExtra_valor(); break;
            case "Customizada": valor = sabor.getCustomizada_valor(); break;
            case "Customizada 1": valor = sabor.getCustomizada1_valor(); break;
            case "Customizada 2": valor = sabor.getCustomizada2_valor(); break;
            case "Customizada 3": valor = sabor.getCustomizada3_valor(); break;
            case "Customizada 4": valor = sabor.getCustomizada4_valor(); break;
            default: valor = null;
        }
        return valor == null ? BigDecimal.ZERO : valor;
    }

}
