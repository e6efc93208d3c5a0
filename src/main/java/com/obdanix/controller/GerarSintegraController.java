/*
 * Form for Sintegra generation whose public fields expose the inputs to a GerarSintegraView.
 * initialize creates that view around this controller and keeps it in the static view field, and
 * the generate button delegates to it once the inputs are checked.
 */
package com.obdanix.controller;

import com.jfoenix.controls.JFXCheckBox;
import com.obdanix.ECF.Util.FileChooserUtils;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.Modulo;
import com.obdanix.view.GerarSintegraView;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;

public class GerarSintegraController implements Initializable {

    /**
     * Static, so it holds the view of the most recently initialised form.
     */
    public static GerarSintegraView view;

    @FXML
    public Button btnGerar;
    public Button btnSair;
    @FXML
    public ComboBox<String> cbMes;
    @FXML
    public ComboBox<String> cbAno;
    @FXML
    public ProgressIndicator progress;
    @FXML
    public Label lb_acao;
    @FXML
    public TextField iptDirArquivo;

    @FXML
    public VBox vBox;

    @FXML
    public ComboBox<String> cbNumSerie;

    @FXML
    public VBox vBoxArquivoMFD;

    @FXML
    public ComboBox<String> cbTipoCuponsVendidos;

    @FXML
    public JFXCheckBox chxRegistro60M;
    @FXML
    public JFXCheckBox chxRegistro60A;
    @FXML
    public JFXCheckBox chxRegistro60I;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
	view = new GerarSintegraView(this);
    }

    @FXML
    public void gerar(ActionEvent event) {
	// Without a connected ECF, both an MFD path and a selected serial are required before
	// delegating; with one connected, no checks are made.
	if (SessaoController.ecf == null) {
	    if (iptDirArquivo.getText().trim().isEmpty()) {
		Mensagem.mensagemAlerta("O caminho do arquivo MFD não pode estar vazio!");
	    } else if (cbNumSerie.getValue() == null) {
		Mensagem.mensagemAlerta("Selecione a ECF!");
	    } else {
		view.gerar();
	    }
	} else {
	    view.gerar();
	}
    }

    @FXML
    public void sair(ActionEvent event) {
	Modulo.fecharJanela(btnGerar.getScene());
    }

    @FXML
    private void buscarArquivo(ActionEvent event) {
	List<String> extensoes = new ArrayList<String>();
	extensoes.add("*.mfd");
	// Same as in the CAT-52 screen: *.mfd filter, with backslashes turned into forward slashes.
	String diretorio = FileChooserUtils.getFile(extensoes);
	iptDirArquivo.setText(diretorio.replace("\\", "/"));
    }

}
