/*
 * Holds five cancellation details as strings, each with a plain getter and setter and no
 * validation.
 */
package com.welsalix.ifood.model;

public class EventMetadata {
    // CANCEL
    private String CANCEL_STAGE;
    private String CANCEL_CODE;
    private String CANCEL_ORIGIN;
    private String CANCEL_USER;
    private String CANCEL_REASON;

    /**
     * Each getter returns null until the matching setter has run, because the fields have no
     * initial values.
     */
    public String getCANCEL_STAGE() {
        return CANCEL_STAGE;
    }

    public String getCANCEL_CODE() {
        return CANCEL_CODE;
    }

    public String getCANCEL_ORIGIN() {
        return CANCEL_ORIGIN;
    }

    public String getCANCEL_USER() {
        return CANCEL_USER;
    }

    public String getCANCEL_REASON() {
        return CANCEL_REASON;
    }

    /**
     * Setters accept any value, including null or empty strings, and overwrite the previous value.
     */
    public void setCANCEL_STAGE(String CANCEL_STAGE) {
        this.CANCEL_STAGE = CANCEL_STAGE;
    }

    public void setCANCEL_CODE(String CANCEL_CODE) {
        this.CANCEL_CODE = CANCEL_CODE;
    }

    public void setCANCEL_ORIGIN(String CANCEL_ORIGIN) {
        this.CANCEL_ORIGIN = CANCEL_ORIGIN;
    }

    public void setCANCEL_USER(String CANCEL_USER) {
        this.CANCEL_USER = CANCEL_USER;
    }

    public void setCANCEL_REASON(String CANCEL_REASON) {
        this.CANCEL_REASON = CANCEL_REASON;
    }
}
