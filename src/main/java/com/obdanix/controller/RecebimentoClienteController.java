/*
 * Drives the receivables screen, where a customer is picked, their accounts are filtered into
 * tbContas, and selected accounts are printed or passed on to payment. Most of the work lives in a
 * RecebimentoClienteView that initialize builds around this controller. The controller and view
 * are published in AppControllerController statics so the customer search and payment windows can
 * reach them, and Sair clears both. Child windows open decorated over the region overlay.
 */
package com.obdanix.controller;

import com.jfoenix.controls.JFXCheckBox;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.pojo.ContasReceber;
import com.obdanix.view.RecebimentoClienteView;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.Region;

public class RecebimentoClienteController implements Initializable {

    /**
     * Selected customer, set from outside this class. pesquisarContasReceber refuses to filter
     * while it is null.
     */
    public Cliente cliente;
    public RecebimentoClienteView view;
    @FXML
    public Button btnConfirmar;
    @FXML
    public Button btnImprimir;
    @FXML
    public Label lblPrivate;
    @FXML
    public TextField iptDocumento;
    @FXML
    public ComboBox<String> cbSituacao;
    @FXML
    public Button btnPesquisar;

//    TABLE VIEW
    @FXML
    public TableColumn<ContasReceber, JFXCheckBox> colSelecionado;
    @FXML
    public TableColumn<ContasReceber, Label> colDocto;
    @FXML
    public TableColumn<ContasReceber, Label> colCliente;
    @FXML
    public TableColumn<ContasReceber, Label> colSituacao;
    @FXML
    public TableColumn<ContasReceber, Label> colValor;
    @FXML
    public TableColumn<ContasReceber, Label> colVencimento;
    @FXML
    public TableColumn<ContasReceber, Label> colLancamento;

    @FXML
    public Label iptTotal;
    @FXML
    public TextField iptNomeCliente;
    @FXML
    public TableView<ContasReceber> tbContas;
    @FXML
    public Label iptValorEmAberto;
    @FXML
    public Label iptDoctoSelecionados;
    @FXML
    public Label iptQntDoctos;
    @FXML
    public DatePicker iptDtInicial;
    @FXML
    public DatePicker iptDtFinal;
    @FXML
    public Region region;
    @FXML
    public Label lblRecebido;
    @FXML
    public Label lblQntRecebidos;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Registers this instance before building the view, which also gets it through its
        // constructor.
        AppControllerController.recebimentoClienteController = this;
        view = new RecebimentoClienteView(this);
    }

    @FXML
    public void Sair(ActionEvent event) {
        AppControllerController.recebimentoClienteController = null;
        AppControllerController.recebimentoClienteView = null;
        Modulo.fecharJanela(lblPrivate.getScene().getWindow());
    }

    @FXML
    private void Imprimir(ActionEvent event) {
        // Counts the rows whose selection flag is set. Printing needs at least one, and the
        // selected rows become the data of CONFERENCIA_CONTAS_RECEBER with an empty parameter map.
        int qtde = (int) tbContas.getItems().stream().filter(ContasReceber::getSelecionado).count();

        if (qtde == 0) {
            Mensagem.mensagemAlerta("Selecione alguma conta!");
        } else {
            Map map = new HashMap();
            List<ContasReceber> contasReceber = tbContas.getItems().stream().filter(ContasReceber::getSelecionado).collect(Collectors.toList());

            RelatorioUtil.imprimir(map, contasReceber, "CONFERENCIA_CONTAS_RECEBER.jasper");
        }

    }

    @FXML
    private void cadastrarCliente(ActionEvent event) {
        Modulo.novaJanelaAnchorDecorated(getClass().getResource("/fxml/CadastroClienteFXML.fxml"),
                btnConfirmar.getScene().getWindow(),
                region);
    }

    @FXML
    private void pesquisarClientes(ActionEvent event) {
        // The customer search window reaches this screen's view through the static, so it is set
        // before the window opens.
        AppControllerController.recebimentoClienteView = view;

        Modulo.novaJanelaAnchorDecorated(getClass().getResource("/fxml/ClienteFXML.fxml"),
                iptNomeCliente.getScene().getWindow(),
                region);
    }

    @FXML
    public void pesquisarContasReceber(ActionEvent event) {
        if (this.cliente != null) {
            view.pesquisaContasReceber();
            // After the view reloads the table, the selected-count label is refreshed through the
            // view's static controller reference, and only then is the total recomputed.
            RecebimentoClienteView.recebimentoClienteController.iptDoctoSelecionados.setText(RecebimentoClienteView.recebimentoClienteController.tbContas.getItems().stream().filter(ContasReceber::getSelecionado).count() + "");
            view.atualizaTotal();
        } else {
            Mensagem.mensagemAlerta("Selecione um Cliente pra poder filtrar as Contas a Receber!");
        }
    }

    @FXML
    private void receberContas(ActionEvent event) {
        try {
            // Counts the selected table rows, and with none the user gets an alert and no window
            // opens.
            Integer qtde = tbContas.getItems().stream().filter(f -> f.getSelecionado()).collect(Collectors.toList()).size();

            if (qtde == 0) {
                Mensagem.mensagemAlerta("Selecione alguma conta!");
            } else {
                // qtde2 counts the selected entries in view.contas, the view's own list.
                Integer qtde2 = view.contas.stream().filter(f -> f.getSelecionado()).collect(Collectors.toList()).size();

                System.out.println("Qtde Contas Selecionadas: " + qtde);

                if (qtde <= 0 && qtde2 <= 0) {
                    Mensagem.mensagemAlerta("Selecione pelo menos uma Conta para Receber!");
                } else {
                    // The payment window reads this controller from FormasRecebimentoController's
                    // static. The view static is filled from it only when the customer search flow
                    // has not set it already.
                    FormasRecebimentoController.recebimentoClienteController = this;
                    if (AppControllerController.recebimentoClienteView == null) {
                        AppControllerController.recebimentoClienteView = FormasRecebimentoController.recebimentoClienteController.view;
                    }
                    Modulo.novaJanelaAnchorDecorated(getClass().getResource("/fxml/FormasRecebimentoFXML.fxml"),
                            btnConfirmar.getScene().getWindow(),
                            region);
                }
            }
        } catch (Exception e) {
            LogUtils.error(e);
        }
    }

    @FXML
    private void enterCliente(KeyEvent event) {
        // Enter in the customer name field opens the same customer search as pesquisarClientes and
        // publishes the view the same way.
        if (event.getCode().equals(KeyCode.ENTER)) {
            AppControllerController.recebimentoClienteView = view;
            Modulo.novaJanelaAnchorDecorated(getClass().getResource("/fxml/ClienteFXML.fxml"),
                    iptNomeCliente.getScene().getWindow(),
                    region);
        }
    }
}
