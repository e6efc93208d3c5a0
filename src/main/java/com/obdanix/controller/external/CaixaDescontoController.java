/*
 * Lets the cashier apply or remove a discount on the order held by the static contaController,
 * entered either as a money amount or as a percentage of the open balance. Each change in either
 * field runs calcular, which turns the entry into a money amount in valorDoDesconto and refreshes
 * the preview labels. confirmarDesconto checks that amount against the balance and the company's
 * maximum percentage, then writes an audit record and saves the order. contaController must be
 * assigned before this controller is constructed, because several field initializers read its
 * order. Confirming and removing both end by re-running contaController.init and closing the
 * window.
 */
package com.obdanix.controller.external;

import com.rallato.services.IntegracoesServices;
import com.obdanix.ECF.db.SqlMap;
import com.obdanix.ECF.model.Auditoria;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.components.Teclado;
import com.obdanix.conexao.Conexao;
import com.obdanix.controller.FechamentoContaController;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.service.PedidoService;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.URL;
import java.util.Date;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

public class CaixaDescontoController implements Initializable {

    /**
     * Upper limit for the discount in money, set in initialize as the company's maximum percentage
     * of valorDocumento.
     */
    private BigDecimal valorPermitido;
    /**
     * Queried when the controller is constructed; field initializers run before initialize, so
     * contaController.pedido must already be set by then.
     */
    private final BigDecimal totalProdutos = SessaoController.defaultDao.pedidoItemService
            .CustomQueryBigdecimal("select sum(total) from pedido_item where id_pedido =" + contaController.pedido.getId_pedido());
    private final BigDecimal taxaServico = SessaoController.defaultDao.pedidoItemService
            .CustomQueryBigdecimal("select sum(taxa_servico_valor) from pedido_item where id_pedido =" + contaController.pedido.getId_pedido());

    /**
     * Open balance, the order total minus what has already been received; e.g. a total of 120.00
     * with 20.00 received gives 100.00, the base for both the preview and the percentage.
     */
    private final BigDecimal valorDocumento = contaController.pedido.getTotal_pedido().subtract(contaController.pedido.getValor_recebido());

    /**
     * Discount already stored on the order when the window opened.
     */
    private final BigDecimal valordesconto = contaController.pedido.getDesconto();
    /**
     * Entry mode: "D" for a money amount, "C" for a percentage; mudarSituacao toggles it and
     * calcular branches on it.
     */
    private String situacaoCorrente;

    @FXML
    private Button btnCancelar;
    @FXML
    private Button btnConfirmar;
    @FXML
    private TextField iptDescontoDinheiro;
    @FXML
    private TextField iptDescontoPercentual;
    @FXML
    private Text lblTotalDesconto;
    @FXML
    private Text lblTotalPedido;
    @FXML
    private Text lvlNovoValor;
    @FXML
    private GridPane gridDinheiro;
    @FXML
    private GridPane gridPercentual;
    @FXML
    private Button btnSituacao;
    @FXML
    private GridPane gridPrincipal;
    @FXML
    private VBox boxTotal;
    @FXML
    private AnchorPane teclado;
    /**
     * Must be set by the caller before this window is loaded; every calculation and save works on
     * its pedido and mesaReceber.
     */
    public static FechamentoContaController contaController;
    /**
     * Discount in money for the current entry, kept current by calcular; in percentage mode it
     * holds the converted amount, not the percentage.
     */
    private BigDecimal valorDoDesconto;
    @FXML
    private Text lblDescontoPermitido;

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        btnConfirmar.setDisable(false);
        situacaoCorrente = "D";
        MaskFieldUtil.monetaryField(iptDescontoDinheiro);
        MaskFieldUtil.monetaryField(iptDescontoPercentual);
        lblTotalPedido.setText(OUtils.formataParaMoeda(valorDocumento));
        teclado.getChildren().add(new Teclado(2, 108, 87.0));

        // Rebuilds the grid with only the money-entry row, so the percentage grid stays hidden
        // until mudarSituacao swaps it in.
        gridPrincipal.getChildren().clear();
        gridPrincipal.add(btnSituacao, 0, 0);
        gridPrincipal.add(gridDinheiro, 0, 1);
        gridPrincipal.add(boxTotal, 0, 4);
        lblDescontoPermitido.setText(SessaoController.parametroEmpresaLogado.getDesconto_maximo_percentual() + "%");
        // Limit in money: a balance of 150.00 with a maximum of 10 gives 1500.00 / 100 = 15.00;
        // the division keeps the product's scale and rounds half up.
        valorPermitido = (valorDocumento.multiply(SessaoController.parametroEmpresaLogado.getDesconto_maximo_percentual()).divide(new BigDecimal(100), RoundingMode.HALF_UP));
        // Starts at zero so an untouched form carries a zero discount.
        valorDoDesconto = new BigDecimal(BigInteger.ZERO);
        iptDescontoDinheiro.requestFocus();

        // Focus is requested again after the current event is handled, because the first request
        // can happen before the window is showing.
        Platform.runLater(() -> {
            iptDescontoDinheiro.requestFocus();
        });

        iptDescontoDinheiro.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
            // Drops a leading zero that is not part of a decimal such as "0,50", e.g. "012"
            // becomes "12", while two characters like "05" stay. The setText fires this listener
            // again; the nested pass stops because the text no longer starts with zero, and
            // calcular runs on each pass.
            if (!iptDescontoDinheiro.getText().startsWith("0,") && iptDescontoDinheiro.getText().startsWith("0") && iptDescontoDinheiro.getText().length() > 2) {
                iptDescontoDinheiro.setText(iptDescontoDinheiro.getText().substring(1, iptDescontoDinheiro.getText().length()));
            }
            calcular();
        });

        // Same leading-zero trimming for the percentage field.
        iptDescontoPercentual.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
            if (!iptDescontoPercentual.getText().startsWith("0,") && iptDescontoPercentual.getText().startsWith("0") && iptDescontoPercentual.getText().length() > 2) {
                iptDescontoPercentual.setText(iptDescontoPercentual.getText().substring(1, iptDescontoPercentual.getText().length()));
                System.out.println("IPTDESCONTO " + iptDescontoPercentual.getText());
            }
            calcular();
        });
    }

    @FXML
    private void cancelar(ActionEvent event) {
        Modulo.fecharJanela(btnCancelar.getScene());
    }

    @FXML
    private void confirmar(ActionEvent event) {
        confirmarDesconto();
    }

    /**
     * Validates valorDoDesconto and applies it to the order. The amount replaces the stored
     * desconto rather than adding to it, while total_pedido is reduced by the new amount.
     */
    public void confirmarDesconto() {
        BigDecimal totalDescontado = valorDoDesconto;
        // Rejects a discount that would bring the total down to what was already received; e.g. a
        // total of 100.00 with 40.00 received refuses 60.00 or more, since the balance would reach
        // zero.
        if ((contaController.pedido.getTotal_pedido().subtract(totalDescontado).doubleValue()) <= contaController.pedido.getValor_recebido().doubleValue()) {
            MetreMessage.dialogAlert("Não é possível dar desconto deste valor, porque finalizará o pedido", null, btnConfirmar.getScene().getWindow());
            return;
        }
        // Compared in money, so in percentage mode the converted amount is what is checked against
        // valorPermitido.
        if (totalDescontado.doubleValue() > valorPermitido.doubleValue()) {
            MetreMessage.dialogAlert("O desconto máximo permitido é de " + OUtils.formataParaMoeda(valorPermitido), null, btnConfirmar.getScene().getWindow());
            return;
        }

        // The audit record is written before the order changes and names the order, the table
        // number and the amount granted.
        Auditoria auditoria = new Auditoria();
        auditoria.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
        auditoria.setData(new Date());
        auditoria.setHora(new Date());
        auditoria.setDescricao("Conceder desconto no pedido " + contaController.pedido.getId_pedido() + " da conta " + contaController.mesaReceber.getNumero_mesa() + " . Valor concedido " + valorDoDesconto + ".");
        auditoria.setAcao("Desconto de Conta.");
        auditoria.setData_corrida(new Date());
        auditoria.setIp(SessaoController.ipMaquina);
        auditoria.setSession_id("Host: " + OUtils.getNamePC());
        SessaoController.defaultDao.auditoriaService.insert(auditoria);

        contaController.pedido.setDesconto(valorDoDesconto);
        contaController.pedido.setTotal_pedido(contaController.pedido.getTotal_pedido().subtract(valorDoDesconto));
        SessaoController.defaultDao.pedidoService.merge(contaController.pedido);
        // Keeps the session's current order in step with the saved one.
        SessaoController.pedidoCorrente = contaController.pedido;
        // Pushes the new values to the garcomPop integration only when the integration services
        // exist and that integration is enabled.
        if (SessaoController.integracoesServices != null) {
            if (IntegracoesServices.garcomPop != null && IntegracoesServices.garcomPop.getHabilitado()) {
                IntegracoesServices.garcomPop.autalizarValores(contaController.pedido);
            }
        }
        // For a table order, this reloads the order the table points to and copies its total onto
        // the table, so the table shows the discounted amount.
        if (contaController.pedido.getId_mesa() != null) {
            Pedido ped = PedidoService.getPedido(contaController.mesaReceber.getPedido_corrente());
            contaController.mesaReceber.setValor_total(ped.getTotal_pedido());
            SessaoController.defaultDao.mesaService.merge(contaController.mesaReceber);

            // In production, for orders with a num_pedido and when the company's dados_seguros
            // flag is set, the same desconto and total are written through the homologation
            // connection, which addresses that copy by num_pedido.
            if (SessaoController.tipoSistema.equals("Produção") && ped.getNum_pedido() != null && SessaoController.empresaLogada.getDados_seguros()) {
                SqlMap<Pedido> pedidoService = new SqlMap<>(new Pedido(), Conexao.getSql2oHomologacao());
                pedidoService.CustomMerge("update pedido  set desconto = " + ped.getDesconto() + ", total_pedido = " + ped.getTotal_pedido() + " where id_pedido = " + ped.getNum_pedido());
                pedidoService.CustomMerge("update mesa  set valor_total = " + ped.getTotal_pedido() + " where numero_mesa = " + ped.getNum_pedido());
            }

        }
        // Refreshes the calling screen before closing so that it shows the new totals.
        contaController.init();
        Modulo.fecharJanela(btnCancelar.getScene());
    }

    /**
     * Switches between money and percentage entry. The mode changes before the other field is
     * cleared, so the listener fired by the clearing runs calcular in the new mode.
     * valorDoDesconto is then reset to zero, so no amount from the previous mode reaches
     * confirmarDesconto.
     */
    @FXML
    private void mudarSituacao(ActionEvent event) {
        if (situacaoCorrente.equals("D")) {
            situacaoCorrente = "C";
            iptDescontoDinheiro.setText("");
            // The button text shows the mode now in use.
            btnSituacao.setText("EM PERCENTUAL (%)");
            gridPrincipal.getChildren().clear();
            gridPrincipal.add(btnSituacao, 0, 0);
            gridPrincipal.add(gridPercentual, 0, 1);
            gridPrincipal.add(boxTotal, 0, 4);
            valorDoDesconto = new BigDecimal(BigInteger.ZERO);
            iptDescontoPercentual.requestFocus();
        } else {
            situacaoCorrente = "D";
            btnSituacao.setText("EM DINHEIRO (R$)");
            iptDescontoPercentual.setText("");
            gridPrincipal.getChildren().clear();
            gridPrincipal.add(btnSituacao, 0, 0);
            gridPrincipal.add(gridDinheiro, 0, 1);
            gridPrincipal.add(boxTotal, 0, 4);
            valorDoDesconto = new BigDecimal(BigInteger.ZERO);
            iptDescontoDinheiro.requestFocus();
        }
    }

    /**
     * Turns the current entry into valorDoDesconto and updates the new-total and discount labels;
     * both text listeners call it on every change.
     */
    public void calcular() {
        if (situacaoCorrente.equals("D")) {
            // Money mode: the new total is the balance minus the entered amount.
            if (iptDescontoDinheiro.getText() != null) {
                valorDoDesconto = OUtils.moneyToBigDecimal(iptDescontoDinheiro.getText());
                lvlNovoValor.setText(OUtils.formataParaMoeda(valorDocumento.subtract(valorDoDesconto)));
                lblTotalDesconto.setText(OUtils.formataParaMoeda(valorDoDesconto));
            }

        } else {

            // Percentage mode ignores an empty field and leaves the last values in place.
            if (iptDescontoPercentual.getText() != null && !iptDescontoPercentual.getText().isEmpty()) {
                valorDoDesconto = OUtils.moneyToBigDecimal(iptDescontoPercentual.getText());
                // Discount in money, truncated to cents: 87.45 at 10 gives 8.745, cut to 8.74, for
                // a new total of 78.71.
                BigDecimal calc = valorDocumento.multiply(valorDoDesconto).divide(new BigDecimal(100), 2, BigDecimal.ROUND_DOWN);
                BigDecimal vDescontado = valorDocumento.subtract(calc);
                lvlNovoValor.setText(OUtils.formataParaMoeda(vDescontado));
                lblTotalDesconto.setText(OUtils.formataParaMoeda(calc));
                // Stores the money amount, not the percentage, so the checks in confirmarDesconto
                // work in currency.
                valorDoDesconto = valorDocumento.subtract(vDescontado);
            }
        }

    }

    /**
     * True for numeric-keypad digits and the comma; top-row digit keys are not included.
     */
    private Boolean eventoNumerico(KeyEvent event) {
        return event.getCode() == KeyCode.NUMPAD0 || event.getCode() == KeyCode.NUMPAD1 || event.getCode() == KeyCode.NUMPAD2 || event.getCode() == KeyCode.NUMPAD3 || event.getCode() == KeyCode.NUMPAD4 || event.getCode() == KeyCode.NUMPAD5
                || event.getCode() == KeyCode.NUMPAD6 || event.getCode() == KeyCode.NUMPAD7 || event.getCode() == KeyCode.NUMPAD8 || event.getCode() == KeyCode.NUMPAD9 || event.getCode() == KeyCode.COMMA;
    }

    /**
     * Clears the order's discount by rebuilding total_pedido from its parts instead of adding the
     * old discount back.
     */
    @FXML
    private void removerDesconto(ActionEvent event) {

        BigDecimal totalProdutos = SessaoController.defaultDao.produtoService.CustomQueryBigdecimal("select sum(pi.total) total from pedido_item pi where id_pedido = " + contaController.pedido.getId_pedido());
        BigDecimal recebido = contaController.pedido.getValor_recebido();
        BigDecimal acrescimo = contaController.pedido.getAcrescimo();
        BigDecimal taxaServico = SessaoController.defaultDao.produtoService.CustomQueryBigdecimal("select sum(pi.taxa_servico_valor) total from pedido_item pi where id_pedido = " + contaController.pedido.getId_pedido());
        BigDecimal taxaEntrega = contaController.pedido.getTaxa_entrega();
        BigDecimal couvert = contaController.pedido.getCouvert();

        // Items plus surcharge, service fee, delivery fee and cover charge, minus the amount
        // received; e.g. 100.00 in items, 10.00 service, 5.00 cover and 30.00 received give 85.00.
        BigDecimal total = totalProdutos.add(acrescimo).subtract(recebido).add(taxaServico).add(taxaEntrega).add(couvert);

        // Kept only for the audit description, which is written after the order and table are
        // saved.
        BigDecimal valorDescontoAntes = contaController.pedido.getDesconto();
        contaController.pedido.setDesconto(BigDecimal.ZERO);
        contaController.pedido.setTotal_pedido(total);
        SessaoController.pedidoCorrente = contaController.pedido;
        SessaoController.defaultDao.pedidoService.merge(contaController.pedido);

        // The table is saved with the same total, without the id_mesa check used in
        // confirmarDesconto.
        contaController.mesaReceber.setValor_total(total);
        SessaoController.defaultDao.mesaService.merge(contaController.mesaReceber);

        Auditoria auditoria = new Auditoria();
        auditoria.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
        auditoria.setData(new Date());
        auditoria.setHora(new Date());
        auditoria.setDescricao("Removendo o desconto no pedido " + contaController.pedido.getId_pedido() + " da conta " + contaController.mesaReceber.getNumero_mesa() + " . Desconto removido " + valorDescontoAntes + ".");
        auditoria.setAcao("Desconto de Conta.");
        auditoria.setData_corrida(new Date());
        auditoria.setIp(SessaoController.ipMaquina);
        auditoria.setSession_id("Host: " + OUtils.getNamePC());
        SessaoController.defaultDao.auditoriaService.insert(auditoria);

        // Mirrors the cleared discount to the homologation copy under the same conditions as
        // confirmarDesconto.
        if (SessaoController.tipoSistema.equals("Produção") && contaController.pedido.getNum_pedido() != null && SessaoController.empresaLogada.getDados_seguros()) {
            SqlMap<Pedido> pedidoService = new SqlMap<>(new Pedido(), Conexao.getSql2oHomologacao());

            pedidoService.CustomMerge("update pedido  set desconto = " + contaController.pedido.getDesconto() + ", total_pedido = " + contaController.pedido.getTotal_pedido()
                    + " where id_pedido = " + contaController.pedido.getNum_pedido());
            pedidoService.CustomMerge("update mesa  set valor_total = " + contaController.pedido.getTotal_pedido() + " where numero_mesa = " + contaController.pedido.getNum_pedido());
        }

        contaController.init();
        Modulo.fecharJanela(btnCancelar.getScene());
    }

    /**
     * Enter confirms a money discount only when the field has text and the confirm button is
     * enabled.
     */
    @FXML
    private void onEnterRS(KeyEvent event) {
        if (event.getCode() == KeyCode.ENTER) {
            if (!iptDescontoDinheiro.getText().isEmpty()) {
                if (!btnConfirmar.isDisable()) {
                    confirmarDesconto();
                }
            }
        }
    }

    /**
     * Same Enter handling for the percentage field.
     */
    @FXML
    private void onEnterPercent(KeyEvent event) {
        if (event.getCode() == KeyCode.ENTER) {
            if (!iptDescontoPercentual.getText().isEmpty()) {
                if (!btnConfirmar.isDisable()) {
                    confirmarDesconto();
                }
            }
        }
    }

}
