package com.rallato.integracao.ifood.dto;

import lombok.Data;

/**
 * An event of the iFood polling. code is the order's new state (e.g. "PLACED", "CANCELLED") and
 * correlationId the order it refers to; id is what the acknowledgment sends back.
 */
@Data
public class Event {
    private String id;
    private String code;
    private String correlationId;
    private String createdAt;
}
