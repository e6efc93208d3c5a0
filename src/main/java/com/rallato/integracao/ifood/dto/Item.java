package com.rallato.integracao.ifood.dto;

import java.util.List;

import lombok.Data;

/**
 * An item of an iFood order; subItems are its additions and pizza flavours. externalCode is the
 * code registered for it in the store's catalogue.
 */
@Data
public class Item {
    private String name;
    private Integer quantity;
    private Float price;
    private Float subItemsPrice;
    private Float totalPrice;
    private Float discount;
    private Float addition;
    private String externalCode;
    private String observations;
    private List<Item> subItems;
}
