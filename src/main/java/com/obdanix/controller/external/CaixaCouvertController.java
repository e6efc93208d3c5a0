/*
 * Dialog for adjusting the cover charge of the order being closed by the account-closing screen,
 * whose static reference must be set before loading. initialize derives a per-person cover value
 * from the order's couvert and number of people. Adding or removing a person moves the couvert and
 * the order total by that value, and removing the cover zeroes it. Every change is merged to the
 * order and its table at once, so confirmar only re-persists the order, updates the shared
 * references and refreshes the account labels.
 */
package com.obdanix.controller.external;

import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.controller.FechamentoContaController;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

public class CaixaCouvertController implements Initializable {

    @FXML
    private TextField iptNumeroPessoas;
    @FXML
    private Label lblTotalEmCouvert;
    @FXML
    private Label lblValorCouvert;
    public static FechamentoContaController contaController;
    public Mesa mesa;
    public Pedido pedido;
    /**
     * Stays zero when the order has no couvert, so adding or removing people then changes only the
     * head count.
     */
    public BigDecimal valorDoCouvert = new BigDecimal(BigInteger.ZERO);

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        this.mesa = contaController.mesaReceber;
        this.pedido = contaController.pedido;

        if (pedido.getCouvert().doubleValue() > 0) {
            // Per-person value, e.g. a couvert of 30.00 for 3 people gives 10.00.
            valorDoCouvert = pedido.getCouvert().divide(new BigDecimal(pedido.getNumero_pessoas()));
        }
        reloadScene();
    }

    private void reloadScene() {
        iptNumeroPessoas.setText(pedido.getNumero_pessoas().toString());
        lblValorCouvert.setText(OUtils.formataParaMoeda(valorDoCouvert));
        // The total shown is recomputed as per-person value times people, not read from the
        // order's couvert.
        lblTotalEmCouvert.setText(OUtils.formataParaMoeda(valorDoCouvert.multiply(new BigDecimal(pedido.getNumero_pessoas()))));
    }

    @FXML
    private void removerCouvert(ActionEvent event) {
        // Runs before the local couvert is zeroed because the SQL subtracts its current value from
        // the stored total; it only runs when tipoSistema is exactly "Produção" and the order has
        // a num_pedido.
        if (pedido.getNum_pedido() != null && SessaoController.tipoSistema.equals("Produção")) {
            SessaoController.defaultDao.pedidoService.CustomMerge("update mydata.pedido p set p.couvert = 0, p.couvert_removido = 1, p.total_pedido = (p.total_pedido -" + pedido.getCouvert() + ") where id_pedido = " + pedido.getNum_pedido());
        }
        // The total must be reduced before couvert is set to zero, or nothing would be subtracted.
        pedido.setTotal_pedido(pedido.getTotal_pedido().subtract(pedido.getCouvert()));
        pedido.setCouvert(BigDecimal.ZERO);
        pedido.setCouvert_removido(Boolean.TRUE);
        SessaoController.defaultDao.pedidoService.merge(pedido);
        mesa.setValor_total(pedido.getTotal_pedido());
        SessaoController.defaultDao.mesaService.merge(mesa);
        lblTotalEmCouvert.setText(OUtils.formataParaMoeda(BigDecimal.ZERO));
        contaController.loadLabels();
        Modulo.fecharJanela(lblTotalEmCouvert.getScene());
    }

    @FXML
    private void adicionarPessoa(ActionEvent event) {
        // E.g. 4 people at 10.00 become 5, couvert becomes 50.00 and the total rises by 10.00;
        // couvert_removido is also cleared.
        Integer resultado = pedido.getNumero_pessoas() + 1;
        pedido.setNumero_pessoas(resultado);
        pedido.setCouvert(valorDoCouvert.multiply(new BigDecimal(resultado)));
        pedido.setTotal_pedido(pedido.getTotal_pedido().add(valorDoCouvert));
        pedido.setCouvert_removido(Boolean.FALSE);
        mesa.setValor_total(pedido.getTotal_pedido());
        SessaoController.defaultDao.mesaService.merge(mesa);
        SessaoController.defaultDao.pedidoService.merge(pedido);
        reloadScene();
    }

    @FXML
    private void removerPessoa(ActionEvent event) {
        Integer totalPessoa = pedido.getNumero_pessoas();
        // E.g. 4 people at 10.00 become 3, couvert becomes 30.00 and the total drops by 10.00.
        Integer resultado = totalPessoa - 1;
        pedido.setNumero_pessoas(resultado);
        pedido.setCouvert(valorDoCouvert.multiply(new BigDecimal(resultado)));
        pedido.setTotal_pedido(pedido.getTotal_pedido().subtract(valorDoCouvert));
        SessaoController.defaultDao.pedidoService.merge(pedido);
        mesa.setValor_total(pedido.getTotal_pedido());
        SessaoController.defaultDao.mesaService.merge(mesa);
        reloadScene();
    }

    @FXML
    private void cancelar(ActionEvent event) {
        Modulo.fecharJanela(iptNumeroPessoas.getScene());
    }

    @FXML
    private void confirmar(ActionEvent event) {
        // The session and account controller are pointed at this order before it is merged again
        // and the labels are refreshed.
        SessaoController.pedidoCorrente = this.pedido;
        contaController.pedido = pedido;

        SessaoController.defaultDao.pedidoService.merge(pedido);
        contaController.loadLabels();

        Modulo.fecharJanela(iptNumeroPessoas.getScene());
    }

}
