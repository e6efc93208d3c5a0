/*
 * Holds PayGo settings that are read at construction: the base URL, chosen by the dev environment
 * variable; the integration key, read from the parametro table; and the terminal and active flag,
 * read from SessaoController.configuracaoTEF.
 */
package com.rallato.paygo;

import com.obdanix.controller.SessaoController;

public class PayGoConfig {

    String url = "https://api.controlpay.com.br/";
    String chave;
    int terminal;
    Boolean ativo;


    public PayGoConfig() {
        // Only the value "true", in any case, switches to the sandbox URL; an unset or different
        // value keeps the production URL.
        if (System.getenv("dev") != null && System.getenv("dev").equalsIgnoreCase("true")){
            this.url = "https://sandbox.controlpay.com.br/webapi/";
        }
        this.chave = buscarChave();
        this.terminal = SessaoController.configuracaoTEF.getTerminalPayGO();
        this.ativo = SessaoController.configuracaoTEF.getIntegracaoPayGo();
    }

    private String buscarChave() {
        try {
            return SessaoController.defaultDao.parametroService.CustomQueryString("select codigo_global_integracao_paygo from parametro");
        } catch (NullPointerException e) {
            throw new RuntimeException(e);
        }
    }

    public String getUrl() {
        return url;
    }

    public String getChave() {
        return chave;
    }

    public void setChave(String chave) {
        this.chave = chave;
    }

    public int getTerminal() {
        return terminal;
    }

    public void setTerminal(int terminal) {
        this.terminal = terminal;
    }

    public Boolean getAtivo() {
        return ativo;
    }

    public void setAtivo(Boolean ativo) {
        this.ativo = ativo;
    }
}
