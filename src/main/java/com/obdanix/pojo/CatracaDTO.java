package com.obdanix.pojo;

/**
 * Turnstile registered in the company's configuration (JSON), with its address and whether it is
 * connected.
 */
public class CatracaDTO {

    private String ip;
    private Integer port;
    private boolean conectada;

    public String getIp() {
        return ip;
    }

    public Integer getPort() {
        return port;
    }

    public boolean isConectada() {
        return conectada;
    }
}
