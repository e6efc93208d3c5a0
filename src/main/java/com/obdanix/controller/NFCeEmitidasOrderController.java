/*
 * Holds the pending-orders side of the NFC-e screen. A search builds SQL from the date range and
 * optional payment, client and ID filters. It fills tblPedidosAguardando with finalized orders
 * that have no note yet, and emitir issues an NFC-e for each selected order. Cell factories and
 * the selection listener are installed through Platform.runLater from the constructor, because
 * FXML fields are injected only after construction. pedidosPendentes is replaced on each search
 * and is the list the table shows. A ten-click gesture on a label switches emission to the
 * retroactive path.
 */
package com.obdanix.controller;

import com.jfoenix.controls.JFXButton;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.nfce.NFCEUtil;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.OUtils;
import com.obdanix.test.StringUtils;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;

public class NFCeEmitidasOrderController {
    
    @FXML public Label lblSelecionados;
    @FXML public Label lblPendentes;
    @FXML public TableView<Pedido> tblPedidosAguardando;
    @FXML public TableColumn<Pedido, String> colPedidoAguardando;
    @FXML public TableColumn<Pedido, String> colClienteAguardando;
    @FXML public TableColumn<Pedido, String> colTipoAguardando;
    @FXML public TableColumn<Pedido, String> colDataAguardando;
    @FXML public TableColumn<Pedido, String> colTotalAguardando;
    @FXML public TableColumn<Pedido, String> colFormas;
    
    @FXML public DatePicker dtIni;
    @FXML public DatePicker dtFim;
    @FXML public JFXButton btnPesquisarPedidos;
    @FXML public TextField iptCliente;
    @FXML public TextField iptID;
    @FXML public JFXButton btnEmitir;
    @FXML public ComboBox<Forma_quitacao> cbForma;
    /**
     * Either "Normal" or "Retroativo"; only clickLabel changes it, and emitir compares it
     * case-insensitively.
     */
    private String tipoEmissao = "Normal";
    /**
     * Click counter for clickLabel; never reset.
     */
    private int count = 0;

    /**
     * Starts empty and not shown. After a search it is the table's item list, so removing from it
     * also removes rows from the table.
     */
    public ObservableList<Pedido> pedidosPendentes = FXCollections.observableArrayList();



    public NFCeEmitidasOrderController() {
        // The lambda runs on a later FX pulse, after FXMLLoader has filled the @FXML fields;
        // touching them directly in the constructor would find nulls.
        Platform.runLater(() -> {
            colPedidoAguardando.setCellValueFactory(cellData ->  new SimpleStringProperty(cellData.getValue().getId_pedido().toString()) );
            // Runs one client-name query for each cell value requested.
            colClienteAguardando.setCellValueFactory(cellData ->  new SimpleStringProperty(SessaoController.defaultDao.clienteService.CustomQueryString("Select nome from cliente where id_cliente = "+cellData.getValue().getId_cliente())) );
            // colTotalAguardando shows the received payment descriptions from getForma, and
            // colFormas below shows the formatted order total.
            colTotalAguardando.setCellValueFactory(cellData ->  new SimpleStringProperty(getForma(cellData.getValue().getId_pedido())) );
            colFormas.setCellValueFactory(cellData ->  new SimpleStringProperty(OUtils.formataParaMoeda(cellData.getValue().getTotal_pedido())) );
            colDataAguardando.setCellValueFactory(cellData ->  new SimpleStringProperty(OUtils.formataData(cellData.getValue().getDt_fechamento())) );
            // M maps to Mesa, B to Balcão, and any other code to Delivery.
            colTipoAguardando.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getTipo_pedido().equals("M")?"Mesa":cellData.getValue().getTipo_pedido().equals("B")?"Balcão":"Delivery"));
            tblPedidosAguardando.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
            // Follows the last selected order: a row with an ID enables btnEmitir and shows "#42"
            // for order 42. No selection disables the button and shows "~".
            tblPedidosAguardando.getSelectionModel().selectedItemProperty().addListener((ChangeListener<Pedido>) (observable, oldValue, newValue) -> {
                if (newValue != null && newValue.getId_pedido() != null) {
                    btnEmitir.setDisable(false);
                    lblSelecionados.setText("#"+newValue.getId_pedido());
                } else {
                    btnEmitir.setDisable(true);
                    lblSelecionados.setText("~");
                }
            });
            // Loads every payment method for the search filter.
            cbForma.getItems().addAll(SessaoController.defaultDao.formasQuitacaoService.list());
        });
    }

    public String getForma(Integer idPedido){
        // Joins receipts to payment methods for one order, keeping only 'Recebido' receipts; the
        // grouping lists each method description once.
        return SessaoController.defaultDao.formasQuitacaoService.CustomQueryString("SELECT f.descricao FROM pedido_recebimento pr, forma_quitacao f\n" +
                "WHERE f.id_forma_quitacao = pr.id_forma_quitacao AND pr.id_pedido = "+idPedido+"  AND pr.`status` = 'Recebido'\n" +
                "GROUP by f.descricao;");
    }
    
    @FXML
    public void emitir(ActionEvent ae) {        
        // With nothing selected, the handler does nothing.
        if (tblPedidosAguardando.getSelectionModel().getSelectedItems().size() > 0) {
                List<Pedido> pedsRemove = new ArrayList<>();
                for (Pedido ped : tblPedidosAguardando.getSelectionModel().getSelectedItems()) {
                    // Only receipts with status 'Recebido' are passed as the note's payment list.
                    List<Pedido_recebimento> prs = SessaoController.defaultDao.pedidoRecebimentoService.customSelect("Select * from pedido_recebimento where id_pedido = " + ped.getId_pedido() + " and status = 'Recebido'", new Pedido_recebimento());
                    if (tipoEmissao.equalsIgnoreCase("Retroativo")) {
                        // Retroactive mode uses the POS-correction path. Both paths take the last
                        // NFe number from parametroNFCE as text and return true on success.
                        if (NFCEUtil.EmitirNFCeCorrigeProblemaPOS(ped,SessaoController.parametroNFCE.getUltimaNFe().toString(),prs,null,true,false)) {
                            pedidosPendentes.remove(ped);
                            SessaoController.windowsMensagens.info("Nota emitida!", "Nota emitida!");
                            // Failed orders are not collected and stay in the table for a retry.
                            pedsRemove.add(ped);
                        }
                    } else {
                        if (NFCEUtil.EmitirNFCe(ped, SessaoController.parametroNFCE.getUltimaNFe().toString(), prs, null, true, null,false)) {
                            pedidosPendentes.remove(ped);
                            SessaoController.windowsMensagens.info("Nota emitida!", "Nota emitida!");
                            pedsRemove.add(ped);
                        }
                    }
                }
                lblPendentes.setText(tblPedidosAguardando.getItems().size() + "");
                // Successful orders are collected during the loop and taken out of the table
                // afterward.
                tblPedidosAguardando.getItems().removeAll(pedsRemove);
            }
    }

    @FXML
    private void pesqusiarPedidos(ActionEvent ae) {
        // Both dates are required; a missing one only shows an alert.
        if (dtIni.getValue() != null && dtFim.getValue() != null) {
            
            // Whole-day bounds: a start day D and end day E give BETWEEN 'D 00:00:01' AND 'E
            // 23:59:59'.
            String inicio = OUtils.formataDataSQL(OUtils.convertLocalDateToDate(dtIni.getValue())) + " 00:00:01";
            String fim = OUtils.formataDataSQL(OUtils.convertLocalDateToDate(dtFim.getValue())) + " 23:59:59";
            
            StringBuilder filtrosAdicionais = new StringBuilder();

            // Filtro por método de recebimento
            if (cbForma.getValue() != null && cbForma.getValue().getId_forma_quitacao() != null){
                // Filters on pr, the joined receipt row, and restricts it to received receipts.
                filtrosAdicionais.append(" AND pr.id_forma_quitacao = ").append(cbForma.getValue().getId_forma_quitacao()).append(" AND pr.status = 'Recebido'");
            }

            // Filtro por cliente
            if (iptCliente.getText() != null && !iptCliente.getText().isEmpty()) {
                // Matches clients whose name contains the typed text.
                filtrosAdicionais.append(" AND p.id_cliente IN (SELECT c.id_cliente FROM cliente c WHERE c.nome LIKE '%").append(escapeSql(iptCliente.getText())).append("%')");
            }

            if (StringUtils.isNotEmpty(iptID.getText())) {
                // Exact order ID, compared as a quoted literal.
                filtrosAdicionais.append(" and p.id_pedido = '"+ escapeSql(iptID.getText()) + "'").append(" ");
            }
            
            // Keeps finalized orders with a received value, no nfce mark and no nota_saida linked
            // by num_pedido or id_pedido_viajante. The receipt join yields one row per receipt, so
            // group by p.id_pedido collapses them to one row per order. The %s slots take start,
            // end and the extra filters, in that order.
            String query = String.format("SELECT p.*\n" +
                    "FROM pedido p\n" +
                    "JOIN pedido_recebimento pr ON pr.id_pedido = p.id_pedido\n" +
                    "WHERE p.nfce IS NULL\n" +
                    "  AND p.situcao = 'Finalizado'\n" +
                    "  AND p.valor_recebido > 0\n" +
                    "  AND p.dt_fechamento BETWEEN '%s' AND '%s'\n" +
                    "  AND NOT EXISTS (\n" +
                    "       SELECT 1 FROM nota_saida ns WHERE ns.num_pedido = p.id_pedido\n" +
                    "      UNION ALL\n" +
                    "      SELECT 1 FROM nota_saida ns WHERE ns.id_pedido_viajante = p.id_pedido" +
                    "   ) %s group by p.id_pedido", inicio, fim,filtrosAdicionais);
                      // A new list replaces the previous one on each search, so listeners added to
                      // the earlier list are not carried over.
                      pedidosPendentes = FXCollections.observableArrayList(SessaoController.defaultDao.pedidoService.customSelect(query));
                System.out.println(query);
            tblPedidosAguardando.setItems(pedidosPendentes);
            lblPendentes.setText(tblPedidosAguardando.getItems().size() + "");
            // An empty result still replaces the table contents before the alert.
            if(pedidosPendentes.isEmpty()){
                MetreMessage.dialogAlert("Nenhum registro encontrado!", null, null);
            }

        } else {
            MetreMessage.dialogAlert("Preencha as datas!", null, null);
        }
    }

    // Escapes a value for use inside a quoted SQL string literal
    private static String escapeSql(String value) {
        // Backslashes are doubled first, then single quotes, so it's becomes it''s and a\b becomes
        // a\\b.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    // Switches to retroactive emission after ten clicks
    @FXML
    public void clickLabel(MouseEvent ae) {
        count++;
        // Equality means the switch happens once; nothing here sets it back to Normal.
        if(count==10){
            SessaoController.windowsMensagens.info("Atenção", "Emissão retroativa ativado!");
            tipoEmissao = "Retroativo";
        }
    }

    public ObservableList<Pedido> getPedidosPendentes() {
        return pedidosPendentes;
    }

    /**
     * Changes only the field; the table keeps showing its current items until setItems is called.
     */
    public void setPedidosPendentes(ObservableList<Pedido> pedidosPendentes) {
        this.pedidosPendentes = pedidosPendentes;
    }
}
