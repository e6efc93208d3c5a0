package com.welsalix.ifood.model;

/**
 * Availability of a store as returned by the merchant status endpoint; when the store is closed,
 * message.subtitle tells why.
 */
public class MerchantStatus {

    private Boolean available;
    private Message message;

    public Boolean getAvailable() {
        return available;
    }

    public Message getMessage() {
        return message;
    }

    public static class Message {

        private String subtitle;

        public String getSubtitle() {
            return subtitle;
        }
    }
}
