/*
 * Sets up the screen for receiving a payment from a customer's credit balance. The constructor
 * fills the client table, wires the filtering, and reacts to row selection, in that order. Active,
 * unblocked, non-card clients of the logged-in company are loaded into clientes, and the table
 * shows clientesFiltrado, which is rebuilt from clientes whenever the filter text or the source
 * list changes. Selecting a row copies the client into the controller and checks its credit
 * against the static amount RecebimentoCreditoController.valor to decide whether the confirm
 * button is enabled.
 */
package com.obdanix.view;

import com.obdanix.ECF.model.Cliente;
import com.obdanix.controller.SessaoController;
import com.obdanix.controller.recebimento.RecebimentoCreditoController;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.OUtils;

import java.math.BigDecimal;
import java.text.Normalizer;
import java.util.ArrayList;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.TableColumn;
import javafx.scene.control.cell.PropertyValueFactory;

public class RecebimentoCreditoView {

    public RecebimentoCreditoController recebimentoCreditoController;

    /*
     * Clientes Lista
     */
    public ObservableList<Cliente> clientes;
    public ObservableList<Cliente> clientesFiltrado;//para Filtro

    public RecebimentoCreditoView(RecebimentoCreditoController recebimentoCreditoController) {
        this.clientes = FXCollections.observableArrayList();
        this.clientesFiltrado = FXCollections.observableArrayList();
        this.recebimentoCreditoController = recebimentoCreditoController;
        // valor is static on the controller, so it must already hold the amount being received
        // when this view is built.
        this.recebimentoCreditoController.txtTotal.setText("TOTAL: " + OUtils.formataParaMoeda(RecebimentoCreditoController.valor));
        initTable();
        registrarEvento();
        // Deferred to the FX event queue so the focus request runs after the constructor and the
        // window setup finish.
        Platform.runLater(this.recebimentoCreditoController.iptFiltro::requestFocus);
    }

    public void initTable() {

        recebimentoCreditoController.colCodigo.setCellValueFactory(new PropertyValueFactory<>("id_cliente"));
        recebimentoCreditoController.colNome.setCellValueFactory(new PropertyValueFactory<>("nome"));
        recebimentoCreditoController.colCPF.setCellValueFactory(new PropertyValueFactory<>("cgcpf"));
        recebimentoCreditoController.colCredito.setCellValueFactory(new PropertyValueFactory<>("credito"));

        // Ordering by trimmed name means leading spaces in a stored name do not push that client
        // to the top of the list.
        clientes.addAll(
                SessaoController.defaultDao.clienteService.customSelect(
                        "Select * from cliente where inativo = 0 and bloqueado = 0 and nome != 'CONSUMIDOR FINAL' and cartao = 0 and id_empresa = "
                        + SessaoController.empresaLogada.getId_empresa() + " order by trim(nome)",
                        new Cliente()
                )
        );
        // The table is bound to clientesFiltrado, not clientes, so it must start as a full copy
        // before any filter text exists.
        clientesFiltrado.clear();
        clientesFiltrado.addAll(clientes);
        /*
         * Listeners
         */
        clientes.addListener((ListChangeListener) c -> {
            updateFilteredData();
        });
        recebimentoCreditoController.iptFiltro.textProperty().addListener((observable, oldValue, newValue) -> {
            updateFilteredData();
        });
        recebimentoCreditoController.tblClientes.setItems(clientesFiltrado);
    }

    public void registrarEvento() {
        recebimentoCreditoController.tblClientes.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                recebimentoCreditoController.cliente = newValue;
                recebimentoCreditoController.iptCliente.setText(newValue.getNome());
                // When the company allows negative credit, confirm is enabled whatever the
                // balance, so the "after" field can show a negative value.
                if (SessaoController.parametroEmpresaLogado.getPermite_credito_negativo()) {
                    recebimentoCreditoController.btnConfirmar.setDisable(false);
                } else if (newValue.getCredito() != null && newValue.getCredito().doubleValue() != 0) {
                    // Example: with credit 50 and valor 80 the alert is shown and the data is
                    // cleared; with credit 100 confirm is enabled and the after-field shows 20.
                    if (newValue.getCredito().doubleValue() < RecebimentoCreditoController.valor.doubleValue()) {
                        Mensagem.mesagemAlerta("Cliente não possui crédito suficiente!", recebimentoCreditoController.iptCliente.getScene().getWindow());
                        bloquearDados();
                    } else {
                        recebimentoCreditoController.btnConfirmar.setDisable(false);

                    }

                } else {
                    // A null or zero credit is set to zero so the two formatting lines below can
                    // still subtract valor; the after-field then shows minus valor.
                    newValue.setCredito(BigDecimal.ZERO);
                    Mensagem.mesagemAlerta("Cliente não possui crédito suficiente!", recebimentoCreditoController.iptCliente.getScene().getWindow());

                    bloquearDados();
                }

                recebimentoCreditoController.iptCreditoAtual.setText(OUtils.formataParaMoeda(newValue.getCredito()));
                recebimentoCreditoController.iptCreditoApos.setText(OUtils.formataParaMoeda(newValue.getCredito().subtract(RecebimentoCreditoController.valor)));
            } else {
                recebimentoCreditoController.cliente = new Cliente();
                recebimentoCreditoController.iptCliente.setText("");
                recebimentoCreditoController.iptCreditoAtual.setText("");
                recebimentoCreditoController.btnConfirmar.setDisable(false);
                recebimentoCreditoController.iptCreditoApos.setText("");
            }

        }
        );

    }

    /**
     * Disables confirm and replaces the controller's client with an empty one, so a client without
     * enough credit cannot be confirmed.
     */
    public void bloquearDados() {
        recebimentoCreditoController.btnConfirmar.setDisable(true);
        recebimentoCreditoController.cliente = new Cliente();
        recebimentoCreditoController.iptCliente.setText("");
        recebimentoCreditoController.iptCreditoApos.setText("");
        recebimentoCreditoController.iptCreditoAtual.setText("");
    }

    private void updateFilteredData() {
        // Clearing before re-adding keeps the same list instance that the table is bound to.
        clientesFiltrado.clear();
        clientes.stream()
                .filter(cliente -> matchesFilter(cliente))
                .forEach(clientesFiltrado :: add);

        reapplyTableSortOrder();
    }

    /**
     * NFD splits each accented letter into a base letter plus a combining mark, and the regex
     * drops the marks, so "João" becomes "Joao".
     */
    public String getOnlyStrings(String s) {
        s = Normalizer.normalize(s, Normalizer.Form.NFD);
        return s = s.replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
    }

    /**
     * Accent marks are removed from the filter text and the name before comparing, so typing
     * "joao" finds "João".
     */
    private boolean matchesFilter(Cliente person) {
        String filterString = getOnlyStrings(recebimentoCreditoController.iptFiltro.getText());
        if (filterString == null || filterString.isEmpty()) {
            // No filter --> Add all.
            return true;
        }

        String lowerCaseFilterString = filterString.toLowerCase();
        String descricao = getOnlyStrings(person.getNome());
        // The client id has to match the filter text exactly, while the name and CPF/CNPJ only
        // need to contain it.
        if (person.getId_cliente().toString() == null ?  lowerCaseFilterString == null : person.getId_cliente().toString().equals(lowerCaseFilterString)) {
            return true;
        }
        if (descricao.toLowerCase().contains(lowerCaseFilterString)) {
            return true;
        }
        if (person.getCgcpf() != null && person.getCgcpf().toLowerCase().contains(lowerCaseFilterString)) {
            return true;
        }

        //cod custom
        if (person.getCodigo_custom() != null && person.getCodigo_custom().toLowerCase().equalsIgnoreCase(lowerCaseFilterString)) {
            return true;
        }

        return false; // Does not match

    }

    /**
     * Copying, clearing and re-adding the sort columns makes the table sort again after the
     * filtered list is rebuilt.
     */
    private void reapplyTableSortOrder() {
        ArrayList<TableColumn<Cliente, ?>> sortOrder
                = new ArrayList<>(recebimentoCreditoController.tblClientes.getSortOrder());
        recebimentoCreditoController.tblClientes.getSortOrder().clear();
        recebimentoCreditoController.tblClientes.getSortOrder().addAll(sortOrder);
    }

}
