/*
 * Generates CAT-52 files for a chosen ECF serial and month. initialize fills the month, year and
 * serial combos; gerar requires an MFD path when no ECF is connected, then starts a daemon
 * background Task. The task copies any chosen MFD to DIR_AUTENTICADOS as download.mfd, resolves
 * the ECF and updates its BemaFI ini file, produces one file per day of the month, then moves
 * files named BEJ* into a CAT52 folder for that serial and month and deletes download.mfd. The
 * static flag gerou chooses the final success or error dialog, and the task's message drives
 * lb_acao.
 */
package com.obdanix.controller;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTextField;
import com.obdanix.ECF.Impressoras.ECF_Bematech;
import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.ECF.Util.ECFUtils;
import com.obdanix.ECF.Util.FileChooserUtils;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.Util.Util;
import com.obdanix.paf.util.FiscalUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.WindowsMessage;
import com.obdanix.view.GerarSintegraView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.VBox;

import org.apache.commons.io.FileUtils;

public class GerarCat52Controller implements Initializable {

    @FXML
    public Button btnGerar;
    @FXML
    public ProgressIndicator progress;
    @FXML
    public Label lb_acao;

    @FXML
    public VBox vBox;
    @FXML
    public VBox vBoxArquivoMFD;

    @FXML
    private JFXButton btnSair;

    @FXML
    private JFXTextField iptDiretorioMFD;

    /**
     * Read at the end of the task to choose the result dialog; this class only ever assigns true
     * to it, on an "OK" return.
     */
    public static boolean gerou = false;

    @FXML
    private ComboBox<String> cbNumSerie;

    @FXML
    private ComboBox<String> cbMes;
    @FXML
    private ComboBox<String> cbAno;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
	// Combos and the hidden progress widgets are set up before the serials are loaded.
	initializeComponents();
	carregaECFs();
    }

    @FXML
    public void gerar(ActionEvent event) {
	gerar();
    }

    @FXML
    public void sair(ActionEvent event) {
	Modulo.fecharJanela(btnGerar.getScene());
    }

    @FXML
    private void buscarArquivo(ActionEvent event) {
	List<String> extensoes = new ArrayList<String>();
	extensoes.add("*.mfd");
	// The chooser is limited to *.mfd; backslashes are turned into forward slashes before display.
	String diretorio = FileChooserUtils.getFile(extensoes);
	iptDiretorioMFD.setText(diretorio.replace("\\", "/"));
    }

    private void gerar() {

	System.out.println("vou gerar");

	// Joined as MM-yyyy; used both in the destination folder name and in the success message.
	String mesAno = cbMes.getValue() + "-" + cbAno.getValue();
	String diretorioOrigem = iptDiretorioMFD.getText().trim();
	// An MFD path is mandatory only when no ECF is connected. With one connected, an empty path
	// leaves the MFD to be downloaded from the printer later in the task.
	if (SessaoController.ecf == null) {
	    System.out.println("Demonstração");
	    if (diretorioOrigem == null || diretorioOrigem.isEmpty()) {
		Mensagem.mensagemAlerta("O caminho do arquivo .MFD obrigatorio!");

		return;
	    }
	}

	Task<Void> task = new Task<Void>() {
	    @Override
	    protected Void call() throws Exception {
		try {

		    lb_acao.setVisible(true);
		    progress.setVisible(true);

		    updateMessage("Validando Diretorio Destino...");

		    if (diretorioOrigem != null && !diretorioOrigem.isEmpty()) {
			final File arquivoOrigem = new File(diretorioOrigem);
			// Overwrites any previous download.mfd with the chosen file; the true argument asks
			// commons-io to keep the file's modification date.
			FileUtils.copyFile(arquivoOrigem, new File(ControllerUtils.DIR_AUTENTICADOS + "download.mfd"), Boolean.TRUE);
		    }

		    updateMessage("Carregando Impressora selecionada...");

		    // Must run before trataArquivoBemafi, which reads the model of this session ECF.
		    SessaoController.identificacao_ecf = FiscalUtil.verificaNumSerieECFnoBanco(cbNumSerie.getValue());
		    trataArquivoBemafi(new File(ControllerUtils.getDirFileINIBematech()));

		    // Day 10 only places a date inside the chosen month, so the first and last days can be
		    // derived from it.
		    LocalDate dataExemplo = LocalDate.of(Integer.parseInt(cbAno.getValue()), Integer.parseInt(cbMes.getValue()), 10);
		    ECFUtils ecfSelecionada = verificaECFByECFSelecionada();
		    LocalDate primeiroDia = Util.primeiroDiaDoMes(Util.asDate(dataExemplo));
		    LocalDate ultimoDia = Util.ultimoDiaDoMes(Util.asDate(dataExemplo));

		    // The download and per-day generation run only when ECFUtils.impressora is an
		    // ECF_Bematech; otherwise the task goes straight to the folder step.
		    if (ECFUtils.impressora instanceof ECF_Bematech) {
			if (diretorioOrigem == null || diretorioOrigem.trim().isEmpty()) {
			    updateMessage("Fazendo download do MFD...");
			    String dtIni = Util.formataLocalDate(primeiroDia, "ddMMyyyy");
			    String dtFim = Util.formataLocalDate(ultimoDia, "ddMMyyyy");
			    // Downloads from the printer only when no file was supplied, covering the first to
			    // the last day, both formatted as ddMMyyyy.
			    ecfSelecionada.downladMFD("download.mfd", "1", dtIni, dtFim);
			}

			String[] retornos = null;
			// Calls gerarCat52 once per day on the same download.mfd; retornos is overwritten each
			// time, so only the last day's result sets gerou.
			for (LocalDate data : Util.findDateBetweenInteval(primeiroDia, ultimoDia)) {
			    updateMessage("Gerando arquivos CAT-52 do dia " + Util.formataLocalDate(data) + "...");
			    retornos = ecfSelecionada.gerarCat52(ControllerUtils.DIR_AUTENTICADOS + "download.mfd", Util.formataLocalDate(data));
			}

			if (retornos[0].equals("OK")) {
			    gerou = true;
			}
		    }

		    // Destination is DIR_AUTENTICADOS\CAT52\<serial>_<MM-yyyy>\, built with backslash
		    // separators.
		    String dirDestino = ControllerUtils.DIR_AUTENTICADOS + "CAT52" + "\\" + cbNumSerie.getValue() + "_" + mesAno + "\\";

		    File dirDest = new File(dirDestino);
		    if (!dirDest.exists()) {
			dirDest.mkdirs();
		    }
		    File dirAutenticados = new File(ControllerUtils.DIR_AUTENTICADOS);
		    if (dirAutenticados.exists()) {
			// Moves each file whose name starts with "BEJ" by copying it and then deleting the
			// source.
			for (File file : dirAutenticados.listFiles()) {
			    if (file.getName().startsWith("BEJ")) {
				FileUtils.copyFile(file, new File(dirDestino + file.getName()), true);
				FileUtils.forceDelete(file);
			    }
			}
		    }
		    FileUtils.forceDelete(new File(ControllerUtils.DIR_AUTENTICADOS + "download.mfd"));
		} catch (Exception e) {
		    e.printStackTrace();
		}

		// The dialog is shown on the JavaFX application thread.
		Platform.runLater(() -> {
		    if (gerou) {
			new WindowsMessage().info("Sucesso", "Arquivos CAT-52 do mes " + mesAno + " gerados com sucesso!");
		    } else {
			new WindowsMessage().error("Erro", "Erro ao gerar os arquivos CAT-52!");
		    }
		});

		return null;
	    }
	};

	// The label follows updateMessage text; it is unbound on success before setText, because a
	// bound property cannot be set directly.
	lb_acao.textProperty().bind(task.messageProperty());

	task.setOnSucceeded(e -> {
	    lb_acao.textProperty().unbind();
	    lb_acao.setText("");
	    lb_acao.setVisible(false);
	    progress.setVisible(false);
	});

	task.setOnFailed(e -> {
	    lb_acao.setVisible(false);
	    progress.setVisible(false);
	});

	task.setOnCancelled(e -> {
	    lb_acao.setVisible(false);
	    progress.setVisible(false);
	});

	// Kept in a static field of GerarSintegraView; as a daemon thread it does not keep the JVM
	// alive on exit.
	GerarSintegraView.th = new Thread(task);
	GerarSintegraView.th.setName("Thread cat52");
	GerarSintegraView.th.setDaemon(true);
	GerarSintegraView.th.start();
    }

    private ECFUtils verificaECFByECFSelecionada() {
	ECFUtils ecfSelecionada = null;
	return ecfSelecionada;

    }

    // Ajusta a linha ProtocoloUnico do arquivo BemaFI conforme o modelo da ECF
    private boolean trataArquivoBemafi(File file) {
	// Every line whose uppercase form starts with PROTOCOLOUNICO is replaced with 1 for models
	// matching the tested prefix and 0 otherwise; any exception is logged and returned as false.
	try {
	    List<String> linhas = lerArquivo(file);
	    for (int i = 0; i < linhas.size(); i++) {
		if (linhas.get(i).toUpperCase().startsWith("PROTOCOLOUNICO")) {
		    String protocolo = SessaoController.identificacao_ecf.getModelo().startsWith("MP4200") ? "1" : "0";
		    linhas.set(i, "ProtocoloUnico = " + protocolo);
		}
	    }
	    escreverArquivo(linhas, file);
	    return true;
	} catch (Exception e) {
	    LogUtils.error(e);
	    return false;
	}
    }

    /**
     * Reads the whole file into memory as lines without their terminators.
     */
    private List<String> lerArquivo(File bemafi) throws FileNotFoundException, FileNotFoundException, IOException {
	List<String> linhas;
	try (FileReader fr = new FileReader(bemafi)) {
	    BufferedReader br = new BufferedReader(fr);
	    linhas = new ArrayList<>();
	    br.lines().forEach((String l) -> {
		linhas.add(l);
	    });
	    br.close();
	}
	return linhas;
    }

    private void escreverArquivo(List<String> linhas, File file) throws IOException {
	try (FileWriter fw = new FileWriter(file)) {
	    for (String linha : linhas) {
		// Each line is written with CRLF, so the rewritten file uses CRLF whatever its original
		// line endings were.
		fw.write(linha + "\r\n");
		fw.flush();
	    }
	}
    }

    // Carrega no combo as séries de ECF cadastradas
    private void carregaECFs() {

	String sql = "select i.serie_ecf from identificacao_ecf i order by 1;";
	cbNumSerie.getItems().addAll(SessaoController.defaultDao.identificacaoECFService.CustomQueryListString(sql));

	// With a connected ECF, its serial is fixed and the combo disabled, and the MFD-file section
	// is removed from the layout; without one, the first serial is preselected if any exist.
	if (SessaoController.ecf != null) {
	    cbNumSerie.getSelectionModel().select(SessaoController.ecf.getNumeroSerie());
	    cbNumSerie.setDisable(true);
	    vBox.getChildren().remove(vBoxArquivoMFD);
	} else {
	    if (!cbNumSerie.getItems().isEmpty()) {
		cbNumSerie.getSelectionModel().select(0);
	    }
	}
    }

    /**
     * Produces "01" to "12", zero-padded to two digits to match the current-month selection and
     * the later Integer.parseInt.
     */
    public ObservableList<String> months() {

	ObservableList<String> meses = FXCollections.observableArrayList();
	for (int i = 1; i < 13; i++) {
	    meses.add(OUtils.completaComZerosEsquerda(i + "", 2));
	}
	return meses;

    }

    /**
     * Lists years in descending order, from three years after the current year down to 2010
     * inclusive.
     */
    public ObservableList<String> years() {

	ObservableList<String> anos = FXCollections.observableArrayList();
	Calendar calendar = new GregorianCalendar();
	calendar.setTime(new Date());

	Integer anoFinal = calendar.get(calendar.YEAR) + 3;
	Integer anoInicial = 2010;

	while (anoFinal >= anoInicial) {
	    anos.add(anoFinal.toString());
	    anoFinal--;
	}

	return anos;

    }

    private void initializeComponents() {
	lb_acao.setVisible(false);
	progress.setVisible(false);
	cbMes.setItems(months());
	cbAno.setItems(years());
	if (!cbMes.getItems().isEmpty()) {
	    // The current month is formatted with two digits so it matches the "01".."12" items.
	    cbMes.getSelectionModel().select(Util.formataNumero(LocalDate.now().getMonthValue(), 2, 0, false));
	}
	if (!cbAno.getItems().isEmpty()) {
	    cbAno.getSelectionModel().select(LocalDate.now().getYear() + "");
	}

    }

}
