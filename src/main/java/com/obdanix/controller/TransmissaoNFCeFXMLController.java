/*
 * Lists NF-e model 65 (NFC-e) notes stored in contingency, shows the SEFAZ NFC-e service status
 * and retransmits the notes on a background thread. initialize queues a status query, loads the
 * table and, if a session flag is set, starts transmission. carregarColuna(false) selects the
 * pending notes and remembers their ids in idsNFs. carregarColuna(true) reloads only those ids, so
 * notes stay listed after their situation changes. transmitirNotas walks the notes off the FX
 * thread and sends every UI update through Platform.runLater.
 */
package com.obdanix.controller;

import br.com.swconsultoria.nfe.Nfe;
import br.com.swconsultoria.nfe.dom.enuns.DocumentoEnum;
import br.com.swconsultoria.nfe.schema_4.retConsSitNFe.TRetConsSitNFe;
import br.com.swconsultoria.nfe.schema_4.retConsStatServ.TRetConsStatServ;

import com.jfoenix.controls.JFXButton;
import com.obdanix.ECF.model.Nota_saida;
import com.obdanix.nfce.NFCEUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.paint.Paint;

import javax.swing.JOptionPane;

public class TransmissaoNFCeFXMLController implements Initializable {

    /**
     * Set true only when the status reply reason is exactly "Servico em Operacao", false for any
     * other reason.
     */
    private Boolean servicoEmOperacao = false;

    /**
     * Hex colours shared by the status label and the row icons: green for in operation or
     * authorized, red for off or failed, grey for querying or pending.
     */
    private final String colorOperacao = "#00c853";
    private final String colorDesativado = "#f44336";
    private final String colorConsultando = "#607d8b";

    /**
     * Each carregarColuna call replaces this with a new list and rebinds the table, rather than
     * changing the old list.
     */
    public ObservableList<Nota_saida> notasContigencia = FXCollections.observableArrayList();

    @FXML
    private JFXButton btnSair;
    @FXML
    private JFXButton btnTransmitirNotas;
    @FXML
    private Label lblSituacao;
    @FXML
    private TableView<Nota_saida> tblNotas;
    @FXML
    private TableColumn<Nota_saida, String> colNumero;
    @FXML
    private TableColumn<Nota_saida, String> colCliente;
    @FXML
    private TableColumn<Nota_saida, String> coltotal;
    @FXML
    private TableColumn<Nota_saida, String> colChave;
    @FXML
    private TableColumn<Nota_saida, FontAwesomeIconView> colSituacao;
    @FXML
    private Label lblAguardando;
    @FXML
    private Label lblFalha;
    @FXML
    private Label lblTransmitidas;
    @FXML
    private ProgressIndicator progress;

    /**
     * Ids of the notes found by the last fresh load; the reload query selects by these ids rather
     * than by situation.
     */
    List<Integer> idsNFs;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Queued with runLater, so the status query runs on the FX thread after initialize
        // returns.
        Platform.runLater(() -> consultaStatusNFCe());
        carregarColuna(false);

        // With the session flag set, transmission is queued behind the status query and starts
        // without a button press.
        if (SessaoController.forcaTransmitirNFce) {
            System.out.println("É PRA INICIAR TRANSMISSÃO!");
            Platform.runLater(() -> transmitirNotas(new ActionEvent()));
        }
    }

    public void carregarColuna(Boolean reload) {

        notasContigencia = FXCollections.observableArrayList();
        if (reload) {
            // Reload by remembered id keeps authorized or rejected notes visible with their new
            // icons. A situation filter would drop them once they leave contingency.
            notasContigencia.addAll(SessaoController.defaultDao.notaSaidaService.customSelect("select * from nota_saida where id_nota_saida in (" + idsNFs.stream().map(m -> m.toString()).collect(Collectors.joining(",")) + ")", new Nota_saida()));
        } else {
            idsNFs = new ArrayList<>();
            // Fresh load: model 65 notes whose situation is exactly "Em Contigência". Their ids
            // are stored for later reloads.
            notasContigencia.addAll(SessaoController.defaultDao.notaSaidaService.customSelect("select * from nota_saida where modelo = '65' and situacao = 'Em Contigência'", new Nota_saida()));
            idsNFs.addAll(notasContigencia.stream().map(m -> m.getId_nota_saida()).collect(Collectors.toList()));
        }

        colNumero.setCellValueFactory(param -> new SimpleStringProperty(param.getValue().getNumero()));
        // The client name is fetched by a separate query each time the cell value is requested.
        colCliente.setCellValueFactory(param -> new SimpleStringProperty(SessaoController.defaultDao.clienteService.CustomQueryString("select nome from cliente where id_cliente = " + param.getValue().getId_cliente())));
        coltotal.setCellValueFactory(param -> new SimpleStringProperty(OUtils.formataParaMoeda(param.getValue().getValor_total_nota())));
        colChave.setCellValueFactory(param -> new SimpleStringProperty(param.getValue().getChave_acesso()));

        // Icon choice: clock for exactly "Em Contigência", check for any situation containing
        // "Autorizado", close for anything else.
        colSituacao.setCellValueFactory(param -> {

            if (param.getValue().getSituacao().equals("Em Contigência")) {
                FontAwesomeIconView icon = new FontAwesomeIconView(FontAwesomeIcon.CLOCK_ALT);
                // The hex colour is passed to Paint.valueOf without its leading '#'.
                icon.setFill(Paint.valueOf(colorConsultando.replace("#", "")));
                icon.setSize("15");
                return new SimpleObjectProperty(icon);
            } else if (param.getValue().getSituacao().contains("Autorizado")) {
                FontAwesomeIconView icon = new FontAwesomeIconView(FontAwesomeIcon.CHECK);
                icon.setFill(Paint.valueOf(colorOperacao.replace("#", "")));
                icon.setSize("15");
                return new SimpleObjectProperty(icon);
            } else {
                FontAwesomeIconView icon = new FontAwesomeIconView(FontAwesomeIcon.CLOSE);
                icon.setFill(Paint.valueOf(colorDesativado.replace("#", "")));
                icon.setSize("15");
                return new SimpleObjectProperty(icon);
            }

        });

        // Waiting counts exact "Em Contigência" and transmitted counts situations containing
        // "Autorizado". lblFalha is not set here.
        lblAguardando.setText(notasContigencia.stream().filter(f -> f.getSituacao().equals("Em Contigência")).count() + "");
        lblTransmitidas.setText(notasContigencia.stream().filter(f -> f.getSituacao().contains("Autorizado")).count() + "");

        tblNotas.setItems(notasContigencia);
    }

    @FXML
    private void sair(ActionEvent event) {

        Modulo.fecharJanela(btnSair.getScene().getWindow());
    }

    @FXML
    private void transmitirNotas(ActionEvent event) {

        // Re-queries the pending notes first, so the loop uses the current contingency set and
        // idsNFs is refreshed.
        carregarColuna(false);

        // Runs on its own daemon thread, so it does not keep the JVM alive. Every control change
        // inside goes through Platform.runLater.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Platform.runLater(() -> progress.setVisible(true));

                // The for-each takes its iterator from the list held at loop start.
                // carregarColuna(true) swaps the field for a new list, but this loop keeps walking
                // the original list.
                for (Nota_saida ns : notasContigencia) {
                    try {
                        Platform.runLater(() -> lblSituacao.setText("Transmitindo a nota " + ns.getNumero() + "\t"));

                        // The XML is joined to nota_saida by id and number. A null result skips
                        // the note with an alert and goes on to the next one.
                        String xml = SessaoController.defaultDao.xmlService.CustomQueryString("Select xx.xml from xml xx, chef.nota_saida ns  where xx.id_nota_saida = ns.id_nota_saida and xx.id_nota_saida = " + ns.getId_nota_saida() + " and ns.numero = '" + ns.getNumero() + "'");

                        if (xml == null) {
                            Platform.runLater(() -> Mensagem.mensagemAlerta("XML não encontrado para o nota " + ns.getNumero()));
                            continue;
                        }

                        // A null reply causes no table reload for this note.
                        String retorno = NFCEUtil.EmitirNFCeContigencia(xml, ns, true);
                        if (retorno != null) {
                            System.out.println("RETORNO: " + retorno);

                            // Only when the queried reason contains "Autorizado" is the note
                            // updated. The receipt time fills the authorization, emission and exit
                            // dates. If that time cannot be parsed, the error is logged and the
                            // note is not merged, because merge comes after the parses.
                            if (retorno.contains("Rejeicao: Duplicidade de NF-e")) {

                                // a nota já consta na SEFAZ: consulta a situação e grava a autorização
                                TRetConsSitNFe ret = NFCEUtil.consultarNota(ns);
                                if (ret.getXMotivo().contains("Autorizado")) {
                                    try {
                                        ns.setSituacao(ret.getXMotivo());
                                        ns.setData_autorizacao(new Date(NFCEUtil.dateFormat.parse(ret.getDhRecbto()).getTime()));
                                        ns.setDt_emissao(new Date(NFCEUtil.dateFormat.parse(ret.getDhRecbto()).getTime()));
                                        ns.setDt_saida(new Date(NFCEUtil.dateFormat.parse(ret.getDhRecbto()).getTime()));
                                        ns.setProtocolo_autorizacao(ret.getProtNFe().getInfProt().getNProt());
                                        SessaoController.defaultDao.notaSaidaService.merge(ns);

                                    } catch (ParseException ex) {
                                        Logger.getLogger(TransmissaoNFCeFXMLController.class.getName()).log(Level.SEVERE, null, ex);
                                    }
                                }

                            } else if (retorno.contains("Rejeicao")) {
                                System.out.println("REJEITADA");
                            } else {
                                System.out.println("AUTORIZADA");

                            }

                            // After each note that got a reply, the table reloads from idsNFs to
                            // show the updated situations.
                            Platform.runLater(() -> carregarColuna(true));
                        }

                    } catch (Exception e) {
                        // A failure on one note prints the trace and shows a dialog naming it,
                        // then the loop continues with the next note.
                        e.printStackTrace();
                        JOptionPane.showMessageDialog(null, "Erro ao transmitir a nota " + ns.getNumero());
                    }
                }
                // Runs once every note has been tried: it hides the progress indicator and resets
                // the label.
                Platform.runLater(() -> {
                    progress.setVisible(false);
                    lblSituacao.setText("Aguardando ação!");
                });
            }
        });
        t.setDaemon(true);
        t.start();

    }

    /**
     * Asks for the NFC-e service status using the session configuration and shows the returned
     * reason in the label. If the call throws, only the trace is printed and the indicator stays
     * visible with "Consultando Serviço".
     */
    public void consultaStatusNFCe() {
        progress.setVisible(true);
        lblSituacao.setTextFill(Paint.valueOf(colorConsultando));
        lblSituacao.setText("Consultando Serviço");
        try {
            TRetConsStatServ retorno = Nfe.statusServico(SessaoController.configNFCE, DocumentoEnum.NFCE);

            progress.setVisible(false);
            if (retorno.getXMotivo().equals("Servico em Operacao")) {
                lblSituacao.setTextFill(Paint.valueOf(colorOperacao));
                servicoEmOperacao = true;
            } else {
                lblSituacao.setTextFill(Paint.valueOf(colorDesativado));
                servicoEmOperacao = false;
            }
            lblSituacao.setText(retorno.getXMotivo());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
