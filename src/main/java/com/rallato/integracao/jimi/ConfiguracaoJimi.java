package com.rallato.integracao.jimi;

/**
 * Settings of the Jimi robot kept as JSON in empresa.configuracaoJimi: whether it is used, the
 * robot's address (host or host:port) and its access token.
 */
public class ConfiguracaoJimi {

    private Boolean ativo;
    private String ip;
    private String token;

    public Boolean getAtivo() {
        return ativo;
    }

    public String getIp() {
        return ip;
    }

    public String getToken() {
        return token;
    }
}
