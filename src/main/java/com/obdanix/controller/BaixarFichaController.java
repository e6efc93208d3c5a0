/*
 * Collects order items (fichas) entered by code, shows the payments received for them and their
 * totals, and marks every listed item as baixado on confirm. onEnter turns the typed code into a
 * Pedido_item and rejects items already baixado or already listed. It then loads that order's
 * payments with status Recebido and appends both to the observable lists behind the two tables,
 * and calcularTela refreshes the counters. The ticket-seguro checkbox picks whether lookups use
 * this controller's own SqlMap fields or SessaoController.defaultDao, and its state is copied into
 * SessaoController.ticketSeguro. emiteCupomFiscal issues a fiscal receipt for a whole Pedido and
 * clears both tables.
 */
package com.obdanix.controller;

import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.db.SqlMap;
import com.obdanix.ECF.model.Cupom_fiscal;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.conexao.Conexao;
import com.obdanix.paf.util.FiscalUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.text.Font;

public class BaixarFichaController implements Initializable {

    @FXML
    private TextField iptFichas;
    @FXML
    private TableView<Pedido_recebimento> tblRecebimentos;
    @FXML
    private TableColumn<Pedido_recebimento, String> colForma;
    @FXML
    private TableColumn<Pedido_recebimento, String> colValor;
    @FXML
    private Label lblNumFichas;
    @FXML
    private Label lblNumProdutos;
    @FXML
    private Label lblTotal;
    @FXML
    private Button btnConfirmar;
    @FXML
    private TableView<Pedido_item> tblProdutos;
    @FXML
    private TableColumn<Pedido_item, HBox> colProduto;
    @FXML
    private TableColumn<Pedido_item, Button> colDelete;
    /**
     * Backs tblProdutos: onEnter appends to it, the per-row delete buttons remove from it, and
     * calcularTela sums it.
     */
    private ObservableList<Pedido_item> obItens = FXCollections.observableArrayList();
    /**
     * Backs tblRecebimentos; in this class onEnter only appends to it.
     */
    private ObservableList<Pedido_recebimento> obRecebimentos = FXCollections.observableArrayList();
    @FXML
    private CheckBox ticketSeguro;

    /**
     * Used instead of SessaoController.defaultDao when the ticket-seguro box is ticked; both
     * fields are built on the Sql2o instance from Conexao.getSql2oHomologacao.
     */
    SqlMap<Pedido_item> pedidoItemService = new SqlMap<>(new Pedido_item(), Conexao.getSql2oHomologacao());
    SqlMap<Pedido_recebimento> pedidoRecebimentoService = new SqlMap<>(new Pedido_recebimento(), Conexao.getSql2oHomologacao());

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // Only hides the checkbox; its selection is still set from SessaoController.ticketSeguro
        // further down.
        if (("Homologação").equals(SessaoController.tipoSistema)) {
            ticketSeguro.setVisible(false);
        }

        // Each row gets its own delete button, whose handler removes that row's item from obItens
        // and recomputes the labels.
        colDelete.setCellValueFactory((TableColumn.CellDataFeatures<Pedido_item, Button> cellData) -> {
            Button button = new Button("");
            button.setStyle("-fx-min-width: 32px");
            button.getStyleClass().add("btn-danger");
            button.getStyleClass().add("Excluir-top");
            button.setOnAction(event -> {
                obItens.remove(cellData.getValue());
                tblProdutos.setItems(obItens);
                calcularTela();
            });

            return new SimpleObjectProperty<>(button);

        });

        colProduto.setCellValueFactory((TableColumn.CellDataFeatures<Pedido_item, HBox> cellData) -> {
            HBox vb = new HBox();
            // Quantities must be whole numbers: setScale(0) with no rounding mode turns 3.00 into
            // 3 but throws ArithmeticException for 1.5.
            vb.getChildren().add(genLabel(cellData.getValue().getQuantidade().setScale(0).toString()));
            vb.getChildren().add(genLabel("X"));
            vb.getChildren().add(genLabel(cellData.getValue().getProduto()));
            vb.setSpacing(10);
            return new SimpleObjectProperty<>(vb);

        });

        // Shows the received amount in currency form through OUtils.formataParaMoeda.
        colForma.setCellValueFactory((TableColumn.CellDataFeatures<Pedido_recebimento, String> cellData) -> new SimpleStringProperty(OUtils.formataParaMoeda(cellData.getValue().getValor_recebido())));
        // Runs one query per rendered cell to fetch the forma_quitacao description for the
        // payment's id.
        colValor.setCellValueFactory((TableColumn.CellDataFeatures<Pedido_recebimento, String> cellData)
                -> new SimpleStringProperty(SessaoController.defaultDao.pedidoRecebimentoService.CustomQueryString("select descricao from forma_quitacao where id_forma_quitacao = " + cellData.getValue().getId_forma_quitacao()))
        );

        // Deferred to a later FX pulse, so the focus request runs after initialize has returned.
        Platform.runLater(iptFichas::requestFocus);

        // The session flag is copied into the checkbox before the listener below is attached, so
        // this first set does not write back.
        if (SessaoController.ticketSeguro) {
            ticketSeguro.selectedProperty().setValue(true);
        } else {
            ticketSeguro.selectedProperty().setValue(false);
        }

        // From here on each toggle updates the session-wide flag, which initialize reads the next
        // time this screen opens.
        ticketSeguro.selectedProperty().addListener((ChangeListener<Boolean>) (ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
            SessaoController.ticketSeguro = newValue;
        });

    }

    public Label genLabel(String text) {
        Label l = new Label(text);
        l.setFont(Font.font(20));
        l.setStyle("-fx-text-fill:white;");
        return l;
    }

    @FXML
    private void confirmar(ActionEvent event) {

        if (tblProdutos.getItems().size() == 0) {
            Mensagem.mesagemAlerta("Informe ao menos uma ficha!", iptFichas.getScene().getWindow());
            return;
        }

        // Each listed item is flagged and merged through SessaoController.defaultDao, so a later
        // lookup through defaultDao rejects it as already baixado.
        for (Pedido_item pi : tblProdutos.getItems()) {
            pi.setBaixado(true);
            SessaoController.defaultDao.pedidoItemService.mergenoreturn(pi);
        }

        MetreMessage.dialogAlert("Ficha baixada com sucesso", null, iptFichas.getScene().getWindow());
        Modulo.fecharJanela(iptFichas.getScene());

    }

    @FXML
    private void cancelar(ActionEvent event) {
        Modulo.fecharJanela(iptFichas.getScene());
    }

    @FXML
    private void onEnter(KeyEvent event) {
        if (event.getCode() == KeyCode.ENTER) {

            // The code has each run of twelve zeros stripped before parsing, so 0000000000000042
            // becomes 0042 and then 42; empty or non-numeric text makes parseInt throw
            // NumberFormatException.
            Integer pedidoItem = Integer.parseInt(iptFichas.getText().replace("000000000000", ""));

            // A code already in obItens is refused here, before any database call.
            if (obItens.stream().filter(p -> p.getId_pedido_item().equals(pedidoItem)).count() == 0) {

                Pedido_item item = new Pedido_item();
                List<Pedido_recebimento> recebimentos = new ArrayList<>();

                if (ticketSeguro.isSelected()) {

                    // Ticket-seguro mode reads the item and its payments through this controller's
                    // own SqlMap fields; the else branch does the same through defaultDao.
                    item = pedidoItemService.getByID(pedidoItem, new Pedido_item());

                    if (item.getBaixado()) {
                        MetreMessage.dialogAlert("Ficha já baixada!", null, iptFichas.getScene().getWindow());
                        iptFichas.clear();
                        iptFichas.requestFocus();
                        return;
                    }

                    // Only payments of the item's order with status Recebido are loaded.
                    recebimentos = pedidoRecebimentoService.customSelect("select * from pedido_recebimento where id_pedido = " + item.getId_pedido() + " and status = 'Recebido'", new Pedido_recebimento());

                } else {

                    item = SessaoController.defaultDao.pedidoItemService.getByID(pedidoItem, new Pedido_item());

                    if (item.getBaixado()) {
                        MetreMessage.dialogAlert("Ficha já baixada!", null, iptFichas.getScene().getWindow());
                        iptFichas.clear();
                        iptFichas.requestFocus();
                        return;
                    }

                    recebimentos = SessaoController.defaultDao.pedidoRecebimentoService.customSelect("select * from pedido_recebimento where id_pedido = " + item.getId_pedido() + " and status = 'Recebido'", new Pedido_recebimento());

                }

                // With a single payment, its amount is replaced by this item's total, so an order
                // paid once with 50.00 whose item totals 12.00 is listed as 12.00; several
                // payments are added unchanged.
                if (recebimentos.size() == 1) {

                    recebimentos.get(0).setValor_recebido(item.getTotal());

                    obRecebimentos.addAll(recebimentos);

                } else {
                    obRecebimentos.addAll(recebimentos);

                }

                tblRecebimentos.setItems(obRecebimentos);
                obItens.add(item);
                tblProdutos.setItems(obItens);

                iptFichas.setText("");
                calcularTela();

            } else {
                Mensagem.mesagemAlerta("Este ticket já foi importado!", iptFichas.getScene().getWindow());
                iptFichas.requestFocus();
                iptFichas.selectAll();
            }

        }
    }

    public void calcularTela() {
        lblNumFichas.setText(tblProdutos.getItems().size() + "");
        // Quantities and totals are summed from zero, so an empty list shows 0. For example, items
        // with quantities 2 and 3 and totals 10.00 and 6.00 show 5 products and 16.00 in currency
        // form.
        lblNumProdutos.setText(tblProdutos.getItems().stream().map(m -> m.getQuantidade()).reduce(BigDecimal.ZERO, BigDecimal::add).setScale(0).toString());
        lblTotal.setText(OUtils.formataParaMoeda(tblProdutos.getItems().stream().map(m -> m.getTotal()).reduce(BigDecimal.ZERO, BigDecimal::add)));
    }

    /**
     * Builds a receipt from the order with FiscalUtil and emits it; on success it reads back the
     * order's cupom_fiscal row and stores that id on the Pedido.
     */
    public boolean emiteCupomFiscal(Pedido pedido) {
        boolean retorno = false;
        FiscalUtil fu = new FiscalUtil();
        retorno = fu.emitirCupomFiscal(fu.getCupomFiscalByPedido(pedido));
        if (retorno) {
            String sql = "select * from cupom_fiscal where id_pedido=" + pedido.getId_pedido();
            pedido.setId_cupom_fiscal(SessaoController.defaultDao.cupomFiscalService.getByIDCustomQuery(sql, new Cupom_fiscal()).getId_cupom_fiscal());
        } else {
            LogUtils.info("O Sistema não emitiu o cupom fiscal");
        }

        // Both tables get new empty lists whether or not the receipt was issued; obItens and
        // obRecebimentos keep their contents.
        tblProdutos.setItems(FXCollections.observableArrayList());
        tblRecebimentos.setItems(FXCollections.observableArrayList());

        System.out.println("EMITIR CUPOM RETORNO" + retorno);
        return retorno;
    }
}
