/*
 * Carries the user-code response that OAuthService.getUserCode builds from JSON with Gson. Gson
 * fills these fields by their exact names, so renaming a field stops the matching JSON key from
 * being read.
 */
package com.welsalix.ifood.model;

public class UserCode {
    private String userCode;
    private String authorizationCodeVerifier;
    private String verificationUrl;
    private String verificationUrlComplete;
    /**
     * Stays 0 when the response has no matching key, because an int field cannot be null.
     */
    private int expiresIn;

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    /**
     * The verifier paired with the user code, needed later to exchange an authorization code for a
     * token.
     */
    public String getAuthorizationCodeVerifier() {
        return authorizationCodeVerifier;
    }

    public void setAuthorizationCodeVerifier(String authorizationCodeVerifier) {
        this.authorizationCodeVerifier = authorizationCodeVerifier;
    }

    public String getVerificationUrl() {
        return verificationUrl;
    }

    public void setVerificationUrl(String verificationUrl) {
        this.verificationUrl = verificationUrl;
    }

    public String getVerificationUrlComplete() {
        return verificationUrlComplete;
    }

    public void setVerificationUrlComplete(String verificationUrlComplete) {
        this.verificationUrlComplete = verificationUrlComplete;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }
}
