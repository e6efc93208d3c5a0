package com.obdanix.paf.util;

import com.obdanix.ECF.model.Contas_receber;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.controller.SessaoController;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

/**
 * Receivables for orders paid through delivery apps.
 */
public class AppQuitacaoUtil {

    /**
     * Records, and returns with its id, the receivable the app owes for valor paid on pedido: in
     * the name of the form's client, due after the form's prazo_aplicativo days, with the app fee
     * (taxa_aplicativo percent of valor) as its discount.
     */
    public static Contas_receber gerarContasReceberApp(Forma_quitacao forma, BigDecimal valor, Pedido pedido) {
        Contas_receber cr = new Contas_receber();
        cr.setId_cliente(forma.getId_cliente());
        cr.setId_empresa(SessaoController.parametrosLocais.getEmpresaPrincipal());
        cr.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
        cr.setId_plano_contas(forma.getId_plano_contas());
        cr.setId_pedido(pedido.getId_pedido());
        cr.setDt_documento(new Date());
        cr.setDt_lancamento(new Date());
        cr.setDt_vencimento(OUtils.addDia(new Date(), forma.getPrazo_aplicativo()));
        cr.setValor(valor);
        cr.setDesconto(valor.multiply(forma.getTaxa_aplicativo()).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP));
        cr.setMulta(BigDecimal.ZERO);
        cr.setParcela(1);
        cr.setTotal_parcelas(1);
        cr.setParcelado(false);
        cr.setSituacao("Aberto");
        cr.setNum_docto(pedido.getId_pedido().toString());
        cr.setObservacao("Recebimento " + forma.getDescricao() + " do pedido " + pedido.getId_pedido()
                + " lançado no dia " + OUtils.formataData(new Date()) + " pelo caixa " + SessaoController.usuarioCorrente.getNome());
        return SessaoController.defaultDao.contasReceberService.insert(cr);
    }

}
