/*
 * Holds an OAuth access token with its refresh token and type, and turns the lifetime in seconds
 * into an absolute expiry Date measured from the moment the lifetime is set or read.
 */
package com.welsalix.keeta.model;

import java.util.Calendar;
import java.util.Date;

/**
 * Token de autenticação Keeta (OAuth 2.0)
 */
public class UserToken {
    private String accessToken;
    private String refreshToken;
    private String type;
    private int expiresIn;
    private Date expiereAt;

    /**
     * Starts false and changes only through its setter; nothing here compares expiereAt with the
     * clock.
     */
    private Boolean expirado = false;

    
    /**
     * Reading the lifetime also resets expiereAt to now plus expiresIn, so the expiry moves on
     * each call: 7200 read at 10:00 gives 12:00, and read again at 10:30 gives 12:30.
     */
    public int getExpiresIn() {
        setExpiereAt(calcularDataExpiracao(expiresIn));
        return expiresIn;
    }
    
    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
        this.setExpiereAt(calcularDataExpiracao(expiresIn));
    }


    private static Date calcularDataExpiracao(int expiresInSegundos) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, expiresInSegundos);
        return calendar.getTime();
    }

    public Date getExpiereAt() {
        // Filled lazily only for a positive lifetime; with expiresIn of 0 and no date set, this
        // returns null.
        if (expiereAt == null && expiresIn > 0) {
            expiereAt = calcularDataExpiracao(expiresIn);
        }
        return expiereAt;
    }
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
    public String getAccessToken() {
        return accessToken;
    }
    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
    public String getRefreshToken() {
        return refreshToken;
    }
    public void setType(String type) {
        this.type = type;
    }
    public String getType() {
        return type;
    }
    public void setExpiereAt(Date expiereAt) {
        this.expiereAt = expiereAt;
    }

    public void setExpirado(Boolean expirado) {
        this.expirado = expirado;
    }
    public Boolean getExpirado() {
        return expirado;
    }
}
