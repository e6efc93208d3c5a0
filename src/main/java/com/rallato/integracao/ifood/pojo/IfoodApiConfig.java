package com.rallato.integracao.ifood.pojo;

/**
 * iFood settings kept as JSON in empresa.json_ifood: the API address, the credentials of the
 * password grant, the token it returns, and whether orders are confirmed without the operator.
 * base_url is kept as typed, ending in "/", since the service appends paths such as
 * "oauth/token" to it.
 */
public class IfoodApiConfig {

    private Boolean habilitado;
    private String base_url;
    private String username;
    private String password;
    private String access_token;
    private Boolean confirmarAutomatico;

    /**
     * A missing flag counts as disabled.
     */
    public Boolean getHabilitado() {
        return habilitado != null && habilitado;
    }

    public String getBase_url() {
        return base_url;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public Boolean getConfirmarAutomatico() {
        return confirmarAutomatico;
    }
}
