/*
 * Downloads an MFD file through SessaoController.ecf for a chosen date range and copies it into a
 * folder the user picks. The button handler checks both dates and the folder, then starts a
 * background Task on a daemon thread. The Task asks the ECF object to write download.mfd into
 * ControllerUtils.DIR_AUTENTICADOS, copies that file into the chosen folder under a name built
 * from the serial number and a timestamp, deletes the temporary file and records success in the
 * static gerou flag. lb_acao is bound to the Task's message while it runs, and the Task's
 * succeeded, failed and cancelled handlers restore the form.
 */
package com.obdanix.controller;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextField;
import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.ECF.Util.FileChooserUtils;
import com.obdanix.ECF.Util.Util;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.WindowsMessage;
import com.obdanix.view.GerarSintegraView;

import java.io.File;
import java.net.URL;
import java.util.Date;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.VBox;

import org.apache.commons.io.FileUtils;

public class DownloadMFDController implements Initializable {

    /**
     * Static, so it is shared by every instance of this controller. It is set to true once the
     * download returns OK, and the Task reads it to choose between the success and the error
     * dialog; this class only ever assigns true to it.
     */
    public static boolean gerou = false;

    @FXML
    public Button btnGerar;

    @FXML
    public VBox vBox;

    @FXML
    public VBox vBoxArquivoMFD;
    @FXML
    private JFXButton btnSair;
    @FXML
    private JFXTextField iptDiretorioMFD;
    @FXML
    private JFXDatePicker iptDataIni;
    @FXML
    private JFXDatePicker iptDataFim;
    @FXML
    private Label lb_acao;
    @FXML
    private ProgressIndicator progress;

    /**
     * Hides the status label and the spinner until a download starts.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        lb_acao.setVisible(false);
        progress.setVisible(false);
    }

    /**
     * Checks the start date, then the end date, then the folder, and alerts on the first one that
     * is missing. The download starts only when all three are filled; because of the trim, a
     * folder made only of spaces counts as empty.
     */
    @FXML
    public void gerar(ActionEvent event) {
        if (iptDataIni.getValue() == null) {
            Mensagem.mensagemAlerta("A Data inicial é obrigatória!");
        } else if (iptDataFim.getValue() == null) {
            Mensagem.mensagemAlerta("A Data final é obrigatória!");
        } else if (iptDiretorioMFD.getText().trim().isEmpty()) {
            Mensagem.mensagemAlerta("O caminho do arquivo .MFD é obrigatório!");
        } else {
            gerar();
        }
    }

    @FXML
    public void sair(ActionEvent event) {
        Modulo.fecharJanela(btnGerar.getScene());
    }

    /**
     * Stores the directory from FileChooserUtils with backslashes turned into forward slashes, so
     * C:\dados becomes C:/dados.
     */
    @FXML
    private void buscarArquivo(ActionEvent event) {
        String diretorio = FileChooserUtils.getDiretory();
        iptDiretorioMFD.setText(diretorio.replace("\\", "/"));
    }

    /**
     * Builds the Task, binds lb_acao to its message so each updateMessage call shows on screen,
     * and wires the completion handlers. It then starts the Task on a daemon thread, which does
     * not keep the JVM alive on exit.
     */
    private void gerar() {
        Task<Void> task = new Task<Void>() {
            @Override
            protected Void call() throws Exception {
                try {

                    lb_acao.setVisible(true);
                    progress.setVisible(true);
                    iptDataIni.setDisable(true);
                    iptDataFim.setDisable(true);

                    File diretorioDestino = new File(iptDiretorioMFD.getText().trim());
                    // Both dates are formatted as ddMMyyyy, which gives day, month and a
                    // four-digit year with no separators.
                    String dtIni = Util.formataLocalDate(iptDataIni.getValue(), "ddMMyyyy");
                    String dtFim = Util.formataLocalDate(iptDataFim.getValue(), "ddMMyyyy");

                    updateMessage("Fazendo download do MFD...");
                    // The first element of the returned array is the status. Only an exact "OK"
                    // leads to the copy; any other value leaves gerou as it was.
                    String[] retornos = SessaoController.ecf.downladMFD("download.mfd", "1", dtIni, dtFim);
                    if (retornos[0].equals("OK")) {
                        gerou = true;
                        // The target name is the serial number, an underscore, the current time as
                        // ddMMyyyy_HHmmss and then .mfd. Two downloads therefore get distinct
                        // names unless they happen within the same second.
                        String nomeMFD = SessaoController.ecf.getNumeroSerie() + "_" + Util.formataData(new Date(), "ddMMyyyy_HHmmss") + ".mfd";
                        updateMessage("Transferindo o arquivo para o diretório...");
                        // The destination path joins the chosen folder and the name with a
                        // backslash. The false argument tells commons-io not to preserve the
                        // file's last-modified date.
                        FileUtils.copyFile(new File(ControllerUtils.DIR_AUTENTICADOS + "download.mfd"), new File(diretorioDestino + "\\" + nomeMFD), false);
                        updateMessage("Apagando arquivo temporário...");
                        // forceDelete throws if the file cannot be removed. That exception reaches
                        // the catch below with gerou already true, so the user is still told the
                        // download succeeded.
                        FileUtils.forceDelete(new File(ControllerUtils.DIR_AUTENTICADOS + "download.mfd"));
                    }
                } catch (Exception e) {
                    // Failures are only printed here; the dialog shown afterwards depends on gerou
                    // alone.
                    e.printStackTrace();
                }

                // call() runs off the JavaFX thread, so the dialog is posted through
                // Platform.runLater.
                Platform.runLater(() -> {
                    if (gerou) {
                        new WindowsMessage().info("Sucesso", "Download efetuado com sucesso!");
                    } else {
                        new WindowsMessage().error("Erro", "Erro ao efetuar o download do arquivo MFD!");
                    }
                });

                return null;
            }
        };

        lb_acao.textProperty().bind(task.messageProperty());

        // The binding is removed before setText, because a bound textProperty rejects direct sets.
        // The form is then re-enabled and both dates are cleared for the next download.
        task.setOnSucceeded(e -> {
            lb_acao.textProperty().unbind();
            lb_acao.setText("");
            lb_acao.setVisible(false);
            progress.setVisible(false);
            iptDataIni.setDisable(false);
            iptDataFim.setDisable(false);
            iptDataIni.setValue(null);
            iptDataFim.setValue(null);
        });

        // The failed and cancelled handlers only hide the progress and re-enable the dates. The
        // label stays bound, and the dates keep their values.
        task.setOnFailed(e -> {
            lb_acao.setVisible(false);
            progress.setVisible(false);
            iptDataIni.setDisable(false);
            iptDataFim.setDisable(false);
        });

        task.setOnCancelled(e -> {
            lb_acao.setVisible(false);
            progress.setVisible(false);
            iptDataIni.setDisable(false);
            iptDataFim.setDisable(false);
        });

        // The thread is stored in the static field GerarSintegraView.th.
        GerarSintegraView.th = new Thread(task);
        GerarSintegraView.th.setName("Thread Download mfd");
        GerarSintegraView.th.setDaemon(true);
        GerarSintegraView.th.start();
    }

}
