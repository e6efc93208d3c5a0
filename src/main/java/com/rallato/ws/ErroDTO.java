package com.rallato.ws;

import com.google.gson.Gson;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.OUtils;

/**
 * An error report of this company sent to the management web service. send never throws: a
 * report that cannot be delivered is only logged.
 */
public class ErroDTO {

    private String cnpj;
    private String erro;

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }

    public void setErro(String erro) {
        this.erro = erro;
    }

    public void send() {
        try {
            String url = SessaoController.parametroEmpresaLogado.getUrl_webservice_gestao() + "/services/erro";
            OUtils.POST(url, OUtils.removeAcentos(new Gson().toJson(this)));
        } catch (Exception e) {
            System.err.println("Não foi possível enviar o erro ao serviço de gestão");
            e.printStackTrace();
        }
    }
}
