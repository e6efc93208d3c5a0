package com.obdanix.paf.util;

import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.model.Transacao_tef;
import com.obdanix.controller.SessaoController;
import com.rallato.cappta.RetornoAprovado;
import com.rallato.cappta.RetornoRecusado;
import com.rallato.elgin.impl.RetornoElgin;
import com.rallato.tef.RetornoTEF;

import javafx.scene.layout.Region;
import javafx.stage.Window;

import org.sql2o.Connection;

/**
 * TEF card transaction helpers.
 */
public class TefUtil {

    /**
     * Reverses a TEF card transaction through the session's TEF client and marks it cancelled in
     * transacao_tef. A Cappta setup asks for the TEF password; other setups cancel by date, NSU
     * and amount. Returns true when the operator approved the reversal, false when it was refused
     * or failed, and null when the user gave up (no password).
     */
    public static Boolean cancelaTef(Transacao_tef transacao, Region region, Window window) {
        if (SessaoController.tef == null) {
            MetreMessage.dialogAlert("TEF não está configurado neste terminal!", region, window);
            return false;
        }
        try {
            String tipoTef = SessaoController.iniTef == null ? null : SessaoController.iniTef.get("Configuracao", "tipoTef", String.class);
            if ("Cappta".equalsIgnoreCase(tipoTef)) {
                String senha = MetreMessage.dialogPassword("Informe a senha do TEF!", region);
                if (senha == null || senha.isEmpty()) {
                    return null;
                }
                RetornoTEF retorno = SessaoController.tef.cancelarPagamento(senha, transacao.getNumero_controle());
                if (retorno instanceof RetornoAprovado) {
                    marcarCancelada(transacao);
                    return true;
                } else if (retorno instanceof RetornoRecusado) {
                    MetreMessage.dialogAlert("Transação não cancelada pelo motivo\n" + ((RetornoRecusado) retorno).getMotivo(), region, window);
                } else {
                    MetreMessage.dialogAlert("Motivo desconhecido pela operadora!", region, window);
                }
                return false;
            }
            RetornoTEF retorno = SessaoController.tef.cancelarPagamento(transacao.getData_autorizacao(), transacao.getNsu_tef(), transacao.getValor());
            if (retorno instanceof RetornoElgin && Boolean.TRUE.equals(((RetornoElgin) retorno).getCancelado())) {
                marcarCancelada(transacao);
                return true;
            }
            MetreMessage.dialogAlert("Transação não foi cancelada!", region, window);
            return false;
        } catch (Exception e) {
            LogUtils.error(e);
            MetreMessage.dialogAlert("Erro ao cancelar a transação TEF!\n" + e.getMessage(), region, window);
            return false;
        }
    }

    private static void marcarCancelada(Transacao_tef transacao) {
        try (Connection con = SessaoController.getCon()) {
            con.createQuery("update transacao_tef set data_cancelamento = now(), cancelado = 1 where id_transacao_tef = :id")
                    .addParameter("id", transacao.getId_transacao_tef())
                    .executeUpdate();
        }
    }

}
