/*
 * Handles a delivery customer form whose controls are injected from FXML. initialize builds a
 * CadastroClienteDeliveryView and hands it this controller, so the view can reach the public
 * fields. The change handlers keep idCidade and idBairro in step with the two combo boxes.
 * Choosing a city reloads the neighborhood list from the session address DAO.
 */
package com.obdanix.controller;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXTextField;
import com.jfoenix.controls.JFXToggleButton;
import com.obdanix.ECF.model.Bairro;
import com.obdanix.ECF.model.Cidade;
import com.obdanix.paf.util.FxUtilTest;
import com.obdanix.view.CadastroClienteDeliveryView;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.input.KeyEvent;

public class CadastroClienteDeliveryController implements Initializable {
    @FXML
    public JFXButton btnConfirmar;
    @FXML
    public Label lblFeedback;
    @FXML
    public JFXTextField iptNome;
    @FXML
    public JFXTextField iptFone;
    @FXML
    public JFXComboBox<String> cbTipoLogradouro;
    @FXML
    public JFXTextField iptLogradouro;
    @FXML
    public JFXButton btnConsultarEndereco;
    @FXML
    public JFXTextField iptNumero;
    @FXML
    public JFXComboBox<Bairro> cbBairro;
    @FXML
    public JFXButton btnAdicionarBairro;
    @FXML
    public JFXComboBox<Cidade> cbCidade;
    @FXML
    public JFXButton btnAdicionarCidade;
    @FXML
    public JFXTextField iptComplemento;
    @FXML
    public JFXTextField iptReferencia;
    @FXML
    public JFXTextField iptCep;
    @FXML
    public JFXButton btnConsultarCep;
    @FXML
    public JFXToggleButton ckTipoDocumento;
    @FXML
    public JFXTextField iptCgcCpf;
    /**
     * Created in initialize with a reference back to this controller.
     */
    public CadastroClienteDeliveryView cadastroClienteDeliveryView;
    /**
     * Id of the last chosen city; only changeCidade sets it, so it is null until a city is picked.
     */
    public Integer idCidade;
    /**
     * Id of the last chosen neighborhood; only changeBairro sets it, and it keeps the old value if
     * the city changes afterwards.
     */
    public Integer idBairro;



    @Override
    public void initialize(URL url, ResourceBundle rb) {
        cadastroClienteDeliveryView = new CadastroClienteDeliveryView(this);
    }

    @FXML
    public void sair(ActionEvent event) {
    }

    @FXML
    public void confirmarCadastro(ActionEvent event) {
    }

    @FXML
    public void consultarEndereco(ActionEvent event) {
    }

    @FXML
    public void adicionarBairro(ActionEvent event) {
    }

    @FXML
    public void adicionarCidade(ActionEvent event) {
    }

    @FXML
    public void consultarCepEnter(KeyEvent event) {
    }

    @FXML
    public void consultarCep(ActionEvent event) {
    }

    @FXML
    public void changeCidade(ActionEvent event) {
        // With no selection, for example a cleared combo, the neighborhood list and idCidade are
        // left unchanged.
        if (FxUtilTest.getComboBoxValue(cbCidade) != null) {
            // A fresh list replaces the previous city's neighborhoods instead of adding to them.
            ObservableList<Bairro> bairros1 = FXCollections.observableArrayList();
            bairros1.addAll(SessaoController.defaultDao.enderecoDao.listarBairros(FxUtilTest.getComboBoxValue(cbCidade).getId_cidade()));
            cbBairro.setItems(bairros1);
            idCidade = FxUtilTest.getComboBoxValue(cbCidade).getId_cidade();
        }
    }

    @FXML
    public void changeBairro(ActionEvent event) {
        // A null selection, such as right after the list was replaced, leaves idBairro as it was.
        if (FxUtilTest.getComboBoxValue(cbBairro) != null) {
            idBairro = FxUtilTest.getComboBoxValue(cbBairro).getId_bairro();
        }
    }
}
