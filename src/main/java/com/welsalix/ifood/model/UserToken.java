package com.welsalix.ifood.model;

/**
 * Token returned by the authentication endpoint; expiresIn is in seconds.
 */
public class UserToken {

    private String accessToken;
    private String refreshToken;
    private Integer expiresIn;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public Integer getExpiresIn() {
        return expiresIn;
    }
}
