/*
 * Lombok's @Data generates getters, setters, equals, hashCode and toString for these fields and
 * for the nested Coordinates. Its Double latitude and longitude stay null when absent.
 */
package com.rallato.integracao.ifood.dto;

import lombok.Data;

/**
 * Where an iFood order is delivered.
 */
@Data
public class DeliveryAddress {
    private String streetName;
    private String streetNumber;
    private String complement;
    private String neighborhood;
    private String city;
    private String state;
    private String postalCode;
    private String reference;
    private Coordinates coordinates;

    @Data
    public static class Coordinates {
        private Double latitude;
        private Double longitude;
    }
}
