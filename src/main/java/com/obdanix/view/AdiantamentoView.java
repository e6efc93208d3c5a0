/*
 * Fills the order advance-payment screen whose controls and lists belong to an
 * AdiantamentoController. The constructor loads the order's stored receipts first, then wires the
 * labels, the payment-method combo box and two tables. The controller's recebidos list holds
 * receipts already saved and feeds tblFeitos. Its recebimentos list holds pending rows and feeds
 * tblAdiantamentos. Each pending row's remove button deletes any linked contas_receber record and
 * calls back into the controller.
 */
package com.obdanix.view;

import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.app.MainApp;
import com.obdanix.controller.AdiantamentoController;
import com.obdanix.controller.AdiantamentoRowController;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.OUtils;

import static com.obdanix.paf.util.OUtils.formataDataTime;
import static com.obdanix.paf.util.OUtils.formataParaMoeda;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

import javafx.application.Platform;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

public class AdiantamentoView {

    /**
     * Sum of valor_recebido over the order's stored receipts. carregarInfoRecebimentos sets it,
     * and initComponents reads it for the remaining-value label.
     */
    BigDecimal totalRecebido = new BigDecimal(BigInteger.ZERO);
    public AdiantamentoController adiantamentoController;

    public AdiantamentoView(AdiantamentoController adiantamentoController) {
        this.adiantamentoController = adiantamentoController;
        // Must run before initComponents, which reads totalRecebido. In the other order the
        // remaining label would show the full order total, as if nothing had been received.
        carregarInfoRecebimentos(adiantamentoController.pedido);
        initComponents();
    }

    public void carregarInfoRecebimentos(Pedido pedido) {
        String sql = "Select * from Pedido_recebimento where id_pedido = " + pedido.getId_pedido();

        // Clearing before addAll makes repeated calls replace the list rather than append to it.
        // tblFeitos is bound to this list, so it refreshes with it.
        adiantamentoController.recebidos.clear();
        adiantamentoController.recebidos.addAll(SessaoController.defaultDao.pedidoRecebimentoService.customSelect(sql));

        // The reduce starts at ZERO, so an order with no receipts gives 0. For example, receipts
        // of 30.00 and 20.00 give 50.00.
        totalRecebido = adiantamentoController.recebidos.stream().map(m -> m.getValor_recebido()).reduce(BigDecimal.ZERO, BigDecimal::add);
        adiantamentoController.lblValorRecebido.setText(formataParaMoeda(totalRecebido));

        Label lblValorRestante = adiantamentoController.lblValorRestante;
        // Remaining is total_pedido minus totalRecebido and goes negative when more was received
        // than ordered. For example, 100.00 minus 50.00 shows 50.00.
        lblValorRestante.setText(formataParaMoeda(adiantamentoController.pedido.getTotal_pedido().subtract(totalRecebido)));

    }

    public void initComponents() {

        Label lblNumeroPessoas = adiantamentoController.lblNumeroPessoas;
        lblNumeroPessoas.setText(adiantamentoController.pedido.getNumero_pessoas().toString());

        adiantamentoController.lblValorRestante.setText(formataParaMoeda((adiantamentoController.pedido.getTotal_pedido().subtract(totalRecebido))));
        adiantamentoController.lblValorRecebido.setText(formataParaMoeda(totalRecebido));

        Label lblTicketMedio = adiantamentoController.lblTicketMedio;
        BigDecimal total_pedido = adiantamentoController.pedido.getTotal_pedido();
        // The division keeps total_pedido's scale and rounds HALF_EVEN, so 100.00 over 3 people
        // shows 33.33. A zero number of people throws ArithmeticException.
        lblTicketMedio.setText(formataParaMoeda(total_pedido.divide(new BigDecimal(adiantamentoController.pedido.getNumero_pessoas().intValue()),
                RoundingMode.HALF_EVEN)));

        ObservableList<Forma_quitacao> formasQuitacoes = FXCollections.observableArrayList();
        // Only payment methods flagged usado_ECF for the logged-in company are offered.
        formasQuitacoes.addAll(SessaoController.defaultDao.formasQuitacaoService.customSelect(""
                + "select * from forma_quitacao where usado_ECF = 1 and"
                + " id_empresa = " + SessaoController.empresaLogada.getId_empresa(), new Forma_quitacao()));
        adiantamentoController.cbFormaRecebimento.setItems(formasQuitacoes);

        adiantamentoController.colClienteAdiantamentos.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getNome_cliente()));
        // Each time a cell is rendered, this looks up the payment method by id to get its
        // description.
        adiantamentoController.colFormaAdiantamentos.setCellValueFactory(cellData -> new SimpleStringProperty(SessaoController.defaultDao.formasQuitacaoService
                .getByID(cellData.getValue().getId_forma_quitacao(), new Forma_quitacao()).getDescricao()
        )
        );
        // Each value cell holds a row component built from FXML by createComponentPayment.
        adiantamentoController.colValorAdiantamentos.setCellValueFactory(cellData -> new SimpleObjectProperty(createComponentPayment(cellData.getValue())));
        adiantamentoController.colAcaoAdiantamentos.setCellValueFactory(cellData -> {
            Button button = new Button("");
            button.setStyle("-fx-min-width: 32px");
            button.getStyleClass().add("btn btn-danger");
            button.getStyleClass().add("remove-min");

            button.setOnAction(event -> {

                // Only rows already linked to a contas_receber record touch the database. The link
                // in pedido_recebimento is cleared first, so that row no longer points at the
                // record being deleted.
                if (cellData.getValue().getId_contas_receber() != null) {
                    SessaoController.defaultDao.contasReceberService
                            .CustomMerge("update pedido_recebimento set id_contas_receber = null where id_pedido_recebimento = " + cellData.getValue().getId_pedido_recebimento());
                    SessaoController.defaultDao.contasReceberService.CustomMerge("delete from contas_receber where id_contas_receber = " + cellData.getValue().getId_contas_receber());
                }
                // tblAdiantamentos is bound to recebimentos, so removing the row updates the
                // table. The method then calls the controller's calcularDiferencas and returns
                // focus to the advance value field.
                adiantamentoController.recebimentos.remove(cellData.getValue());
                adiantamentoController.calcularDiferencas();
                adiantamentoController.iptValorAdiantado.requestFocus();
            });

            return new SimpleObjectProperty(button);

        });

        adiantamentoController.tblAdiantamentos.setItems(adiantamentoController.recebimentos);
        // A null selection model means rows in this table cannot be selected.
        adiantamentoController.tblAdiantamentos.setSelectionModel(null);

        // The client column of the receipts table shows the receipt's status field.
        adiantamentoController.colFeitosCliente.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getStatus()));
        adiantamentoController.colFeitosForma.setCellValueFactory(cellData -> new SimpleStringProperty(SessaoController.defaultDao.formasQuitacaoService
                .getByID(cellData.getValue().getId_forma_quitacao(), new Forma_quitacao()).getDescricao()));
        adiantamentoController.colFeitosValor.setCellValueFactory(cellData -> new SimpleStringProperty(formataParaMoeda(cellData.getValue().getValor_recebido())));
        adiantamentoController.colFeitosData.setCellValueFactory(cellData -> new SimpleStringProperty(formataDataTime(cellData.getValue().getDt_recebimento())));

        adiantamentoController.tblFeitos.setItems(adiantamentoController.recebidos);
    }

    /**
     * Loads one AdiantamentoRow.fxml per pending row. The row controller's load is queued with
     * runLater, so it runs after the cell value has been returned. If loading fails, the stack
     * trace is printed and null is returned.
     */
    private HBox createComponentPayment(Pedido_recebimento prx) {
        HBox box = null;
        try {
            FXMLLoader loader = new FXMLLoader(MainApp.class.getResource("/fxml/AdiantamentoRow.fxml"));
            box = loader.load();
            Platform.runLater(() -> {
                AdiantamentoRowController rc = loader.getController();
                rc.load(prx, adiantamentoController);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return box;
    }
}
