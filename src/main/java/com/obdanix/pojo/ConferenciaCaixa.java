package com.obdanix.pojo;

import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.OUtils;

import java.math.BigDecimal;
import javafx.scene.control.TextField;

/**
 * Row of the cash check: the amount the system expects for a payment form (formatted as money),
 * the field the operator types the counted amount in and the difference.
 */
public class ConferenciaCaixa {

    private Integer id_forma;
    private String forma;
    private String valorCaixa;
    private TextField valorConferido;
    private BigDecimal valorDiferenca;

    public ConferenciaCaixa(Integer id_forma, String forma, BigDecimal valorCaixa) {
        this.id_forma = id_forma;
        this.forma = forma;
        this.valorCaixa = OUtils.formataParaMoeda(valorCaixa);
        this.valorDiferenca = BigDecimal.ZERO;
    }

    /**
     * Description of the payment form with the given id.
     */
    public static String getForma(Integer id_forma) {
        Forma_quitacao forma = SessaoController.defaultDao.formasQuitacaoService.getByID(id_forma, new Forma_quitacao());
        return forma == null ? "" : forma.getDescricao();
    }

    public Integer getId_forma() {
        return id_forma;
    }

    public String getForma() {
        return forma;
    }

    public String getValorCaixa() {
        return valorCaixa;
    }

    public TextField getValorConferido() {
        return valorConferido;
    }

    public void setValorConferido(TextField valorConferido) {
        this.valorConferido = valorConferido;
    }

    public BigDecimal getValorDiferenca() {
        return valorDiferenca;
    }

    public void setValorDiferenca(BigDecimal valorDiferenca) {
        this.valorDiferenca = valorDiferenca;
    }
}
