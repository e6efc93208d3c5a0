package com.obdanix.view;

import com.obdanix.controller.external.CaixaAcrescimoController;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.OUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Screen logic of the surcharge window: the surcharge is typed in money ("D") or as a percentage
 * of the open balance ("P"); each change recomputes the controller's acrescimo and the preview of
 * the new total.
 */
public class AcrescimoView {

    private final CaixaAcrescimoController controller;

    public AcrescimoView(CaixaAcrescimoController controller) {
        this.controller = controller;
        MaskFieldUtil.monetaryField(controller.iptAcrescimoDinheiro);
        MaskFieldUtil.monetaryField(controller.iptAcrescimoPercentual);
        controller.lblTotalPedido.setText(OUtils.formataParaMoeda(controller.valorPedido));
        controller.lblTotalDesconto.setText(OUtils.formataParaMoeda(BigDecimal.ZERO));
        controller.lvlNovoValor.setText(OUtils.formataParaMoeda(controller.valorPedido));
        mostrarModo();
        controller.iptAcrescimoDinheiro.textProperty().addListener((obs, antigo, novo) -> calcular());
        controller.iptAcrescimoPercentual.textProperty().addListener((obs, antigo, novo) -> calcular());
    }

    /**
     * Switches between money and percentage, clearing what was typed.
     */
    public void changeSituacao() {
        controller.situacaoCorrente = "D".equals(controller.situacaoCorrente) ? "P" : "D";
        controller.iptAcrescimoDinheiro.setText("");
        controller.iptAcrescimoPercentual.setText("");
        controller.acrescimo = BigDecimal.ZERO;
        mostrarModo();
        calcular();
    }

    private void mostrarModo() {
        boolean dinheiro = "D".equals(controller.situacaoCorrente);
        controller.btnSituacao.setText(dinheiro ? "EM DINHEIRO (R$)" : "EM PERCENTUAL (%)");
        controller.vBoxPreco.setVisible(dinheiro);
        controller.vBoxPreco.setManaged(dinheiro);
        controller.vBoxPercentual.setVisible(!dinheiro);
        controller.vBoxPercentual.setManaged(!dinheiro);
        if (dinheiro) {
            controller.iptAcrescimoDinheiro.requestFocus();
        } else {
            controller.iptAcrescimoPercentual.requestFocus();
        }
    }

    /**
     * acrescimo becomes the typed amount, or the percentage of valorPedido (rounded down to the
     * cent); the preview shows it and valorPedido plus it.
     */
    private void calcular() {
        if ("D".equals(controller.situacaoCorrente)) {
            controller.acrescimo = OUtils.moneyToBigDecimal(controller.iptAcrescimoDinheiro.getText());
        } else {
            BigDecimal percentual = OUtils.moneyToBigDecimal(controller.iptAcrescimoPercentual.getText());
            controller.acrescimo = controller.valorPedido.multiply(percentual).divide(new BigDecimal(100), 2, RoundingMode.DOWN);
        }
        controller.lblTotalDesconto.setText(OUtils.formataParaMoeda(controller.acrescimo));
        controller.lvlNovoValor.setText(OUtils.formataParaMoeda(controller.valorPedido.add(controller.acrescimo)));
    }

}
