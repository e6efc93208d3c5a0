/*
 * Prepares the card reconciliation screen: a type filter, detail and summary tables, and the cash
 * date and operator fields. It then asks the controller to run its search and shows credit and
 * debit totals. The constructor does all of this at once through startComponents. The totals are
 * computed a single time, from whatever conferencias holds after pesquisar returns.
 */
package com.obdanix.view;

import com.obdanix.controller.ConferenciaCartoesController;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.OUtils;
import com.obdanix.pojo.ConferenciaCartao;

import java.math.BigDecimal;

import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;

public class ConferenciaCartaoView {

    public ConferenciaCartoesController conferenciaCartoesController;
    public ObservableList<String> tipos = FXCollections.observableArrayList();

    public ConferenciaCartaoView(ConferenciaCartoesController cc) {
        this.conferenciaCartoesController = cc;
        startComponents();
    }

    public void startComponents() {

        tipos.clear();
        tipos.addAll("Todos", "Crédito", "Débito");
        conferenciaCartoesController.cbTipo.setValue("Todos");
        conferenciaCartoesController.conferencias = FXCollections.observableArrayList();

        conferenciaCartoesController.colBandeira.setCellValueFactory(cellData -> new SimpleStringProperty(((ConferenciaCartao) cellData.getValue()).getBandeira()));
        conferenciaCartoesController.colOperadora.setCellValueFactory(cellData -> new SimpleStringProperty(((ConferenciaCartao) cellData.getValue()).getOperadora()));
        // Only tipo "C" displays as Crédito. Any other code, including "D", displays as Débito.
        conferenciaCartoesController.colTipo.setCellValueFactory(cellData -> new SimpleStringProperty(((ConferenciaCartao) cellData.getValue()).getTipo().equals("C") ? "Crédito" : "Débito"));
        conferenciaCartoesController.colValor.setCellValueFactory(cellData -> new SimpleStringProperty(OUtils.formataParaMoeda(((ConferenciaCartao) cellData.getValue()).getValor())));
        conferenciaCartoesController.colDataHora.setCellValueFactory(cellData -> new SimpleStringProperty(((ConferenciaCartao) cellData.getValue()).getData()));

        conferenciaCartoesController.colBandeiraSintetico.setCellValueFactory(cellData -> new SimpleStringProperty(((ConferenciaCartao) cellData.getValue()).getBandeira()));
        conferenciaCartoesController.colTipoSintetico.setCellValueFactory(cellData -> new SimpleStringProperty(((ConferenciaCartao) cellData.getValue()).getTipo().equals("C") ? "Crédito" : "Débito"));
        conferenciaCartoesController.colValorSintetico.setCellValueFactory(cellData -> new SimpleStringProperty(OUtils.formataParaMoeda(((ConferenciaCartao) cellData.getValue()).getValor())));
        conferenciaCartoesController.cbTipo.setItems(tipos);

        conferenciaCartoesController.iptCaixa.setText(OUtils.formataData(SessaoController.caixaCorrente.getDt_caixa()));
        conferenciaCartoesController.iptOperador.setText(SessaoController.usuarioCorrente.getUsuario());

        conferenciaCartoesController.tblCartoes.setItems(conferenciaCartoesController.conferencias);
        // The summary table uses the controller's existing conferenciasSintetica list, which this
        // method does not create.
        conferenciaCartoesController.tblCartoesSintetico.setItems(conferenciaCartoesController.conferenciasSintetica);

        // The search runs before the totals, so the totals reflect its results rather than the
        // empty list created above.
        conferenciaCartoesController.pesquisar(new ActionEvent());

        conferenciaCartoesController.lblTotalCredito.setText(getTotalByTipo("C"));
        conferenciaCartoesController.lblTotalDebito.setText(getTotalByTipo("D"));

    }

    private String getTotalByTipo(String tipo) {
        // Sums only rows whose type matches, ignoring case, starting from ZERO. An empty list
        // gives 0.00, and two credit rows of 10.00 and 5.50 give 15.50.
        BigDecimal total = conferenciaCartoesController.conferencias.stream()
                .filter(c -> c.getTipo().equalsIgnoreCase(tipo))
                .map(c -> c.getValor())
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        return OUtils.formataParaMoeda(total);
    }
}
