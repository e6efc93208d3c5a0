/*
 * Holds two Double amounts, with accessors and equality generated by Lombok.
 */
package com.rallato.integracao.ifood.dto;

import lombok.Data;

@Data
public class Sponsor {
    private Double IFOOD;
    private Double MERCHANT;
}
