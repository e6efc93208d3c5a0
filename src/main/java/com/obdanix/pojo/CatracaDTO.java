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

    public void setIp(String ip) {
        this.ip = ip;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public boolean isConectada() {
        return conectada;
    }

    public void setConectada(boolean conectada) {
        this.conectada = conectada;
    }
}
