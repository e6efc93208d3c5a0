package com.obdanix.pojo;

import com.welsalix.ifood.model.Events;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Acknowledgment entry sent back to iFood for a polled event: the body of the acknowledgment call
 * is the list of these, one per event id.
 */
public class AckIfood {

    private String id;

    public AckIfood() {
    }

    public AckIfood(String id) {
        this.id = id;
    }

    /**
     * One entry for each event received.
     */
    public List<AckIfood> processarLista(List<Events> eventos) {
        return eventos.stream().map(e -> new AckIfood(e.getId())).collect(Collectors.toList());
    }
}
