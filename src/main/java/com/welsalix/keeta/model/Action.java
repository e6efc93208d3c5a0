package com.welsalix.keeta.model;

public enum Action {
    /** Confirmar pedido */
    CONFIRM,
    
    /** Iniciar preparação do pedido */
    START_PREPARATION,
    
    /** Marcar pedido como pronto para coleta */
    READY_PICKUP,
    
    /** Despachar pedido */
    DISPATCH,
    
    /** Marcar pedido como coletado */
    PICKED_UP,
    
    /** Marcar pedido como entregue */
    DELIVERED,
    
    /** Concluir pedido */
    CONCLUDED,
    
    /** Solicitar cancelamento */
    REQUEST_CANCEL,
    
    /** Aceitar cancelamento */
    ACCEPT_CANCEL,
    
       
    /** Aceitar reembolso */
    ACCEPT_REFUND,
    
    /** Rejeitar reembolso */
    REJECT_REFUND;
    
    /**
     * Converte nome da ação para enum Action
     */
    public static Action byName(String name) {
        if (name == null) {
            return null;
        }
        try {
            // toUpperCase() lets any casing match, so "confirm" resolves to CONFIRM; an unknown
            // name makes valueOf throw, which is turned into null.
            return Action.valueOf(name.toUpperCase());
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Retorna a URL do endpoint da API Keeta para esta ação
     */
    public String getURL(Action action) {
        // The argument is what gets mapped, not this constant, so X.getURL(Y) returns Y's path. A
        // null argument, or a constant added without its own branch, falls through to the empty
        // string.
        if (action == CONFIRM) {
            return "/confirm";
        }
        if (action == START_PREPARATION) {
            return "/preparing";
        }
        if (action == READY_PICKUP) {
            return "/readyForPickup";
        }
        if (action == DISPATCH) {
            return "/dispatch";
        }
        if (action == PICKED_UP) {
            return "/pickedUp";
        }
        if (action == DELIVERED) {
            return "/delivered";
        }
        if (action == CONCLUDED) {
            return "/conclude";
        }
        if (action == REQUEST_CANCEL) {
            return "/requestCancellation";
        }
        if (action == ACCEPT_CANCEL) {
            return "/acceptCancellation";
        }
        if (action == ACCEPT_REFUND) {
            return "/acceptRefund";
        }
        if (action == REJECT_REFUND) {
            return "/rejectRefund";
        }
        return "";
    }
}
