/*
 * Loads the logged company's delivery orders that are in production or awaiting delivery, lets the
 * operator narrow them with a filter typed on an on-screen keypad, and marks the selected ones as
 * out for delivery. The full list in pedidos is the source, and pedidosFiltrados is rebuilt from
 * it on every filter change and is what the table shows. The view object must exist before
 * loadDatas runs because loadDatas calls its startData. Confirming updates each selected order,
 * prints the configured receipt copies and then returns to the delivery-person screen.
 */
package com.obdanix.controller;

import com.obdanix.ECF.model.Colaborador;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.paf.util.ComprovantesFactory;
import com.obdanix.paf.util.FiscalUtil;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.pojo.PedidoExpedicao;
import com.obdanix.pojo.PedidoStatus;
import com.obdanix.view.ExpedicaoEntregadoresView;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.HBox;

public class ExpedicaoEntregadoresController implements Initializable {

    public static Colaborador entregador;
    /**
     * Last key pressed on the keypad; each digit handler sets it before calling registrarTeclado,
     * which reads it.
     */
    String digit = "";
    /**
     * Every order loaded by carregarPedidos, unaffected by the filter.
     */
    public ObservableList<PedidoExpedicao> pedidos = FXCollections.observableArrayList();
    /**
     * Subset of pedidos that passes matchesFilter; confirmarEntrega only looks at this list.
     */
    public ObservableList<PedidoExpedicao> pedidosFiltrados = FXCollections.observableArrayList();
    @FXML
    public TableView<PedidoExpedicao> tblPedidos;
    @FXML
    public TableColumn<PedidoExpedicao, HBox> colDados;
    @FXML
    public TableColumn<PedidoExpedicao, ToggleButton> colSelecao;
    @FXML
    public TextField iptFiltro;
    @FXML
    public Label lblNomeEntregador;
    @FXML
    public Label lblNumPedidoSelecionados;
    @FXML
    public Label lblPedidoAguardando;
    public static ExpedicaoEntregadoresView eev;

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        carregarPedidos();

        // Created after the first load and before loadDatas, since loadDatas calls startData on
        // it.
        eev = new ExpedicaoEntregadoresView(this);
        loadDatas();

        // Publishes this instance through a static field of AppControllerController.
        AppControllerController.expedicaoEntregadoresController = this;

        // Any text change, whether typed or set by the keypad, clear or backspace handlers,
        // rebuilds the filtered list and points the table at it again.
        iptFiltro.textProperty().addListener( (observable, oldValue, newValue)
                -> {
            updateFilteredData();
            tblPedidos.setItems( pedidosFiltrados );
        });
    }

    private void carregarPedidos() {
        // Both lists are cleared first so reloading never duplicates orders.
        pedidos.clear();
        pedidosFiltrados.clear();
        //busca os pedidos de entrega que estão em produção ou aguardando entrega
        List<Pedido> pedidosParaEntregar = SessaoController.defaultDao.pedidoService.customSelect("select * from pedido where id_empresa = " + SessaoController.empresaLogada.getId_empresa() + " and tipo_pedido = 'D' and situcao in ('Produção','Aguardando Entrega')", new Pedido());
        for (Pedido p : pedidosParaEntregar) {
            PedidoExpedicao pe = new PedidoExpedicao(p);
            pedidos.add(pe);
        }
        pedidosFiltrados.addAll(pedidos);
    }

    public void loadDatas() {
        carregarPedidos();
        eev.startData();
        // Shows the count of all loaded orders, not of the filtered ones.
        lblPedidoAguardando.setText(pedidos.size() + "");
    }

    @FXML
    private void sairDoSistema(ActionEvent event) {
        System.exit(1);
    }

    @FXML
    private void mudarEntregador(ActionEvent event) {
        Modulo.toEntregadores();
    }

    @FXML
    private void confirmarEntrega(ActionEvent event) {

        // Only orders that are both selected and still visible under the current filter are
        // confirmed; a selected order hidden by the filter is left untouched.
        for (PedidoExpedicao pe : pedidosFiltrados.stream().filter(p -> p.getSelecionado()).collect(Collectors.toList())) {
            // The order is read again by id, so the status change is applied to the stored record
            // rather than to the table wrapper.
            Pedido pedido = SessaoController.defaultDao.pedidoService.getByID(pe.getIdPedido(), new Pedido());
            pedido.setSitucao(PedidoStatus.Saiu_Entrega.getStatus());
            SessaoController.defaultDao.pedidoService.merge(pedido);

            // Copies are printed here only when the company is not set to print them when the
            // delivery order is opened.
            if (!SessaoController.parametroEmpresaLogado.getImprime_via_abrir_pedido_delivery()) {
                // Copy numbers run from 1 to the configured count and are passed as text; a count
                // of zero prints nothing.
                for (int i = 1; i <= SessaoController.parametroEmpresaLogado.getNumero_vias_expedicao(); i++) {
                    // The fiscal device path applies only when the system type is "Produção" and
                    // an ECF is attached; otherwise the printer type alone decides.
                    if ((SessaoController.tipoSistema.equalsIgnoreCase("Produção")) && (SessaoController.ecf != null)) {
                        if (!SessaoController.parametroEmpresaLogado.getImprime_via_entregador_nao_fiscal())
                            FiscalUtil.imprimeRGEntregaDelivery(ComprovantesFactory.montaComprovanteEntregaDelivery(pedido, i + ""));
                        else { // cupom nao fiscal
                            // Printer type "1" prints through ComprovantesFactory; any other type
                            // prints through RelatorioUtil.
                            if(SessaoController.impressoraPadrao.getTipo().equals("1") ){ // Impressora do Sistema                                
                                ComprovantesFactory.imprimeComprovanteEntregaDelivery(pedido,(i + ""));
                            } else {                                            
                                RelatorioUtil.imprimirComprovanteDelivery(pedido,(i + ""));
                            }                                                   
                        }
                    } else {
                        if (SessaoController.impressoraPadrao.getTipo().equals("1")) { // Impressora do Sistema

                            ComprovantesFactory.imprimeComprovanteEntregaDelivery(pedido, (i + ""));

                        } else {
                            RelatorioUtil.imprimirComprovanteDelivery(pedido, (i + ""));
                        }
                    }
                }
            }
        }

        // Runs even when nothing was selected.
        Modulo.toEntregadores();
    }

    private void updateFilteredData() {
        pedidosFiltrados.clear();
        // Keeps the original load order; the table sort is applied afterwards.
        pedidos.stream().filter((p) -> (matchesFilter(p))).forEach((p) -> {
            pedidosFiltrados.add(p);
        });
        // Must re-sort table after items changed
        reapplyTableSortOrder();
    }

    /**
     * Returns true if the filter text is empty or is a substring of the order id, the delivery
     * address or the client name. The filter is lowercased, and so are the address and the client.
     * For example, a filter of "12" matches order 312.
     */
    private boolean matchesFilter(PedidoExpedicao person) {
        String filterString = iptFiltro.getText();
        if (filterString == null || filterString.isEmpty()) {
            // No filter --> Add all.
            return true;
        }

        String lowerCaseFilterString = filterString.toLowerCase();

        if (person.getIdPedido().toString() == null ? lowerCaseFilterString == null : person.getIdPedido().toString().contains(lowerCaseFilterString)) {
            return true;
        } else if (person.getEnderecoEntrega().toLowerCase().contains(lowerCaseFilterString)) {
            return true;
        }else if (person.getCliente().toLowerCase().contains(lowerCaseFilterString)) {
            return true;
        }
        return false; // Does not match
    }

    private void reapplyTableSortOrder() {
        // Copying, clearing and re-adding the same sort columns makes the TableView sort the new
        // items again.
        ArrayList<TableColumn<PedidoExpedicao, ?>> sortOrder = new ArrayList<>(tblPedidos.getSortOrder());
        tblPedidos.getSortOrder().clear();
        tblPedidos.getSortOrder().addAll(sortOrder);
    }

    /**
     * Appends the current digit to the filter text; setting the text fires the listener, so each
     * key press refilters immediately.
     */
    public void registrarTeclado() {

        if (iptFiltro.getText().length() > 0) {
            iptFiltro.setText(iptFiltro.getText() + digit);
        } else {
            iptFiltro.setText(digit);
        }

    }

    @FXML
    private void sete(ActionEvent event) {
        digit = "7";
        registrarTeclado();
    }

    @FXML
    private void oito(ActionEvent event) {
        digit = "8";
        registrarTeclado();
    }

    @FXML
    private void cinco(ActionEvent event) {
        digit = "5";
        registrarTeclado();
    }

    @FXML
    private void quatro(ActionEvent event) {
        digit = "4";
        registrarTeclado();
    }

    @FXML
    private void limpar(ActionEvent event) {
        // An empty filter shows every loaded order again.
        iptFiltro.setText("");
    }

    @FXML
    private void zero(ActionEvent event) {
        digit = "0";
        registrarTeclado();
    }

    @FXML
    private void limparC(ActionEvent event) {
        if (iptFiltro.getText().length() > 0) {
            iptFiltro.setText(iptFiltro.getText().substring(0, iptFiltro.getText().length() - 1));
        } else {
            iptFiltro.setText("");
        }
    }

    @FXML
    private void nove(ActionEvent event) {
        digit = "9";
        registrarTeclado();
    }

    @FXML
    private void seis(ActionEvent event) {
        digit = "6";
        registrarTeclado();
    }

    @FXML
    private void um(ActionEvent event) {
        digit = "1";
        registrarTeclado();
    }

    @FXML
    private void dois(ActionEvent event) {
        digit = "2";
        registrarTeclado();
    }

    @FXML
    private void tres(ActionEvent event) {
        digit = "3";
        registrarTeclado();
    }
}
