package com.obdanix.service;

import com.google.gson.JsonObject;
import com.obdanix.ECF.model.Caixa;
import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.ECF.model.Usuario;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.HttpUtil;
import com.obdanix.paf.util.OUtils;

import java.util.Date;
import java.util.List;

import org.sql2o.Connection;

/**
 * Queries and notifications about the cash register.
 */
public class CaixaService {

    /**
     * Name of the user who opened the register; "" when unknown.
     */
    public static String responsavelCaixa(Caixa caixa) {
        if (caixa == null) {
            return "";
        }
        Usuario usuario = caixa.getResponsavel();
        if (usuario == null && caixa.getId_usuario() != null) {
            usuario = SessaoController.defaultDao.usuarioService.getByID(caixa.getId_usuario(), new Usuario());
        }
        return usuario == null || usuario.getNome() == null ? "" : usuario.getNome();
    }

    /**
     * Every movement of the register, oldest first.
     */
    public static List<Caixa_item> itensCaixa(Caixa caixa) {
        try (Connection con = SessaoController.getCon()) {
            return con.createQuery("select * from caixa_item where id_caixa = :id order by id_caixa_item")
                    .addParameter("id", caixa.getId_caixa())
                    .throwOnMappingFailure(false)
                    .executeAndFetch(Caixa_item.class);
        }
    }

    /**
     * When the company has the Oracle integration on, tells the integration (at the parameter's
     * url_servicos_requisicao) that the register was closed: company CNPJ, event and time.
     */
    public void notifyOracleIntegration() {
        if (!SessaoController.parametroEmpresaLogado.getAtivar_integracao_oracle()) {
            return;
        }
        String url = SessaoController.parametroEmpresaLogado.getUrl_servicos_requisicao();
        if (url == null || url.trim().isEmpty()) {
            throw new IllegalStateException("URL da integração Oracle não configurada (url_servicos_requisicao)");
        }
        JsonObject json = new JsonObject();
        json.addProperty("cnpj", SessaoController.empresaLogada.getCnpj());
        json.addProperty("evento", "FECHAMENTO_CAIXA");
        json.addProperty("data", OUtils.formataDataTimeSQL(new Date()));
        if (new HttpUtil().sendPost(url.trim(), json.toString()) == null) {
            throw new IllegalStateException("Integração Oracle não respondeu em " + url);
        }
    }

}
