package com.rallato.integracao.ifood.dto;

import lombok.Data;

/**
 * The store an iFood order belongs to.
 */
@Data
public class Merchant {
    private String id;
    private String name;
}
