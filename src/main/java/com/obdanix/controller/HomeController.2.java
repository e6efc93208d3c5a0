package com.obdanix.controller;

import com.rallato.services.IntegracoesServices;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.Util.Util;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.paf.util.FiscalUtil;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.pojo.PedidoStatus;
import com.obdanix.pojo.TipoTerminal;
import com.obdanix.service.PedidoService;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.stream.Collectors;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;

public class HomeController implements Initializable
{

    public GridPane panel = new GridPane();
    public ObservableList<Pedido_item> itensData = FXCollections.observableArrayList();
    @FXML
    public javafx.scene.control.TextField iptProduto;
    @FXML
    public javafx.scene.layout.VBox gridLabels;
    @FXML
    public javafx.scene.layout.Region region;
    @FXML
    public javafx.scene.control.Button btnDiminuirPessoa;
    @FXML
    public javafx.scene.control.Button btnAddPessoa;
    @FXML
    public javafx.scene.control.Button btnMenos;
    @FXML
    public javafx.scene.control.Button btnReceber;
    @FXML
    public javafx.scene.control.Button btnMesa;
    @FXML
    public Button btnGarcon;
    @FXML
    public javafx.scene.control.Button btnBuscarProduto;
    @FXML
    public javafx.scene.control.Button btnPessoa;
    @FXML
    public javafx.scene.control.Button btnRegistrar;
    @FXML
    public Button btnFecharConta;
    @FXML
    public Button btnCombo;
    @FXML
    public Button btnPizzaria;
    @FXML
    public Button btnCancelar;
    @FXML
    public javafx.scene.layout.HBox gridDescPromocional;
    @FXML
    public javafx.scene.layout.HBox gridRecebidos;
    @FXML
    public javafx.scene.layout.HBox gridTotal;
    @FXML
    public javafx.scene.layout.HBox gridRestante;
    @FXML
    public javafx.scene.layout.HBox gridDesconto;
    @FXML
    public javafx.scene.layout.HBox gridDescCliente;
    @FXML
    public javafx.scene.layout.HBox gridAcrescimo;
    @FXML
    public javafx.scene.layout.HBox gridTaxaServicos;
    @FXML
    public HBox gridCouvert;
    @FXML
    public javafx.scene.control.Label lblPreFechamento;
    @FXML
    public javafx.scene.control.Label lblNumeroPessoas;
    @FXML
    public javafx.scene.text.Text lblDescontoCliente;
    @FXML
    public javafx.scene.text.Text lblDesconto;
    @FXML
    public javafx.scene.text.Text lblAcrescimo;
    @FXML
    public javafx.scene.text.Text lblDescontoPromocional;
    @FXML
    public javafx.scene.text.Text lblTotalRecebido;
    @FXML
    public javafx.scene.text.Text lblRestante;
    @FXML
    public javafx.scene.text.Text lblValorCouvert;
    @FXML
    public javafx.scene.text.Text lblValorTaxa;
    @FXML
    public javafx.scene.text.Text lblTaxaServico;
    @FXML
    public javafx.scene.text.Text lblTotalProduto;
    @FXML
    public javafx.scene.text.Text lblTotal;


    public void loadLabels()
    {
        // Every optional row is removed before any is added again. JavaFX rejects adding a node
        // that is already a child of the same parent, so calling adicionaLabels twice without this
        // would fail.
        removeLabels();
        adicionaLabels();
    }

    /**
     * Adds each summary row only when its value is positive, in a fixed order: service fee,
     * customer discount, promotional discount, discount, surcharge, cover, total, received,
     * remaining. The display order follows the order of these adds. It does nothing when there is
     * no current order.
     */
    public void adicionaLabels()
    {
        if (SessaoController.pedidoCorrente != null) {
            // The service fee is a percentage; the label shows the rate and the computed amount
            // next to it.
            if (SessaoController.pedidoCorrente.getTaxa_servico().doubleValue() > 0) {
                gridLabels.getChildren().add(gridTaxaServicos);
                lblTaxaServico.setText("Taxa de Serviços: [" + SessaoController.pedidoCorrente.getTaxa_servico() + "%]");
                lblValorTaxa.setText(OUtils.formataParaMoeda(calcularTaxaServico()));
            }
            BigDecimal totalPedido = calcularTotalPedido();
            // The per-customer discount is computed only when the company parameter enables it;
            // otherwise it is zero and its row stays hidden.
            BigDecimal totalDescontoCliente = SessaoController.parametroEmpresaLogado.getDesconto_produto_cliente() ? SessaoController.defaultDao.pedidoDao.calculaDescontoPorCliente() : BigDecimal.ZERO;
            BigDecimal totalDescontoPromocional = SessaoController.pedidoCorrente.getDesconto_promocional();
            BigDecimal totalDesconto = SessaoController.pedidoCorrente.getDesconto();
            BigDecimal totalAcrescimo = SessaoController.pedidoCorrente.getAcrescimo();
            BigDecimal totalCouvert = SessaoController.pedidoCorrente.getCouvert();
            BigDecimal totalRecebido = SessaoController.pedidoCorrente.getValor_recebido();
            if (totalDescontoCliente.doubleValue() > 0) {
                gridLabels.getChildren().add(gridDescCliente);
                lblDescontoCliente.setText(OUtils.formataParaMoeda(totalDescontoCliente));
            }
            if (totalDescontoPromocional.doubleValue() > 0) {
                gridLabels.getChildren().add(gridDescPromocional);
                lblDescontoPromocional.setText(OUtils.formataParaMoeda(totalDescontoPromocional));
            }
            if (totalDesconto.doubleValue() > 0) {
                gridLabels.getChildren().add(gridDesconto);
                lblDesconto.setText(OUtils.formataParaMoeda(totalDesconto));
            }
            if (totalAcrescimo.doubleValue() > 0) {
                gridLabels.getChildren().add(gridAcrescimo);
                lblAcrescimo.setText(OUtils.formataParaMoeda(totalAcrescimo));
            }
            // When the cover charge was removed from the order, its row is never shown, whatever
            // its value.
            if (!SessaoController.pedidoCorrente.getCouvert_removido()) {
                if (totalCouvert.doubleValue() > 0) {
                    gridLabels.getChildren().add(gridCouvert);
                    lblValorCouvert.setText(OUtils.formataParaMoeda(totalCouvert));
                }
                else if (gridLabels.getChildren().contains(gridCouvert)) {
                    gridLabels.getChildren().remove(gridCouvert);
                }
            }
            if (totalPedido.doubleValue() > 0) {
                gridLabels.getChildren().add(gridTotal);
                lblTotal.setText(OUtils.formataParaMoeda(totalPedido));
                // Stores the full order total on the current table. This is later overwritten with
                // the remaining amount when a partial payment exists.
                validarTotalNaMesaEPedido(totalPedido);

            }
            if (totalRecebido.doubleValue() > 0) {
                gridLabels.getChildren().add(gridRecebidos);
                lblTotalRecebido.setText(OUtils.formataParaMoeda(totalRecebido));
            }
            // The remaining row appears only for a partial payment. Its call to
            // validarTotalNaMesaEPedido runs after the one for the full total, so the table's
            // valor_total ends as the amount still owed. With a total of 80.00 and 30.00 received,
            // it is 50.00.
            if (totalRecebido.doubleValue() > 0 && totalRecebido.doubleValue() < totalPedido.doubleValue()) {
                gridLabels.getChildren().add(gridRestante);
                lblRestante.setText(OUtils.formataParaMoeda(totalPedido.subtract(totalRecebido)));
                validarTotalNaMesaEPedido(totalPedido.subtract(totalRecebido));
            }
        }
    }

    /**
     * Besides clearing the optional rows, this refreshes the product subtotal from the items
     * currently listed.
     */
    public void removeLabels()
    {
        BigDecimal totalProdutos = itensData.stream().map(Pedido_item::getTotal).reduce(BigDecimal.ZERO, BigDecimal::add);
        // The subtotal is truncated to two decimals unless the sale type is "A". For example,
        // 10.456 is shown as 10.45, not rounded to 10.46.
        if(!SessaoController.parametrosLocais.getTipoVendaECF().equals("A")) {
            totalProdutos = totalProdutos.setScale(2,RoundingMode.DOWN);
        }
        lblTotalProduto.setText(OUtils.formataParaMoeda(totalProdutos));
        if (gridLabels.getChildren().contains(gridTaxaServicos)) {
            gridLabels.getChildren().remove(gridTaxaServicos);
        }
        if (gridLabels.getChildren().contains(gridDescCliente)) {
            gridLabels.getChildren().remove(gridDescCliente);
        }
        if (gridLabels.getChildren().contains(gridDescPromocional)) {
            gridLabels.getChildren().remove(gridDescPromocional);
        }
        if (gridLabels.getChildren().contains(gridDesconto)) {
            gridLabels.getChildren().remove(gridDesconto);
        }
        if (gridLabels.getChildren().contains(gridAcrescimo)) {
            gridLabels.getChildren().remove(gridAcrescimo);
        }
        if (gridLabels.getChildren().contains(gridCouvert)) {
            gridLabels.getChildren().remove(gridCouvert);
        }
        if (gridLabels.getChildren().contains(gridTotal)) {
            gridLabels.getChildren().remove(gridTotal);
        }
        if (gridLabels.getChildren().contains(gridRecebidos)) {
            gridLabels.getChildren().remove(gridRecebidos);
        }
        if (gridLabels.getChildren().contains(gridRestante)) {
            gridLabels.getChildren().remove(gridRestante);
        }
    }

    /**
     * Rebuilds the screen from the session's current table and order: it reopens or closes the
     * order according to its payment state, reloads the items, and sets which buttons are enabled.
     * Any exception is logged and leaves the buttons cleared.
     */
    public void carregaDadosMesaCorrente()
    {
        try {
            // With no current order, the screen is reset and nothing else is loaded.
            if (SessaoController.pedidoCorrente == null) {
                clearButtons();

                desabilitarBotoesSelecaoProduto();
                return;
            }
            // The cover value is recomputed for closing unless the cover was removed from this
            // order.
            if (!SessaoController.pedidoCorrente.getCouvert_removido()) {
                SessaoController.defaultDao.pedidoDao.setarValorCouvertFechamentoConta(SessaoController.pedidoCorrente);
            }
            // These actions start disabled. The branches below and the pending-items step decide
            // whether they are enabled again.
            btnRegistrar.setDisable(true);
            btnMenos.setDisable(true);
            btnCancelar.setDisable(true);
            if (SessaoController.mesaCorrente != null && SessaoController.pedidoCorrente != null) {
                if (SessaoController.pedidoCorrente.getSitucao().equals("Finalizado")) {
                    // A "Finalizado" order that still owes money (for example, total 50.00 and
                    // received 30.00) is set back to "Aberto" and its closing date is cleared
                    // before any other processing.
                    if (SessaoController.pedidoCorrente.getTotal_pedido().doubleValue() > SessaoController.pedidoCorrente.getValor_recebido().doubleValue()) {
                        SessaoController.pedidoCorrente.setSitucao("Aberto");
                        SessaoController.pedidoCorrente.setDt_fechamento(null);
                        SessaoController.defaultDao.pedidoService.merge(SessaoController.pedidoCorrente);
                    }
                }
                // The account values are reprocessed when any of these three settings requires it.
                if (SessaoController.parametroEmpresaLogado.getReprocessa_conta_home() || SessaoController.parametrosLocais.getUtilizaVendaRapida() || !SessaoController.parametrosLocais.getRedirecionaMesasAposFechamento()) {
                    SessaoController.defaultDao.pedidoDao.preProcessarValoresConta(SessaoController.mesaCorrente, SessaoController.pedidoCorrente);
                }
                if (SessaoController.mesaCorrente == null || SessaoController.mesaCorrente.getSituacao().equals("Livre")) {
                    SessaoController.mesaCorrente = null;
                    clearButtons();

                    desabilitarBotoesSelecaoProduto();
                }
                habilitarBotoesSelecaoProduto();
                String numeroMesa = "Mesa/Conta";
                // If the table number cannot be read, the button keeps the generic "Mesa/Conta"
                // text.
                try{
                    numeroMesa = SessaoController.mesaCorrente.getNumero_mesa();
                }catch (Exception ignored){}

                btnMesa.setText(numeroMesa);
                // The list is refilled from the stored items of the order, then grouped before the
                // totals are drawn from it.
                itensData.clear();
                itensData.addAll(PedidoService.itensPedido(SessaoController.pedidoCorrente.getId_pedido()));

                agruparProdutos();

                loadLabels();
                lblNumeroPessoas.setText(SessaoController.pedidoCorrente.getNumero_pessoas().toString());

                // An order in "Recebendo" is being paid, so product and people changes are
                // blocked. The close button becomes "Reabrir Conta" and is rebound to the reopen
                // action.
                if (SessaoController.pedidoCorrente.getSitucao().equals("Recebendo")) {
                    desabilitarBotoesSelecaoProduto();

                    lblPreFechamento.setText("Reabrir Conta");
                    btnFecharConta.setDisable(false);
                    btnReceber.setDisable(false);
                    btnBuscarProduto.setDisable(true);
                    btnPessoa.setDisable(true);
                    btnAddPessoa.setDisable(true);
                    btnDiminuirPessoa.setDisable(true);
                    btnPizzaria.setDisable(true);
                    btnCombo.setDisable(true);
                    btnMenos.setDisable(true);
                    btnFecharConta.setOnAction(actionEvent -> fechaContaReabrirConta());
                }
                else {
                    lblPreFechamento.setText("Imprimir Conta");
                    btnBuscarProduto.setDisable(false);
                    btnPessoa.setDisable(false);
                    btnAddPessoa.setDisable(false);
                    btnDiminuirPessoa.setDisable(false);
                    btnPizzaria.setDisable(false);
                    btnCombo.setDisable(false);
                    btnMenos.setDisable(false);

                    validaGridGrupoAtendimento();
                }
                panel.setDisable(false);
                if (SessaoController.itensTemporarios != null && !SessaoController.itensTemporarios.isEmpty()) {
                    // Items already saved as "Registrado" are taken out of the list and replaced
                    // by the pending temporary items. The pending list is then cleared so they are
                    // merged only once, and Registrar is enabled so they can be saved.
                    itensData.removeAll(itensData.filtered(pe -> pe.getSituacao().equals("Registrado")).stream().collect(Collectors.toList()));
                    itensData.addAll(SessaoController.itensTemporarios);
                    SessaoController.itensTemporarios.clear();
                    btnRegistrar.setDisable(false);
                }
                // When the order is on the default consumer, the company requires a customer and
                // the table has no name, the customer association window is opened.
                if (SessaoController.pedidoCorrente.getId_cliente().equals(SessaoController.consumidorFinal.getId_cliente())
                        && SessaoController.parametroEmpresaLogado.getRequer_cliente_em_conta()
                        && (SessaoController.mesaCorrente.getNome() == null || SessaoController.mesaCorrente.getNome().isEmpty() || SessaoController.mesaCorrente.getNome().isEmpty())
                ) {
                    AssociarClienteController.region = region;
                    try {
                        Modulo.novaJanelaAnchorUNDecoratedTransparent(this.getClass().getResource("/fxml/AssociarClienteFXML.fxml"), iptProduto.getScene().getWindow(), region, false);
                        // If the table still has no name after the window closes, the account is
                        // closed.
                        if (SessaoController.mesaCorrente.getNome() == null || SessaoController.mesaCorrente.getNome().isEmpty())
                            fecharConta(new ActionEvent());
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            else {
                clearButtons();

                desabilitarBotoesSelecaoProduto();
                removeLabels();
            }
            if (SessaoController.garconCorrente != null) {
                // The style class is switched only when a sex is set; otherwise the previous class
                // stays.
                if (SessaoController.garconCorrente.getSexo() != null) {
                    if (SessaoController.garconCorrente.getSexo().equals("F")) {
                        btnGarcon.getStyleClass().add("garconete");
                        btnGarcon.getStyleClass().remove("garcon-2");
                    }
                    else {
                        btnGarcon.getStyleClass().remove("garconete");
                        btnGarcon.getStyleClass().add("garcon-2");
                    }
                }
                // Waiter names longer than 10 characters are cut to their first 10 for the button.
                btnGarcon.setText(SessaoController.garconCorrente.getNome().length() > 10 ? SessaoController.garconCorrente.getNome().substring(0, 10) : SessaoController.garconCorrente.getNome());
            }else{
                btnGarcon.setText(SessaoController.garconCorrente.getNome().length() > 10 ? SessaoController.garconCorrente.getNome().substring(0, 10) : SessaoController.garconCorrente.getNome());
            }
            if (SessaoController.pedidoCorrente != null) {
                // Receiving is allowed only for a positive order total.
                btnReceber.setDisable(SessaoController.pedidoCorrente.getTotal_pedido().doubleValue() <= 0);
                BigDecimal totalPedido = SessaoController.pedidoCorrente.getTotal_pedido().setScale(2, RoundingMode.DOWN);
                BigDecimal valorRecebido = SessaoController.pedidoCorrente.getValor_recebido().setScale(2, RoundingMode.DOWN);
                // Order already fully paid: finalize it and free the table
                if (totalPedido.doubleValue() > 0 && totalPedido.doubleValue() <= valorRecebido.doubleValue()) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Pedido finalizado automaticamente...");
                    sb.append("\nConta: ").append(SessaoController.mesaCorrente.getNumero_mesa());
                    sb.append("\nPedido: ").append(SessaoController.pedidoCorrente.getId_pedido());
                    sb.append("\nTotal Pedido: ").append(totalPedido);
                    sb.append("\nTotal Recebido: ").append(valorRecebido);
                    sb.append("\nSituação: ").append(SessaoController.pedidoCorrente.getSitucao());
                    sb.append("\nData Fechamento: ").append(Util.getDataHora(SessaoController.pedidoCorrente.getDt_fechamento()));

                    LogUtils.error(sb.toString());

                    MetreMessage.dialogAlert("Este pedido já foi recebido!", region, iptProduto.getScene().getWindow());

                    SessaoController.pedidoCorrente.setDt_fechamento(new Date());
                    SessaoController.pedidoCorrente.setSitucao(PedidoStatus.Finalizado.getStatus());
                    SessaoController.mesaCorrente.setPedido_corrente(null);
                    SessaoController.mesaCorrente.setSituacao("Livre");
                    SessaoController.mesaCorrente.setValor_total(BigDecimal.ZERO);

                    SessaoController.defaultDao.pedidoService.mergenoreturn(SessaoController.pedidoCorrente);
                    SessaoController.defaultDao.mesaService.mergenoreturn(SessaoController.mesaCorrente);

                    SessaoController.mesaCorrente = null;
                    SessaoController.pedidoCorrente = null;

                    Modulo.toMesa2();
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            clearButtons();

            LogUtils.error(ex);
        }
    }

    public void validarTotalNaMesaEPedido(BigDecimal valor)
    {
        SessaoController.defaultDao.mesaService.CustomMerge("update mesa set valor_total = " + valor +" where id_mesa = "+ SessaoController.mesaCorrente.getId_mesa());
    }

    /**
     * A single button toggles between reopening and closing, depending on the order state when it
     * is clicked.
     */
    private void fechaContaReabrirConta()
    {
        if (SessaoController.pedidoCorrente.getSitucao().equals("Recebendo")) {
            reabrirConta();
        }
        else {
            fecharContaComanda();
        }
    }

    private void reabrirConta()
    {
        // When the company allows reopening only at the cashier, terminals of any other type only
        // show a warning.
        if (SessaoController.parametroEmpresaLogado.getSomente_caixa_reabrir_conta() && !SessaoController.parametrosLocais.getTipoECF().equals(TipoTerminal.CAIXA.toString())) {
            MetreMessage.dialogAlert("Vá até o caixa para reabrir a conta!", region, iptProduto.getScene().getWindow());
        }
        else {
            reabrirContaFuncao();
        }
    }

    /**
     * Without a fiscal printer the account is reopened directly. With one, it is reopened only
     * when the printer is free; otherwise nothing changes.
     */
    private void reabrirContaFuncao()
    {
        if (SessaoController.ecf == null) {
            // Depending on the local setting, the screen either goes back to the tables or stays
            // here, with the reloaded order and product selection enabled.
            if (SessaoController.parametrosLocais.getRedirecionaMesasAposFechamento()) {
                SessaoController.defaultDao.mesaDao.reabrirMesa(SessaoController.mesaCorrente);
                SessaoController.mesaCorrente.setSituacao("Aberta");
                Modulo.toMesa2();
            }
            else {
                Mesa mesa = SessaoController.defaultDao.mesaDao.reabrirMesa(SessaoController.mesaCorrente);
                SessaoController.mesaCorrente.setSituacao("Aberta");
                SessaoController.pedidoCorrente = SessaoController.defaultDao.mesaDao.retornaPedidoDaMesa(mesa.getPedido_corrente());
                habilitarBotoesSelecaoProduto();
                lblPreFechamento.setText("Imprimir Conta");
            }
            // The external waiter integration is told about the new state only when it exists and
            // is enabled.
            if (SessaoController.integracoesServices != null) {
                if (IntegracoesServices.garcomPop != null && IntegracoesServices.garcomPop.getHabilitado()) {
                    IntegracoesServices.garcomPop.atualizarStatus(SessaoController.pedidoCorrente);
                }
            }
        }
        else if (FiscalUtil.validaECFLivre()) {
            if (SessaoController.parametrosLocais.getRedirecionaMesasAposFechamento()) {
                SessaoController.defaultDao.mesaDao.reabrirMesa(SessaoController.mesaCorrente);
                SessaoController.mesaCorrente.setSituacao("Aberta");
                Modulo.toMesa2();
            }
            else {
                Mesa mesa = SessaoController.defaultDao.mesaDao.reabrirMesa(SessaoController.mesaCorrente);
                SessaoController.mesaCorrente.setSituacao("Aberta");
                SessaoController.pedidoCorrente = SessaoController.defaultDao.mesaDao.retornaPedidoDaMesa(mesa.getPedido_corrente());
                habilitarBotoesSelecaoProduto();
                lblPreFechamento.setText("Imprimir Conta");
            }
            if (SessaoController.integracoesServices != null) {
                if (IntegracoesServices.garcomPop != null && IntegracoesServices.garcomPop.getHabilitado()) {
                    IntegracoesServices.garcomPop.atualizarStatus(SessaoController.pedidoCorrente);
                }
            }
        }

    }

    /**
     * Empties the item list and disables every order action, leaving the table button with its
     * generic text.
     */
    public void clearButtons()
    {
        itensData.clear();
        btnRegistrar.setDisable(true);
        btnCancelar.setDisable(true);
        btnBuscarProduto.setDisable(true);
        btnPessoa.setDisable(true);
        btnAddPessoa.setDisable(true);
        btnDiminuirPessoa.setDisable(true);
        btnPizzaria.setDisable(true);
        btnCombo.setDisable(true);
        btnMesa.setText("Mesa/Conta");
        desabilitarBotoesSelecaoProduto();

        validaGridGrupoAtendimento();
    }
}
