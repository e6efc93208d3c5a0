package com.rallato.integracao.jimi.config;

/**
 * Where the Jimi robot answers and the token it requires.
 */
public class Auth {

    private final String ip;
    private final String token;

    public Auth(String ip, String token) {
        this.ip = ip;
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    /**
     * The address with "http://" added when it has no scheme and without a trailing "/".
     */
    public String getBaseUrl() {
        String base = ip.trim();
        if (!base.startsWith("http://") && !base.startsWith("https://")) {
            base = "http://" + base;
        }
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }
}
