/*
 * Holds one order's data as plain mutable fields, with Lombok @Data generating accessors, equals,
 * hashCode and toString over every field.
 */
package com.rallato.integracao.ifood.dto;

import java.util.List;

import lombok.Data;

@Data
public class Order {

    private String id;
    private String reference;
    private String shortReference;
    private String createdAt;
    /**
     * Wrapper types such as Boolean, Float and Integer can hold null when a value is unset, unlike
     * primitives.
     */
    private Boolean scheduled;
    private Merchant merchant;
    private List<Payment> payments;
    private Customer customer;
    private List<Item> items;
    private Float subTotal;
    private Float totalPrice;
    private Float deliveryFee;
    private DeliveryAddress deliveryAddress;
    private String deliveryDateTime;
    private String preparationStartDateTime;
    private Localizer localizer;
    private Integer preparationTimeInSeconds;
    private Boolean isTest;
    private DeliveryMethod deliveryMethod;
    private String type;
    private List<Benefit> benefits;
    private List<AdditionalFees> additionalFees;
}
